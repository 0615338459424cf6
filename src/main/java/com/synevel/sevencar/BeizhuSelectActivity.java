/*
 * Lets the user type a free-text remark and returns it to the caller under the key "beizhustring"
 * with RESULT_OK. The return button and the Back key both finish with RESULT_CANCELED and no data,
 * and the caller then keeps its previous remark.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.raldevia.sevencar.R;

public class BeizhuSelectActivity extends Activity {
	private RelativeLayout mReturnBt;
	private EditText mEdittext;
	private Button mOkbt;
	private String mBeizhuStr;

 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beizhu);
		mEdittext = (EditText)findViewById(R.id.car_num_edt);
		mOkbt = (Button)findViewById(R.id.beizhu_ok_bt);
		mOkbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is returned as typed, even when empty; the caller then sends a single
				// space in its place.
				mBeizhuStr = mEdittext.getText().toString();
				// The launching intent is reused to carry the result back.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("beizhustring", mBeizhuStr);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);				
				finish();
			}
		});
		mReturnBt = (RelativeLayout)findViewById(R.id.return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();					
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
		// Only the first Back press counts; held-key repeats go to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED,null);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
