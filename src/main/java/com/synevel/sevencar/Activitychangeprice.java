/*
 * Lets the user type an amount and returns it to the caller with result code 6, together with the
 * "suoyin" index it was opened with and a "caozuo" flag. The return row always returns, with
 * caozuo 0, and the price is forced to 0 when empty, below 0.01 or unparsable. The confirm button
 * returns caozuo 1 only for a price of at least 0.01; otherwise it shows a toast and stays open.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raldevia.sevencar.R;

import java.util.Timer;
import java.util.TimerTask;

public class Activitychangeprice extends Activity {
	private EditText myedjine;
	private LinearLayout mReturnll;
	private Button mycars_add;
	/**
	 * Stays 0 when the screen is opened without extras; it is echoed back unchanged in every
	 * result.
	 */
	private int msuoyin = 0;
	MyOnClick onclick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeprice);
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		if(bd!=null)
		msuoyin =bd.getInt("suoyin");
		mycars_add = (Button) findViewById(R.id.mycars_add);

		onclick = new MyOnClick();

		myedjine = (EditText) findViewById(R.id.edit_jine);
		mReturnll = (LinearLayout) findViewById(R.id.mycar_return_ll);
		mReturnll.setOnClickListener(onclick);
		mycars_add.setOnClickListener(onclick);
		myedjine.setFocusableInTouchMode(true);
		myedjine.requestFocus();

				// 稍作延迟后弹出软键盘
				final Timer timer = new Timer();
				// The Timer runs on its own thread, shows the keyboard once after 998 ms and then
				// cancels itself so the thread ends.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) myedjine
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(myedjine, 0);
						timer.cancel();
					}
				}, 998);

	}

	class MyOnClick implements View.OnClickListener {

		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.mycar_return_ll) {
				 // Reuses the launching intent, so its original extras return as well, with these
				 // keys overwriting any of the same name.
				 Intent it = Activitychangeprice.this.getIntent();
				 Bundle bundle = new Bundle();
				// Empty input becomes "0", so the parse below yields a price of 0.
				if(myedjine.getText().length()<1)
					myedjine.setText("0");
				try{
					double price = Double.parseDouble(myedjine.getText().toString());
					// For example, "0.004" is below 0.01 and is returned as 0.
					if(price<0.01)
						price = 0;
					bundle.putInt("suoyin", msuoyin);
					bundle.putDouble("price", price);
					bundle.putInt("caozuo", 0);
					it.putExtras(bundle);
					Activitychangeprice.this.setResult(6, it);
					finish();
				}catch(NumberFormatException e)
				{
					 bundle.putInt("suoyin", msuoyin);
					 bundle.putDouble("price", 0);
					 bundle.putInt("caozuo", 0);
					 it.putExtras(bundle);
					 Activitychangeprice.this.setResult(6, it);
					 finish();
				}
			} else if (id == R.id.mycars_add) {
				// Empty input shows a toast and returns nothing.
				if (myedjine.getText().length() < 1
						|| myedjine.getText().toString()
								.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入金额",
							Toast.LENGTH_LONG).show();
				} else if (myedjine.getText().length() >= 1
						|| !myedjine.getText().toString()
								.equals("")) {
					try{
					double price = Double.parseDouble(myedjine.getText().toString());
					// "0" shows the zero toast and stays open; "12.5" returns price 12.5 with
					// caozuo 1.
					if(price<0.01)
					{
						Toast.makeText(getApplicationContext(), "金额不能为零",
								Toast.LENGTH_LONG).show();
					}else
					{
						Intent it = Activitychangeprice.this.getIntent();
						Bundle bundle = new Bundle();
						bundle.putInt("suoyin", msuoyin);
						bundle.putDouble("price", price);
						bundle.putInt("caozuo", 1);
						it.putExtras(bundle);
						Activitychangeprice.this.setResult(6, it);
						finish();
					}
					}catch(NumberFormatException e){
						// An unparsable amount shows the same toast as empty input and keeps the
						// screen open.
						Toast.makeText(getApplicationContext(), "请输入金额",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

}
