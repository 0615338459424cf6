/*
 * Shows a searchable, paged list of clubs fetched from the server and returns the row the user
 * taps to the calling activity. Each search, refresh or load-more sets the keyword, the page and
 * the two load flags, then calls getChehuiInfo, whose reply mHandle reads. mHandle either replaces
 * or extends mListData, which ChehuiListAdapter shares by reference, then stops the list's pull
 * indicators and redraws. A tap puts the row's id and name into the starting Intent with
 * RESULT_OK; the back button and back key finish with RESULT_CANCELED.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.raldevia.sevencar.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChehuiSelectActivity extends Activity {
	/**
	 * Shared by reference with mLvAdapter, so rows change only by mutating this list and then
	 * calling notifyDataSetChanged.
	 */
	private ArrayList<ChehuiInfo> mListData = new ArrayList<ChehuiInfo>();
	private ChehuiListAdapter mLvAdapter;
	private RelativeLayout mReturnBt;
	private MyHttpPost mPost = new MyHttpPost();
	private XListView mListLv;
	/**
	 * Sent as pageNumber; starts at 1 and each accepted load-more raises it by one, e.g. two
	 * load-mores send 2 and then 3.
	 */
	private int mCurPage = 1;
	/**
	 * When set, the response handler appends rows instead of replacing them. It is set just before
	 * a load-more request and cleared by the next success response or a new search.
	 */
	private boolean mbLoadMore = false;
	/**
	 * Set once a page comes back empty. Load-more then sends nothing until a refresh or a new search clears it.
	 */
	private boolean mbNoMore = false;
	/**
	 * Stays null until the first search, and putting null into a JSONObject leaves the key out, so
	 * the request from onCreate carries no keyword.
	 */
	private String keyword;
	private EditText searchText;
	private RelativeLayout search_club;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chehui_select);
		search_club = (RelativeLayout) findViewById(R.id.search_club);
		search_club.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A new search starts again at page 1 and clears both flags, so the reply replaces
				// the rows and load-more works again.
				keyword = searchText.getText().toString();
				mCurPage = 1;
				mbLoadMore = false;
				mbNoMore = false;
				mListLv.setNoMore(false);
				getChehuiInfo();
			}
		});
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			// Does the same reset as the search button; returning false lets the keyboard's
			// default action handling run as well.
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				keyword = searchText.getText().toString();
				if(keyword != null){
					mCurPage = 1;
					mbLoadMore = false;
					mbNoMore = false;
					mListLv.setNoMore(false);
					getChehuiInfo();
				}
				return false;
			}
		}); 
		mListLv = (XListView) findViewById(R.id.chehui_lv);
		mListLv.setXListViewListener(new XListViewListener());
		mListLv.setPullLoadEnable(true);
		mLvAdapter = new ChehuiListAdapter(this,mListData);
		mListLv.setAdapter(mLvAdapter);
		mReturnBt = (RelativeLayout) findViewById(R.id.return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED,null);
				finish();
			}
		});
		mListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// the list header takes position 0
				Intent intent = getIntent();  
				// The result goes back on the Intent that started this activity, so the caller
				// reads chehuiid and chehuiname from it.
				Bundle bundle = new Bundle();
				bundle.putInt("chehuiid", mListData.get(arg2-1).id);
				bundle.putString("chehuiname", mListData.get(arg2-1).name);
				intent.putExtras(bundle);  
				setResult(RESULT_OK,intent); 
				finish();
			}
		});
		getChehuiInfo();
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
	class ChehuiInfo{
		int id;
		String name;
		String logurl;
	}
	class ChehuiListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		ArrayList<ChehuiInfo> mData;
		public ChehuiListAdapter(Context context,ArrayList<ChehuiInfo> itemdata){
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
	/**
	 * Builds the envelope: a timestamp id that is also passed to MySession.getSign, plus device
	 * serial, keyword and page in data. The reply comes back to mHandle as message 1. A
	 * JSONException here is only printed and the post is still sent.
	 */
	void getChehuiInfo(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().devicesn);
			data.put("keyword", keyword);
			data.put("pageNumber",mCurPage);
			json.put("data",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/car/getClub", json, mHandle, 1);
	}
	private Handler mHandle = new Handler() {
		JSONObject obj;
		@SuppressLint({ "HandlerLeak", "ShowToast" })
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// 调用刷新表格信息
			if (msg.what == 1) {
				try {
					obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) { // 请求成功							
						// A plain load replaces the rows, while a load-more appends to them and
						// uses up its flag here.
						if(!mbLoadMore){
							mListData.clear(); // 移除所有元素
						}
						else{
							mbLoadMore = false;
						}
						JSONArray allSellers = (JSONArray) obj.get("data");
						// An empty page sets mbNoMore and tells the list, so later onLoadMore
						// calls send nothing; the toast also shows when a load-more goes past the
						// last page.
						if (allSellers.length() == 0 ) { // 没有搜到车会信息，直接提示一下
							mbNoMore = true;
							mListLv.setNoMore(mbNoMore);
							Toast.makeText(ChehuiSelectActivity.this,"没有搜索到车会信息", Toast.LENGTH_SHORT).show();
						} 
						JSONArray allChehui = (JSONArray) obj.get("data");
						for (int i = 0; i < allChehui.length(); i++) {
							ChehuiInfo ci = new ChehuiInfo();
							// The entry is added before its fields are read, so a JSONException
							// from a missing key leaves it in the list with default values and
							// skips the rest of the page.
							mListData.add(ci);
							ci.id = allChehui.getJSONObject(i).getInt("id");
							ci.name = allChehui.getJSONObject(i).getString("name");
							ci.logurl = allChehui.getJSONObject(i).getString("logoUrl");
						}
					}
					else{
						Toast.makeText(getApplicationContext(),"获取汽车车会错误："+obj.getString("message"), Toast.LENGTH_SHORT).show();						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"解析车会json错误：", Toast.LENGTH_SHORT).show();
				}
				// Runs after success, server error and parse error alike, so the refresh and
				// load-more indicators always stop.
				stopLoad();
				mLvAdapter.notifyDataSetChanged();
			}
		}
	};
	private void stopLoad(){
		mListLv.stopRefresh();
		mListLv.stopLoadMore();
		mListLv.setRefreshTime("刚刚");	
	}
	class XListViewListener implements XListView.IXListViewListener{
		/**
		 * Refresh reloads page 1 and replaces the rows.
		 */
		public void onRefresh() {
			mbLoadMore = false;
			mbNoMore = false;
			mCurPage = 1;
			getChehuiInfo();
		}
		public void onLoadMore() {
			// Once an empty page has set mbNoMore, neither the page nor the flag changes and no
			// request goes out.
			if(!mbNoMore){
				++mCurPage;
				mbLoadMore = true;
				getChehuiInfo();
			}
		}
	}
}
