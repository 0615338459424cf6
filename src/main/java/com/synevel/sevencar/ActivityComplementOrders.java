/*
 * Shows the logged-in user's unfilled orders in a list. onCreate attaches the adapter to mListData
 * and then calls getUnorderList, which posts a signed request for page 1 to
 * /user/order/unFilledList. mHandler parses the orders array in the reply into ListItemData
 * objects, appends them to mListData and notifies the adapter. The adapter holds the same list
 * object, so appending in the handler is what makes rows appear. Each row shows order number, shop
 * name, total, time and a payment text chosen from the pay way.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityComplementOrders extends Activity{
	private ListView mListView;
	private ComplementOrderListAdapter mAdapter;
	private RelativeLayout mReturnBt;
	/**
	 * The adapter receives this list by reference in onCreate. It is never reassigned and only
	 * grows through addAll, so the adapter always sees the handler's additions.
	 */
	private ArrayList<ListItemData> mListData=new ArrayList<ListItemData>();
	private MyHttpPost mPost=new MyHttpPost();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unorder_list);
		mReturnBt=(RelativeLayout)findViewById(R.id.unorder_return_bt);
		mListView=(ListView)findViewById(R.id.unorder_lv);
		mAdapter=new ComplementOrderListAdapter(this, mListData);
		mListView.setAdapter(mAdapter);
		mReturnBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ActivityComplementOrders.this.finish();
			}
		});
		getUnorderList();
	}
	
	/**
	 * When the session is not logged in, this only shows a toast. Otherwise it builds an envelope
	 * of id, caller and sign around a data object holding usersn and page number 1.
	 */
	void getUnorderList()
	{
		if(MySession.getInstance().getIsLogin()==false){
            Toast.makeText(getApplicationContext(),"您还没有登录", Toast.LENGTH_SHORT).show();
		}else{
			JSONObject json=new JSONObject();
			JSONObject data=new JSONObject();
			// The same timestamp string is sent as id and fed to getSign, so the sign matches the
			// id of this request.
			String idd=MySession.getTimeStamp();
			try {
				json.put("id", idd);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(idd));
				data.put("usersn", MySession.getInstance().usersn);
				data.put("pageNumber", 1);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// What-code 1 is the only code mHandler acts on. Only pageNumber 1 is ever requested
			// here.
			mPost.postData("/user/order/unFilledList", json, mHandler, 1);
		}
		
	}
	
	Handler mHandler=new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what==1)
			{
				try{
				JSONObject obj=new JSONObject(mPost.getResponse());
				// Only the code string "200000" leads to parsing. Any other code leaves the list
				// unchanged, but the adapter is still notified.
				if(obj.getString("code").equals("200000"))
				{
					JSONArray  tempArray=obj.getJSONObject("data").getJSONArray("orders");
					// Orders are collected in a separate list first. A JSONException on any entry,
					// from a missing key or a wrong type, then aborts before anything reaches
					// mListData, so a reply adds all of its orders or none.
					ArrayList<ListItemData> parsed=new ArrayList<ListItemData>();
					for(int i=0;i<tempArray.length();i++)
					{
						JSONObject tobj=tempArray.getJSONObject(i);
						ListItemData dd=new ListItemData();
						dd.orderTime=tobj.getString("orderTime");
						dd.ordersn=tobj.getString("ordersn");
						dd.payWay=tobj.getString("payWay");
						dd.shopname=tobj.getString("shopName");
						dd.shopPicUrl=tobj.getString("shopPicUrl");
						dd.status=tobj.getInt("status");
						dd.totalMoney=tobj.getDouble("totalMoney");
						parsed.add(dd);
					}
					// Appends to whatever the list already holds; nothing is cleared first.
					mListData.addAll(parsed);
				}
				mAdapter.notifyDataSetChanged();
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
	};
	
	
	
	/**
	 * One parsed order. Each field comes from the JSON key of the same name, except shopname,
	 * which is read from shopName.
	 */
	class ListItemData{
		String shopPicUrl;
		String ordersn;
		int status;
		String payWay;
		double totalMoney;
		String shopname;
		String orderTime;
	}
	
	/**
	 * Cached child views of one row, stored as the row's tag so findViewById runs only when a row
	 * is first inflated.
	 */
	class ListItemView{
		ImageView headPic;
		TextView name;
		TextView number;
		TextView money;
		TextView status;
		TextView time;
	}
	
	class ComplementOrderListAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<ListItemData> mData;
		public ComplementOrderListAdapter(Context context,ArrayList<ListItemData> data){
			mContext=context;
			mData=data;
			mInflater=LayoutInflater.from(mContext);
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
			// A null convertView means no recycled row is available, so a row is inflated and its
			// children are cached in a ListItemView tag. Recycled rows reuse that tag.
			if(convertView==null)
			{
				convertView=mInflater.inflate(R.layout.unorder_list_items, null);
				ListItemView view=new ListItemView();
				view.headPic=(ImageView)convertView.findViewById(R.id.unorder_sellerpic);
				view.name=(TextView)convertView.findViewById(R.id.unorder_seller_name);
				view.number=(TextView)convertView.findViewById(R.id.unorder_number);
				view.money=(TextView)convertView.findViewById(R.id.unorder_money);
				view.status=(TextView)convertView.findViewById(R.id.unorder_status);
				view.time=(TextView)convertView.findViewById(R.id.unorder_time);
				convertView.setTag(view);
			}
			ListItemView view=(ListItemView)convertView.getTag();
			ListItemData lid=mData.get(position);
			view.number.setText(lid.ordersn);
			view.name.setText(lid.shopname);
			// Double.toString prints the Java form of the amount, for example 25.0 for 25 and 25.5
			// for 25.5.
			view.money.setText(Double.toString(lid.totalMoney));
			view.time.setText(lid.orderTime);
			// Only the exact, case-sensitive string OFFLINE selects the pay-at-shop text; any
			// other pay way gets the online-payment text.
			if(lid.payWay.equals("OFFLINE"))
			{
				view.status.setText("到店支付/未支付");
			}
			else view.status.setText("在线支付/未支付");
			// URLs of length 0 or 1 count as missing. In that case any pending Picasso load for
			// this possibly recycled ImageView is cancelled first, so an earlier row's image
			// cannot land on top of the default picture.
			if(lid.shopPicUrl!=null&&lid.shopPicUrl.length()>1)
				Picasso.with(ActivityComplementOrders.this).load(lid.shopPicUrl).into(view.headPic);
			else
			{
				Picasso.with(ActivityComplementOrders.this).cancelRequest(view.headPic);
				view.headPic.setImageResource(R.drawable.my_headpic_default);
			}
			return convertView;
		}
		 
		
	}
	
}
