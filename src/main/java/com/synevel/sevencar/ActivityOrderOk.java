/*
 * Confirms a placed order, showing its number and offering a next step chosen by the online flag
 * from the intent. One MyOnclick instance handles the return area and both buttons by view id.
 * Online orders go to ConfirmOrdersActivity with the order number and total price, offline ones to
 * ActivityLookOrderDetails with the order marked OFFLINE and status 2. Both paths close this
 * screen after starting the next one.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldevia.sevencar.R;

public class ActivityOrderOk extends Activity{
	
	private String mOrderNum;
	private TextView mOrderText;
	private double mTotalPrice;
	private Button mBt1,mBt2;
	private RelativeLayout mReturnBt;
	boolean mbOnline = false;
	private MyOnclick onclick = new MyOnclick();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderok_list);
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		mOrderNum = bd.getString("ordernum");
		// The online flag decides both the first button's label and where it leads.
		mbOnline = bd.getBoolean("online");
		mTotalPrice = bd.getDouble("totalprice");
		mOrderText = (TextView)findViewById(R.id.name);
		mOrderText.setText("订单号："+mOrderNum);
		mReturnBt = (RelativeLayout)findViewById(R.id.return_rl_ok);
		mReturnBt.setOnClickListener(onclick);
		mBt1 = (Button)findViewById(R.id.button1);
		mBt2 = (Button)findViewById(R.id.button2);
		mBt1.setOnClickListener(onclick);
		mBt2.setOnClickListener(onclick);
		if(mbOnline){
			mBt1.setText("去支付");
		}else{
			mBt1.setText("查看订单");
		}
	}
	
	class MyOnclick implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();
			if(id == R.id.return_rl_ok){
				finish();
			}else if(id == R.id.button1){
				// Offline orders open the details screen as not finished, with payWay OFFLINE and
				// status 2.
				if(!mbOnline){
					Intent it = new Intent(ActivityOrderOk.this, ActivityLookOrderDetails.class);
					Bundle bd = new Bundle();
					bd.putBoolean("isorderover", false);
					bd.putString("ordernum", mOrderNum);
					bd.putString("payWay", "OFFLINE");
					bd.putInt("status", 2);
					it.putExtras(bd);
					startActivity(it);
					// This screen closes after the next one starts, so going back skips it.
					finish();
				}else{
					Intent it = new Intent(ActivityOrderOk.this, ConfirmOrdersActivity.class);
					Bundle bd = new Bundle();
					bd.putString("ordernum", mOrderNum);
					bd.putDouble("totalprice", mTotalPrice);
					it.putExtras(bd);
					startActivity(it);
					finish();
				}
			}else if(id == R.id.button2){
				finish();
			}
		}
	}
	
}
