/*
 * Reads the order number and amount from the launching intent once, shows them, and leaves payment
 * to one button whose click calls PayService.pay with those stored values and acts only on its
 * boolean result. The launching intent must carry extras, since they are read without a null
 * check.
 */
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
 * Pays a shop order online. Its extras are ordernum (String) and totalprice (double). Paid, it
 * toasts, broadcasts DINGDAN_ORDERS (the open-orders list reloads) and closes; unpaid, it toasts and stays.
 */
public class ConfirmOrdersActivity extends Activity {

	private String mOrderNum;
	private double mTotalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_orders);
		Bundle bd = getIntent().getExtras();
		mOrderNum = bd.getString("ordernum");
		// A missing totalprice reads as 0.0, the Bundle default for getDouble.
		mTotalPrice = bd.getDouble("totalprice");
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
				// The amount passed to pay is the unrounded double; only the display rounds it, so
				// 19.999 shows as 20.00 but goes to pay unchanged.
				if (PayService.pay(mOrderNum, mTotalPrice)) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("DINGDAN_ORDERS"));
					// Finishing only on success keeps the screen open after a failure, so the same
					// button can try again.
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
