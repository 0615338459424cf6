/*
 * Shows the balance passed in by the launching Intent and lists the balance change records fetched
 * from the server. onCreate binds the views, fills the header and then calls postGetBalanceRecord,
 * whose reply reaches mHandle under message code 1. The handler inflates one row per record into
 * mContainer. The handler depends on mInflater and mContainer, and onCreate assigns both before
 * the request is sent.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyBalanceRecord extends Activity {

	private TextView mMyBalanceTv;
	private RelativeLayout mReturnBt;
	/**
	 * Read from the launching Intent's "balance" extra in onCreate; it is shown in the header
	 * only.
	 */
	private double myBalance = 0;
	private LinearLayout mContainer;
	private LayoutInflater mInflater;
	
	/**
	 * Formats row amounts with exactly two decimals, e.g. 12.5 becomes "12.50"; the header uses
	 * Double.toString instead.
	 */
	DecimalFormat doubleFormat = new DecimalFormat("0.00"); 
	private MyHttpPost mPost = new MyHttpPost();
	
	private void postGetBalanceRecord() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();

		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The last argument 1 is the message code that mHandle tests for. A JSONException while
		// building the body is only printed, so the request is still sent with whatever fields
		// were put.
		mPost.postData("/user/balanceLog", json, mHandle, 1);
	}
	
	Handler mHandle = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				JSONObject obj;
				try {
					obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONObject objdata = obj.getJSONObject("data");
						int count = objdata.getInt("total");
						JSONArray tempobj = objdata.getJSONArray("lists");
						// count comes from the reply's total field, not the array length. An index
						// past the end of lists makes getJSONObject throw, which ends the loop at
						// the catch and keeps the rows added so far.
						for (int i = 0; i < count; ++i) {
							JSONObject tobj = tempobj.getJSONObject(i);
							double balance = tobj.getDouble("balance");
							String type = "+";
							// Only the type ADD shows a plus sign; any other type shows minus,
							// e.g. 5 becomes "-5.00".
							if(!tobj.getString("type").equals("ADD")){
								type = "-";
							}
							String remark = tobj.getString("remark");
							View v = mInflater.inflate(R.layout.myjifeng_item, null);
							((TextView)v.findViewById(R.id.jf_item_name)).setText(remark);
							((TextView)v.findViewById(R.id.jf_item_value)).setText(type + doubleFormat.format(balance));
							((TextView)v.findViewById(R.id.jf_item_name)).setMaxLines(2);
							
							// Break the line after the first colon when the remark carries a transaction number
							if(remark.indexOf("交易号") >= 0){
								remark = remark.replaceFirst("：", "：\n");
								((TextView)v.findViewById(R.id.jf_item_name)).setText(remark);
							}
							((TextView)v.findViewById(R.id.textView4)).setText("元");
							// The last row hides its rl_line divider so the list does not end with
							// a separator.
							if (i == count - 1)
								v.findViewById(R.id.rl_line).setVisibility(View.GONE);
							mContainer.addView(v);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_balance_record);

		Intent it = getIntent();
		// getExtras() must return a Bundle here, so the launcher has to supply extras that include
		// the balance.
		myBalance = it.getExtras().getDouble("balance");
		
		mInflater = LayoutInflater.from(this);
		mContainer = (LinearLayout)findViewById(R.id.container);
		
		mMyBalanceTv = (TextView)findViewById(R.id.textView1);
		mMyBalanceTv.setText("我的余额："+ Double.toString(myBalance) + " 元");
		mReturnBt = (RelativeLayout)findViewById(R.id.return_bt);
		
		mReturnBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		postGetBalanceRecord();
	}
}
