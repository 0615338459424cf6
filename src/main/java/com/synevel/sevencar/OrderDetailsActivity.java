/*
 * Shows a summary of a service order passed in through Intent extras, lets the user choose online
 * or offline payment, and submits the order. onCreate reads the seller, planned time, car and
 * parallel arrays of service ids, quantities, prices and names, then adds one row per service, a
 * total row and a service-time row. Pressing confirm while logged in disables the button and calls
 * postUserOrders, which builds a signed JSON request and gives it to MyHttpPost together with
 * mHandler and code 1. mHandler parses the response, and on code "200000" opens the next screen
 * for the chosen payment way and finishes this activity.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends Activity{

	String mSellerName;
	String mTime;
	String mServiceTime;
	String mCarName;
	String mOrderNumber;
	
	/**
	 * Parallel arrays read with the same index as mServiceIds; each must be at least as long or
	 * the loops throw ArrayIndexOutOfBoundsException.
	 */
	String[] mServiceNames;
	double[] mPrice;
	int[] mServiceIds;
	int[] shuliang;
	int mShopId;
	int mCarId;
	/**
	 * Built up in onCreate from the price × quantity of every service, then sent in the request
	 * and passed on for online payment.
	 */
	double mTotalPrice = 0; //总价
	/**
	 * True means online payment; the two payment rows flip it, and both postUserOrders and the
	 * handler read it.
	 */
	boolean mbOnline = true;

	private Button mConfirmBt;
	private ImageView mOnlineIv; //在线支付
	private ImageView mOfflineIv; //现下支付
	private RelativeLayout r_zxzf,r_xxzf; //在线支付,「现下支付」
	private RelativeLayout mReturnIv;
	private TextView mSellerNameTv;
	private TextView mOrderTimeTv;
	private TextView mCarNameTv;
	private TextView mServiceTimeTv;
	private LayoutInflater mInflater;

	private LinearLayout mOrderContainer;
	
	MyHttpPost mPost = new MyHttpPost();
	
	Handler mHandler = new Handler() {
		JSONObject obj;
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The confirm button is re-enabled on every message before parsing, so a failed or
			// rejected response lets the user retry.
			mConfirmBt.setEnabled(true);
			// 1 is the code postUserOrders passes to postData.
			if (msg.what == 1) {
				try {
					obj = new JSONObject(mPost.getResponse());
					// Only "200000" moves on; any other code leaves the user on this screen.
					if (obj.getString("code").equals("200000")) {
						mOrderNumber = obj.getString("data");
						// Offline orders go straight to the details screen with payWay OFFLINE and
						// status 2; online orders go on to payment with the order number and
						// total.
						if (!mbOnline) {
							Intent it = new Intent(OrderDetailsActivity.this, ActivityLookOrderDetails.class);
							Bundle bd = new Bundle();
							bd.putBoolean("isorderover", false);
							bd.putString("ordernum", mOrderNumber);
							bd.putString("payWay", "OFFLINE");
							bd.putInt("status", 2);
							bd.putBoolean("canshow", false);
							it.putExtras(bd);
							startActivity(it);
							finish();
						} else {
							//在线支付。到下一个界面
							Intent it = new Intent(OrderDetailsActivity.this,ConfirmOrdersActivity.class);
							Bundle bd = new Bundle();
							bd.putString("ordernum", mOrderNumber);
							bd.putDouble("totalprice", mTotalPrice);
							it.putExtras(bd);
							startActivity(it);
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "解析提交订单json错误", Toast.LENGTH_SHORT).show();
				} 
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_details);
		mOfflineIv = (ImageView) findViewById(R.id.imageView3);
		mOnlineIv = (ImageView) findViewById(R.id.imageView1);
		r_xxzf = (RelativeLayout) findViewById(R.id.r_xxzf);
		
		r_zxzf = (RelativeLayout) findViewById(R.id.r_zxzf);
		
		//现下支付
		r_xxzf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the choice actually changes, swapping the check icons and the
				// flag together.
				if (mbOnline) {
					mOfflineIv.setImageResource(R.drawable.gougreen);
					mOnlineIv.setImageResource(R.drawable.gougray);
					mbOnline = false;
				}
			}
		});
		
		//在线支付
		r_zxzf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mbOnline) {
					mOnlineIv.setImageResource(R.drawable.gougreen);
					mOfflineIv.setImageResource(R.drawable.gougray);
					mbOnline = true;
				}
			}
		});		
		mReturnIv = (RelativeLayout) findViewById(R.id.return_rl_od);
		mReturnIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDetailsActivity.this.finish();
			}
		});

		mServiceTimeTv = (TextView)findViewById(R.id.order_time_tv);
		mSellerNameTv = (TextView)findViewById(R.id.order_detail_seller_detail_name);
		mOrderTimeTv = (TextView)findViewById(R.id.order_time_tv);
		mCarNameTv = (TextView)findViewById(R.id.order_detail_car_tv);
		mOrderContainer = (LinearLayout)findViewById(R.id.order_detail_container);
				
		mInflater = LayoutInflater.from(this);
		
		// Assumes the caller supplied extras; getExtras returns null otherwise and the reads below
		// would throw.
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		mSellerName = bd.getString("sellername");
		mTime = bd.getString("plantime");
		mServiceTime = bd.getString("servicetime");
		mCarName = bd.getString("carname");
		mShopId = bd.getInt("shopid");
		mCarId = bd.getInt("carid");
		mServiceIds = bd.getIntArray("serviceid");
		shuliang = bd.getIntArray("shuliang");
		mPrice = bd.getDoubleArray("price");
		mServiceNames = bd.getStringArray("servicename");
		
		mSellerNameTv.setText(mSellerName);
		mServiceTimeTv.setText("到店时间："+mTime);
		mCarNameTv.setText("车型选择："+mCarName);
		
		// BigDecimal.valueOf uses each double's shortest decimal form, so price 0.1 × quantity 3
		// shows "0.3元" rather than the 0.30000000000000004 a plain double multiply gives.
		for (int i = 0; i < mServiceIds.length; i++) {
			View v = mInflater.inflate(R.layout.order_detail_item, null);
			TextView v1 = (TextView)v.findViewById(R.id.order_item_name);
			TextView v2 = (TextView)v.findViewById(R.id.order_item_price);
			v1.setText(mServiceNames[i]);
			BigDecimal itemPrice = BigDecimal.valueOf(mPrice[i]).multiply(BigDecimal.valueOf(shuliang[i]));
			v2.setText(Double.toString(itemPrice.doubleValue())+"元");
			mOrderContainer.addView(v);
			// The running total is summed in BigDecimal and stored back as a double after each
			// row.
			mTotalPrice = BigDecimal.valueOf(mTotalPrice).add(itemPrice).doubleValue();
		}
		
		// The total row is added after all service rows, then the estimated service-time row.
		View v = mInflater.inflate(R.layout.order_detail_item, null);
		TextView v1 = (TextView)v.findViewById(R.id.order_item_name);
		TextView v2 = (TextView)v.findViewById(R.id.order_item_price);
		v1.setText("合计");
		v2.setText(Double.toString(mTotalPrice)+"元");
		mOrderContainer.addView(v);
		
		
		View vv = mInflater.inflate(R.layout.order_detail_item, null);
		TextView vv1 = (TextView)vv.findViewById(R.id.order_item_name);
		TextView vv2 = (TextView)vv.findViewById(R.id.order_item_price);
		
		vv1.setText("预计服务时长");
		vv2.setText(mServiceTime);
		mOrderContainer.addView(vv);
		
		mConfirmBt = (Button)findViewById(R.id.confirm_orders_bt);
		mConfirmBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user is sent to the login screen, and the button stays enabled.
				if (MySession.getInstance().getIsLogin()) {
					// Disabled until mHandler receives a message, so a second tap cannot post the
					// same order twice.
					mConfirmBt.setEnabled(false);
					postUserOrders();
				} else {
					Toast.makeText(getApplicationContext(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(OrderDetailsActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	public void postUserOrders() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		// The same timestamp is the request id and the input to the signature, so both must come
		// from this one value.
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("shopId", mShopId);
			data.put("carId", mCarId);
			data.put("planToTime", mTime);
			data.put("totalprice",mTotalPrice);
			if (mbOnline) {
				//在线支付
				data.put("payWay", "ONLINE");
			} else {
				//现下支付 
				data.put("payWay", "OFFLINE");
			}
			
			JSONArray mids = new JSONArray();
			JSONArray midssl = new JSONArray();//带shuliang的array
			for (int i = 0; i < mServiceIds.length; i++) {
				mids.put(mServiceIds[i]);
				// Each entry joins id, quantity and price with "a" separators, e.g. id 12,
				// quantity 2, price 30.0 gives "12a2a30.0a".
				String sllist = mServiceIds[i]+"a"+shuliang[i]+"a"+mPrice[i]+"a";
				midssl.put(sllist);
			}
			data.putOpt("serviceIds", mids);
			data.putOpt("serviceIdssl", midssl);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("user/order/post", json, mHandler, 1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes the screen; key repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			OrderDetailsActivity.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
