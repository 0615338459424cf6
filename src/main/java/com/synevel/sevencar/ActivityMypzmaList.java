/*
 * Shows the signed-in user's paged list of message entries in a pull-to-refresh list, and reloads
 * it on refresh or when paging further. getUnorderList posts a signed request for the current
 * page, and mHandler parses the reply into mListData. The adapter shares mListData, so every
 * change shows after notifyDataSetChanged. mCurPage, mbLoadMore and mbNoMore are shared by the
 * listener and the handler: the listener sets them before a request, and the handler uses them to
 * replace or append rows and to roll back a failed page.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class ActivityMypzmaList extends Activity {
	
	/**
	 * Row view holder, stored as each row's tag so recycled rows skip findViewById.
	 */
	class ListItemView{
		TextView time;
		TextView status;
		TextView status2;
		TextView money;
		ImageView headPic;
		public TextView number;
		public TextView name;
	}
	
	/**
	 * The list response fills only orderTime (from createTime) and shopname (from content); the
	 * other fields stay at their defaults on this screen.
	 */
	class ListItemData{
		String shopPicUrl;
		String shopname;
		double totalMoney;
		String payWay;
		String ordersn;
		String orderTime;
		int status;
	}
	
	private UnorderListAdapter mAdapter;
	private ArrayList<ListItemData> mListData = new ArrayList<ListItemData>();
	private RelativeLayout mReturnBt;
	private XListView mListView;
	private MyHttpPost mPost = new MyHttpPost();
	private MyHttpPost mPost1 = new MyHttpPost();
	/**
	 * One-based page number sent as pageNumber; reset to 1 on refresh.
	 */
	private int mCurPage = 1;
	/**
	 * True while a load-more request is pending, so the handler appends rows instead of clearing
	 * the list first.
	 */
	private boolean mbLoadMore = false;
	/**
	 * Set once a page comes back empty; while set, load-more does not advance the page.
	 */
	private boolean mbNoMore = false;

	/**
	 * what 1 carries the list reply and what 2 the user-info reply, and each is read back from its
	 * own MyHttpPost, so each request kind needs a separate instance.
	 */
	@SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						// A refresh or first load replaces the rows; a load-more keeps them and
						// clears its flag.
						if(!mbLoadMore){
							mListData.clear();
						}else{
							mbLoadMore = false;
						}
						JSONArray tempArray = obj.getJSONArray("data");
						// An empty data array marks the end, so the list view stops offering
						// further pages.
						if(tempArray.length() == 0){
							mbNoMore = true;
							mListView.setNoMore(mbNoMore);
						}
						// Stores the item count of the latest page only, not the running total.
						MySession.getInstance().mypingzhengmas = tempArray.length();
						for (int i = 0; i < tempArray.length(); i++) {
							JSONObject tobj = tempArray.getJSONObject(i);
							ListItemData dd = new ListItemData();
							dd.orderTime = tobj.getString("createTime");
							dd.shopname = tobj.getString("content");
							mListData.add(dd);
						}
					}else if(mbLoadMore && !mbNoMore){
						mCurPage--;
					}
					// Indicators are stopped on success, error code and parse failure alike, so
					// the list never stays stuck in a loading state.
					stopListViewLoad();
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					stopListViewLoad();
					mAdapter.notifyDataSetChanged();
				}
			}else if(msg.what == 2){
				try {
					JSONObject obj = new JSONObject(mPost1.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONObject data = obj.getJSONObject("data");
						// On success the balance fields are copied into the shared session.
						MySession.getInstance().integral = data.getDouble("integral");
						MySession.getInstance().money = data.getDouble("money");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	private void stopListViewLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	/**
	 * Posts the same signed envelope as the list request to /user/getInfo with usersn and
	 * devicesn; the reply arrives as what 2.
	 */
	void getMyBalance(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		// The timestamp doubles as request id and as input to the signature, so both must come
		// from the same value.
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("devicesn", MySession.getInstance().devicesn);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost1.postData("/user/getInfo", json, mHandler, 2);
	}
	
	@Override
	protected void onCreate(Bundle bd) {
		super.onCreate(bd);
		setContentView(R.layout.activity_mypzm_list);
		mReturnBt = (RelativeLayout)findViewById(R.id.unorder_return_bt);
		mListView = (XListView)findViewById(R.id.unorder_lv);
		// The adapter holds a reference to mListData, so the handler's edits to that list are what
		// it displays.
		mAdapter = new UnorderListAdapter(this, mListData);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new XListViewListener());
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		mReturnBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Loads page 1 as soon as the screen opens.
		getUnorderList();
	}

	/**
	 * When not logged in, a toast is shown and the loading indicator stopped; no request is sent and the list is left
	 * unchanged.
	 */
	void getUnorderList(){
		if(!MySession.getInstance().getIsLogin()){
			Toast.makeText(getApplicationContext(), "您还没有登录", Toast.LENGTH_SHORT).show();
			stopListViewLoad();
		}else{
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String idd = MySession.getTimeStamp();
			try {
				json.put("id", idd);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(idd));
				data.put("usersn", MySession.getInstance().usersn);
				data.put("pageNumber", mCurPage);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPost.postData("/user/smsList", json, mHandler, 1);
		}
	}
	
	class XListViewListener implements XListView.IXListViewListener{
		@Override
		public void onRefresh() {
			mbLoadMore = false;
			mbNoMore = false;
			mCurPage = 1;
			mListView.setNoMore(mbNoMore);
			getUnorderList();
		}
		@Override
		public void onLoadMore() {
			// At the end of the data the page stays put and the same page is requested again.
			if(!mbNoMore){
				mCurPage++;
			}
			mbLoadMore = true;
			getUnorderList();
		}
	}
	
	class UnorderListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<ListItemData> mData;
		private Context mContext;
		public UnorderListAdapter(Context context, ArrayList<ListItemData> data){
			mContext = context;
			mData = data;
			mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			ListItemView view;
			// A new row inflates the layout and caches its views in the tag; a recycled row reuses
			// them.
			if(arg1 == null){
				arg1 = mInflater.inflate(R.layout.mypzm_list_items, null);
				view = new ListItemView();
				view.name = (TextView)arg1.findViewById(R.id.unorder_seller_name);
				view.time = (TextView)arg1.findViewById(R.id.unorder_time);
				arg1.setTag(view);
			}else{
				view = (ListItemView)arg1.getTag();
			}
			ListItemData lid = mData.get(arg0);
			view.name.setText(""+lid.shopname);
			view.time.setText(lid.orderTime);
			return arg1;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the current page when request code 1 returns with a result intent.
		if(requestCode == 1 && data != null){
			getUnorderList();
		}
	}
	
}
