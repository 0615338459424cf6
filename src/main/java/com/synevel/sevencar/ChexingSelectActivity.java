/*
 * Lists the models of one series and returns the row the user taps to the calling activity.
 * onCreate reads the series id from the starting Intent, binds ChexingListAdapter to mChexingData
 * and calls getChexingInfo once. mHandler reads the reply, warns when it is empty, appends rows
 * and redraws. A tap puts chexingid and chexingname into the starting Intent with RESULT_OK; the
 * back button and back key finish with RESULT_CANCELED.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChexingSelectActivity extends Activity {
	/**
	 * Created with the field, so the adapter and the handler share one list from the start.
	 */
	private ArrayList<ChexingInfo> mChexingData = new ArrayList<ChexingInfo>();
	MyHttpPost mPost = new MyHttpPost();
	private RelativeLayout mReturnBt;
	private ChexingListAdapter mLvAdapter;
	private ListView mList;
	private int mChexiId; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chexing_select);
		// The starting Intent must carry extras or getExtras returns null and this throws; a
		// missing chexiid key gives 0, which is then sent as seriesId.
		mChexiId = getIntent().getExtras().getInt("chexiid");
		mList = (ListView) findViewById(R.id.chexing_lv);
		mLvAdapter = new ChexingListAdapter(this,mChexingData);
		mList.setAdapter(mLvAdapter);
		mReturnBt = (RelativeLayout) findViewById(R.id.return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED,null);
				finish();
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The result goes back on the Intent that started this activity, so the caller
				// reads chexingid and chexingname from it.
				Intent intent = getIntent();  
				Bundle bundle = new Bundle();
				// This ListView has no header, so the tap position indexes mChexingData directly.
				bundle.putInt("chexingid", mChexingData.get(arg2).id);
				bundle.putString("chexingname", mChexingData.get(arg2).name);
				intent.putExtras(bundle);  
				setResult(RESULT_OK,intent); 
				finish();
			}
		});
		getChexingInfo();
	}
	/**
	 * Posts the signed envelope with the device serial and seriesId; the reply reaches mHandler as
	 * message 1. A JSONException is only printed and the post is still sent.
	 */
	void getChexingInfo(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().devicesn);
			data.put("seriesId", mChexiId);
			json.put("data",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/car/model", json, mHandler, 1);
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK &&  
				event.getRepeatCount() == 0) {  
			setResult(RESULT_CANCELED,null);
			finish();  
			return true;  
		}  
		else  
			return super.onKeyDown(keyCode, event);
	}  
	/**
	 * Appends rows without clearing; since the request runs once per onCreate, the list holds a
	 * single reply.
	 */
	Handler mHandler = new Handler() {
		JSONObject obj;
		@SuppressLint({ "HandlerLeak", "ShowToast" })
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// 调用刷新表格信息
			if (msg.what == 1) {
				try {
					obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) { // 请求成功
						JSONArray allChexing = (JSONArray) obj.get("data");
						// An empty array only shows the toast; the loop below adds nothing and the
						// list stays empty.
						if (allChexing.length() == 0 ) { // 没有查到车型信息，直接提示一下
							Toast.makeText(getApplicationContext(),"没有查询到改款车系下的车型信息", Toast.LENGTH_SHORT).show();
						} 
						for (int i = 0; i < allChexing.length(); i++) {
							ChexingInfo ci = new ChexingInfo();
							// Added before its fields are read, so a missing key throws and leaves
							// a default-valued entry while the rest of the array is skipped.
							mChexingData.add(ci);
							ci.id = allChexing.getJSONObject(i).getInt("id");
							ci.name = allChexing.getJSONObject(i).getString("name");
						}
					}
					else{
						Toast.makeText(getApplicationContext(),"获取汽车车型错误："+obj.getString("message"), Toast.LENGTH_SHORT).show();						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"解析车型json错误：", Toast.LENGTH_SHORT).show();
				}
				// Redraws after success and after errors alike.
				mLvAdapter.notifyDataSetChanged();
			}
		}
	};
	class ChexingInfo{
		int id;
		String name;
	}
	class ChexingListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		ArrayList<ChexingInfo> mData;
		public ChexingListAdapter(Context context,ArrayList<ChexingInfo> itemdata){
			mContext = context;
			mData = itemdata;
			mInflater = LayoutInflater.from(mContext);    
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Recycles rows by keeping the first-found TextView as the view's tag, so a reused row
		 * only needs its text reset.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.city_item, null);
				TextView tv = (TextView) convertView.findViewById(R.id.city_item_tv);
				tv.setText(mData.get(position).name);
				convertView.setTag(tv);
			}
			else{
				TextView tv = (TextView) convertView.getTag();
				tv.setText(mData.get(position).name);
			}
			return convertView;
		}
	}
}
