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
 * Pays a mall order for the mall web view. Its extras are payment_type, notify_url, return_url,
 * out_trade_no, subject, quantity (Strings) and price (double). Always returns RESULT_OK with boolean
 * extra "success" (false until a payment went through), also when left by the return button or Back.
 */
public class ConfirmYiyuangouActivity extends Activity {

	private String mOutTradeNo;
	private double mPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_yiyuangou);
		Bundle bd = getIntent().getExtras();
		mOutTradeNo = bd.getString("out_trade_no");
		mPrice = bd.getDouble("price");
		setPayResult(false);
		((TextView) findViewById(R.id.order_num_tv)).setText("订单号：" + mOutTradeNo);
		((TextView) findViewById(R.id.order_item_name)).setText(bd.getString("subject") + " × " + bd.getString("quantity"));
		((TextView) findViewById(R.id.need_money_tv)).setText("支付金额：" + String.format("%.2f", mPrice) + "元");
		((RelativeLayout) findViewById(R.id.return_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.confirm_pay_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PayService.pay(mOutTradeNo, mPrice)) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					setPayResult(true);
				} else {
					Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
					setPayResult(false);
				}
				finish();
			}
		});
	}

	private void setPayResult(boolean success) {
		Intent it = new Intent();
		it.putExtra("success", success);
		setResult(RESULT_OK, it);
	}
}
