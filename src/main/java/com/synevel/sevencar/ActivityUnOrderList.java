/*
 * Shows the signed-in user's unfilled orders as a paged pull-to-refresh list and opens an order's
 * detail screen on tap. getUnorderList posts the page number held in mCurPage through mPost.
 * mHandler's what 1 branch parses the reply, either replacing or appending to mListData depending
 * on mbLoadMore, and then refreshes the adapter, which shares that same list. Pull-to-refresh, a
 * return from the detail screen and the DINGDAN_ORDERS broadcast all reset to page 1, while
 * load-more advances the page until an empty page sets mbNoMore. getMyBalance uses a second
 * poster, mPost1, whose what 2 reply only updates MySession.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import cn.jpush.android.api.JPushInterface;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUnOrderList extends Activity {
	private RelativeLayout mReturnBt;
	private XListView mListView;
	private UnorderListAdapter mAdapter;
	private ArrayList<ListItemData> mListData = new ArrayList<ListItemData>();
	/**
	 * Two posters keep the order-list response and the balance response apart; mHandler tells
	 * their replies apart by what 1 and what 2.
	 */
	private MyHttpPost mPost = new MyHttpPost();
	private MyHttpPost mPost1 = new MyHttpPost();
	/**
	 * Sent as pageNumber. onLoadMore raises it, a failed load-more lowers it back, and every
	 * reload resets it to 1.
	 */
	private int mCurPage = 1;
	/**
	 * True while a load-more request is outstanding, so the next successful reply appends to
	 * mListData instead of clearing it.
	 */
	private boolean mbLoadMore = false;
	/**
	 * Set once a page comes back empty; while it is true, onLoadMore stops advancing mCurPage and
	 * the list view is told there is nothing more.
	 */
	private boolean mbNoMore = false; 
	
	// 监听广播通知，刷新订单列表
	private static final String DINGDAN_ORDERS = "DINGDAN_ORDERS";
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals(DINGDAN_ORDERS)) {
				// like a return from the details, the reload starts again from page 1
				mbLoadMore = false;
				mbNoMore = false;
				mCurPage = 1;
				mListView.setNoMore(mbNoMore);
				getUnorderList();
			}
		}
	};
	
	/**
	 * Ends both the pull-down and the load-more indicators, whichever is showing, and labels the
	 * refresh time as just now.
	 */
	private void stopListViewLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 if (msg.what == 1) {
				 try {
					// Only the order-list reply arrives as what 1; success is the code string
					// 200000.
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						// A plain load or refresh replaces the list with the new page; a load-more
						// clears its flag and appends the page instead.
						if(!mbLoadMore) {
							mListData.clear();
						} else {
							mbLoadMore = false;
						}
						JSONArray tempArray = obj.getJSONObject("data").getJSONArray("orders");
						// An empty page marks the end. For example, if pages 1 and 2 are full and
						// page 3 is empty, mbNoMore is set and the two pages already shown stay.
						if(tempArray.length() == 0) {
							mbNoMore = true;
							mListView.setNoMore(mbNoMore);
						}
						// Holds the size of this reply's page only, not the total across the pages
						// loaded so far.
						MySession.getInstance().unfilledOrders = tempArray.length();
						for (int i = 0; i < tempArray.length(); i++) {
							JSONObject tobj = tempArray.getJSONObject(i);
							ListItemData dd = new ListItemData();
							dd.orderTime = tobj.getString("orderTime");
							dd.ordersn = tobj.getString("ordersn");
							dd.payWay = tobj.getString("payWay");
							dd.shopname = tobj.getString("shopName");
							dd.shopPicUrl = tobj.getString("shopPicUrl");
							dd.status = tobj.getInt("status");
							dd.totalMoney = tobj.getDouble("totalMoney");
							mListData.add(dd);
						}
					}else if(mbLoadMore && !mbNoMore) {
						mCurPage--;
					}
					// Runs for non-success codes too, so the indicators stop.
					stopListViewLoad();
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// On a malformed reply the list keeps its rows, but the indicators still stop.
					e.printStackTrace();
					stopListViewLoad();
					mAdapter.notifyDataSetChanged();
				}
				
			 } else if (msg.what == 2) {
				 try {
						// The balance reply only fills integral and money in MySession; nothing on
						// this screen redraws from them.
						JSONObject obj = new JSONObject(mPost1.getResponse());
						if (obj.getString("code").equals("200000")) {
							JSONObject data = obj.getJSONObject("data");
							MySession.getInstance().integral = data.getDouble("integral");
							MySession.getInstance().money = data.getDouble("money");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			 }
		}
	};
	
	void getMyBalance() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		// Each request carries a timestamp id and a sign computed from that id, with the user
		// fields under data.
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
		setContentView(R.layout.activity_unorder_list);
		// Both this request and the list request at the end of onCreate answer through mHandler,
		// under different what values.
		getMyBalance();
		mReturnBt = (RelativeLayout) findViewById(R.id.unorder_return_bt);
		mListView = (XListView) findViewById(R.id.unorder_lv);
		mAdapter = new UnorderListAdapter(ActivityUnOrderList.this, mListData);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new XListViewListener());
		// Enables the pull-up gesture that calls onLoadMore.
		mListView.setPullLoadEnable(true);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view's click positions run one above the mListData indexes, so position
				// 1 is index 0.
				ListItemData lid = mListData.get(position - 1);
				Intent it = new Intent(ActivityUnOrderList.this, ActivityLookOrderDetails.class);
				Bundle bd = new Bundle();
				bd.putBoolean("isorderover", false);
				bd.putBoolean("canshow", true);
				bd.putString("ordernum", lid.ordersn);
				bd.putInt("status", lid.status);
				bd.putString("payWay", lid.payWay);
				bd.putString("servicetime", lid.orderTime);
				it.putExtras(bd);
				// Request code 1 is the value onActivityResult checks before it reloads.
				startActivityForResult(it, 1);
			}
		});
		
		mReturnBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getUnorderList();
	}
	
	void getUnorderList() {
		// Without a login no request is sent, so the indicators are stopped here rather than in
		// mHandler.
		if(!MySession.getInstance().getIsLogin()) {
			Toast.makeText(getApplicationContext(), "您还没有登录", Toast.LENGTH_SHORT).show();
			stopListViewLoad();
		} else {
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
			// The reply comes back through mHandler as what 1 and is read from mPost.
			mPost.postData("/user/order/unFilledList", json, mHandler, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a detail screen that returned an Intent triggers a reload; it starts again from
		// page 1 and replaces the list.
		if(requestCode == 1 && data != null) {
			mbLoadMore = false;
			mbNoMore = false;
			mCurPage = 1;
			mListView.setNoMore(mbNoMore);
			getUnorderList();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Registered at the first resume only: it stays while the screens opened from here,
		// which send to it, are on top, and goes at destroy.
		if (mReceiverRegistered) {
			return;
		}
		mReceiverRegistered = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DINGDAN_ORDERS);
		registerReceiver(broadcastReceiver, intentFilter);
	}
	private boolean mReceiverRegistered;

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws for a receiver that was never registered, so the flag guards
		// the call.
		if (mReceiverRegistered) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
	
	class ListItemView {
		ImageView headPic;
		TextView time;
		TextView money;
		TextView name;
		TextView number;
		TextView status;
		TextView status2;
	}

	/**
	 * One entry per element of the reply's orders array; status picks the label shown in the
	 * second status view.
	 */
	class ListItemData {
		String orderTime;// "orderTime":
		String ordersn;// "ordersn":
		String payWay;// "payWay":
		String shopPicUrl;// "shopPicUrl":
		String shopname;// "shopName":
		int status;// "status":
		double totalMoney;// "totalMoney":
	}
	
	/**
	 * Renders mListData directly, so changes made in mHandler appear after notifyDataSetChanged;
	 * row views are reused, with their ListItemView kept in the view's tag.
	 */
	class UnorderListAdapter extends BaseAdapter {
		private ArrayList<ListItemData> mData;
		private Context mContext;
		private LayoutInflater mInflater;

		public UnorderListAdapter(Context context,
				ArrayList<ListItemData> mListData) {
			mContext = context;
			mData = mListData;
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
			ListItemView view;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.unorder_list_items, null);
				view = new ListItemView();
				view.headPic = (ImageView) convertView.findViewById(R.id.unorder_sellerpic);
				view.name = (TextView) convertView.findViewById(R.id.unorder_seller_name);
				view.number = (TextView) convertView.findViewById(R.id.unorder_number);
				view.money = (TextView) convertView.findViewById(R.id.unorder_money);
				view.status = (TextView) convertView.findViewById(R.id.unorder_status);
				view.status2 = (TextView) convertView.findViewById(R.id.textView8);
				view.time = (TextView) convertView.findViewById(R.id.unorder_time);
				convertView.setTag(view);
			} else
				view = (ListItemView) convertView.getTag();
			ListItemData lid = mData.get(position);
			view.number.setText(lid.ordersn);
			view.name.setText("店名：" + lid.shopname);
			view.money.setText(Double.toString(lid.totalMoney) + "元");
			view.time.setText(lid.orderTime);
			// Any payWay other than OFFLINE is shown as online payment.
			if (lid.payWay.equals("OFFLINE"))
				view.status.setText("到店支付");
			else
				view.status.setText("在线支付");
			// Status codes 1 through 9 each map to one label.
			if(lid.status == 1) {
				view.status2.setText("待支付");
			}else if(lid.status == 2) {
				view.status2.setText("待确认");
			}else if(lid.status == 3) {
				view.status2.setText("已取消");
			}else if(lid.status == 4) {
				view.status2.setText("未消费");
			}else if(lid.status == 5) {
				view.status2.setText("已消费");
			}else if(lid.status == 6) {
				view.status2.setText("退费中");
			}else if(lid.status == 7) {
				view.status2.setText("退款成功");
			}else if(lid.status == 8){
				view.status2.setText("支付中");
			}else if(lid.status == 9) {
				view.status2.setText("已评价");
			}
	
			// Only a URL longer than one character is loaded. Otherwise any pending load on this
			// reused ImageView is cancelled, so it cannot overwrite the default picture.
			if( lid.shopPicUrl != null && lid.shopPicUrl.length() > 1)
				Picasso.with(ActivityUnOrderList.this).load(lid.shopPicUrl).into(view.headPic);
			else {
				Picasso.with(ActivityUnOrderList.this).cancelRequest(view.headPic);
				view.headPic.setImageResource(R.drawable.my_headpic_default);
			}
			return convertView;
		}
	}
	
	/**
	 * Handles the list's pull-down and pull-up gestures.
	 */
	class XListViewListener implements XListView.IXListViewListener {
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
			// Once the end is reached the page is not advanced, so a load-more re-requests the
			// last page asked for.
			if(!mbNoMore) {
				mCurPage++;
			}
			mbLoadMore = true;
			getUnorderList();
		}
	}
}
