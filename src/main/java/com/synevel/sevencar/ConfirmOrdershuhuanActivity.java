package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevia.sevencar.R;

import pay.PayService;

/**
 * Pays a trade agreed on a call post. Its extras are ordernum (String), totalprice (double) and an
 * optional huhuanidmainJiaoyi (int, the post's id, from the chat). Paid, it toasts, broadcasts
 * LIAOTIAN_TIAOZHUAN_ZHIFUCHENGGONG1 {huhuanidmainJiaoyi, messagetext = the amount} (the chat adds a
 * "trade succeeded" row) and closes; unpaid, it toasts and stays.
 */
public class ConfirmOrdershuhuanActivity extends Activity {

	private String mOrderNum;
	private double mTotalPrice;
	private int mHuhuanid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_ordershuhuan);
		Bundle bd = getIntent().getExtras();
		mOrderNum = bd.getString("ordernum");
		mTotalPrice = bd.getDouble("totalprice");
		mHuhuanid = bd.getInt("huhuanidmainJiaoyi", 0);
		((TextView) findViewById(R.id.order_num_tv)).setText("订单号：" + mOrderNum);
		((TextView) findViewById(R.id.need_money_tv)).setText("支付金额：" + String.format("%.2f", mTotalPrice) + "元");
		((RelativeLayout) findViewById(R.id.return_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.confirm_pay_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PayService.pay(mOrderNum, mTotalPrice)) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					Intent it = new Intent("LIAOTIAN_TIAOZHUAN_ZHIFUCHENGGONG1");
					it.putExtra("huhuanidmainJiaoyi", mHuhuanid);
					// The chat reads this text back as a number when the row is tapped.
					it.putExtra("messagetext", String.format("%.2f", mTotalPrice));
					sendBroadcast(it);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
