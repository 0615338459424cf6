/*
 * Sends a text feedback message: the OK button rejects empty input, postYj wraps the text in a
 * signed JSON envelope and hands it to MyHttpPost, and mHandler reads the reply back from the same
 * MyHttpPost instance. A reply code of 200000 thanks the user and closes the screen; any other
 * code, or a reply that is not valid JSON, leaves the screen open with no message.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityYjfk extends Activity {
	private RelativeLayout mReturnBt;
	private Button mOkBt;
	private EditText mEt;
	/**
	 * mHandler reads the reply through this same instance's getResponse.
	 */
	private MyHttpPost mPost = new MyHttpPost();

	private void postYj(String yjStr) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		// The timestamp serves both as the request id and as the input to getSign.
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().devicesn);
			data.put("clientType", "USER");
			data.put("content", yjStr);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The 1 passed here is the message what that mHandler handles in case 1.
		mPost.postData("/feedback/post", json, mHandler, 1);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// A reply that is not JSON or has no "code" throws JSONException, which is
					// caught and only logged.
					JSONObject json = new JSONObject(mPost.getResponse());
					if (json.getString("code").equals("200000")) {
						Toast.makeText(
								ActivityYjfk.this.getApplicationContext(),
								"感谢您的宝贵意见", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yjfk);
		mReturnBt = (RelativeLayout) findViewById(R.id.return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEt = (EditText) findViewById(R.id.editText1);

		mOkBt = (Button) findViewById(R.id.button1);
		mOkBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = mEt.getText().toString();
				if (str == null || str.isEmpty()) {
					Toast.makeText(getApplicationContext(), "意见不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				postYj(str);
			}
		});
	}
}
