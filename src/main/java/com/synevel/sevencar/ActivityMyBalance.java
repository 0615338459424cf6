/*
 * Reads the balance from the session once in onCreate, shows it with two decimals, and hands the
 * same value to the balance log as extra "balance".
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synevel.config.MySession;
import com.raldevia.sevencar.R;

import java.text.DecimalFormat;

/** Shows my balance (from the session); its button opens the balance log. */
public class ActivityMyBalance extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_balance);
		// The balance is a snapshot, final so the click listener can capture it. The shown text
		// uses the pattern 0.00, so 12.5 reads 12.50 and 0 reads 0.00.
		final double money = MySession.getInstance().money;
		((TextView) findViewById(R.id.mybalance_value_tv)).setText(new DecimalFormat("0.00").format(money));
		findViewById(R.id.my_balance_return_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.balance_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ActivityMyBalance.this, ActivityMyBalanceRecord.class);
				it.putExtra("balance", money);
				startActivity(it);
			}
		});
	}
}
