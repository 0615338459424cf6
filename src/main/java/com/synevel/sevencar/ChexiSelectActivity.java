/*
 * Lists the series of one brand and returns the row the user taps to the calling activity.
 * onCreate reads the brand id from the starting Intent, binds ChexiListAdapter to mListData and
 * calls getChexiInfo once. mHandle reads the reply, appends rows and redraws. A tap puts chexiid
 * and chexiname into the starting Intent with RESULT_OK; the back button and back key finish with
 * RESULT_CANCELED.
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

public class ChexiSelectActivity extends Activity {
	ArrayList<ChexiInfo> mListData;
	private ChexiListAdapter mLvAdapter;
	MyHttpPost mPost = new MyHttpPost();
	private ListView mChexilv;
	int mBrandid;
	private RelativeLayout mReturnBt;
	
	/**
	 * Posts the signed envelope with the device serial and brandId; the reply reaches mHandle as
	 * message 1. A JSONException is only printed and the post is still sent.
	 */
	void getChexiInfo(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().devicesn);
			data.put("brandId", mBrandid);
			json.put("data",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/car/series", json, mHandle, 1);
	}
	/**
	 * Rows are only appended, never cleared; the request is sent once per onCreate, so the list
	 * holds a single reply.
	 */
	Handler mHandle = new Handler() {
		JSONObject obj;
		@SuppressLint({ "HandlerLeak", "ShowToast" })
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// 调用刷新表格信息
			if (msg.what == 1) {
				try {
					obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) { // 请求成功
						JSONArray allChexi = (JSONArray) obj.get("data");
						for (int i = 0; i < allChexi.length(); i++) {
							ChexiInfo ci = new ChexiInfo();
							// Added before its fields are read, so a missing key throws and leaves
							// a default-valued entry while the rest of the array is skipped.
							mListData.add(ci);
							ci.id = allChexi.getJSONObject(i).getInt("id");
							ci.name = allChexi.getJSONObject(i).getString("name");
						}
					}
					else{
						Toast.makeText(getApplicationContext(),"获取汽车车系错误："+obj.getString("message"), Toast.LENGTH_SHORT).show();						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"解析车系json错误：", Toast.LENGTH_SHORT).show();
				}
				// Redraws after success and after errors; on an error the list keeps whatever it
				// had.
				mLvAdapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chexi_select);
		// The starting Intent must carry extras or getExtras returns null and this throws; a
		// missing brandid key gives 0, which is then sent as brandId.
		mBrandid = getIntent().getExtras().getInt("brandid");
		// Must exist before the adapter takes its reference and before the request, because the
		// handler appends to this same list.
		mListData = new ArrayList<ChexiInfo>();
		mLvAdapter = new ChexiListAdapter(this,mListData);
		mChexilv = (ListView) findViewById(R.id.chexi_lv);
		mChexilv.setAdapter(mLvAdapter);
		mReturnBt = (RelativeLayout) findViewById(R.id.return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED,null);
				finish();
			}
		});
		mChexilv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = getIntent();  
				Bundle bundle = new Bundle();
				// This ListView has no header, so the tap position indexes mListData directly.
				bundle.putInt("chexiid", mListData.get(arg2).id);
				bundle.putString("chexiname", mListData.get(arg2).name);
				intent.putExtras(bundle);  
				setResult(RESULT_OK,intent); 
				finish();
			}
		});
		getChexiInfo();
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
	class ChexiInfo{
		int id;
		String name;
	}
	/**
	 * Rows are recycled: the TextView found on first inflation is kept as the view's tag, so
	 * reused rows skip findViewById. The tap handler reads mListData itself and does not use
	 * getItem or getItemId.
	 */
	class ChexiListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		ArrayList<ChexiInfo> mData;
		public ChexiListAdapter(Context context,ArrayList<ChexiInfo> itemdata){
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
