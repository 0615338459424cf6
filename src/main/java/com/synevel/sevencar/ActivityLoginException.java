/*
 * Lets a user confirm a registered mobile number by SMS code. Tapping the get-code button checks
 * the entered number and posts it to /user/checkMobile. That reply reaches mHandler as message 3;
 * a positive reply makes SMSSDK send a code and starts a one-second countdown driven by message 4.
 * SMSSDK callbacks are forwarded to the same handler as message 1, and a completed code submission
 * posts /user/YanzhengOK, whose reply (message 6) closes the activity. mbIsGet blocks repeat
 * requests while a check or countdown runs, and each post replaces mPost so the handler reads the
 * latest response.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.MyUtil;
import com.raldevia.sevencar.R;

import org.json.JSONException;
import org.json.JSONObject;

/*根据appkey，appsecret，登录短信验证*/

public class ActivityLoginException extends Activity {

	private EditText mPhoneNumBt, mCheckCodeBt;
	private Button mBt, mGetCode;
	private boolean mbgetcode = false;
	private RelativeLayout mReturnBt;
	int mTimeCount = 90;//获取验证倒计时
	/**
	 * True while a phone check or countdown is in progress; the get-code click does nothing while
	 * it is set, and it is cleared on a failed check or when the countdown reaches zero.
	 */
	private boolean mbIsGet = false;
	
	/**
	 * The handler always reads its response from this field, and postCheckPhoneNum and
	 * postYanzhengok each replace it before posting.
	 */
	MyHttpPost mPost = new MyHttpPost();
	/**
	 * Captured at the get-code click, so later SMS requests and posts use this number even if the
	 * field is edited afterwards.
	 */
	private String mPhonenum;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_exception);

		mPhoneNumBt = (EditText) findViewById(R.id.editText1);
		mCheckCodeBt = (EditText) findViewById(R.id.editText2);
		mGetCode = (Button) findViewById(R.id.button3);
		mGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mbIsGet == false){					
					String s = mPhoneNumBt.getText().toString();
					// Requires exactly 11 characters that also pass MyUtil.isMobileNum before
					// further requests are locked.
					if(s != null && s.length() == 11 && MyUtil.isMobileNum(s)){					
						mbIsGet = true;
						mPhonenum = s;
						postCheckPhoneNum();
						Toast.makeText(ActivityLoginException.this, "正在验证手机号", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(ActivityLoginException.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		mReturnBt = (RelativeLayout) findViewById(R.id.return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBt = (Button) findViewById(R.id.button1);
		mBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = mCheckCodeBt.getText().toString();
				if (s != null) {
					// Submits the code under country code "86" for the number saved at the
					// get-code click; the outcome comes back through the event handler registered
					// below.
					SMSSDK.submitVerificationCode("86", mPhonenum, s);

				}
			}
		});

		// 注册
		SMSSDK.initSDK(this, MyConfig.APPKEY, MyConfig.APPSECRET);
		// Packs the event, result and payload into message 1 so the Toasts and follow-up posts run
		// on mHandler rather than in the SDK callback.
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick so message 4 no longer updates the button, then
		// unregisters the SMS event handler set up in onCreate.
		mHandler.removeMessages(4);
		SMSSDK.unregisterAllEventHandler();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Reply to /user/YanzhengOK: the activity finishes only when code equals "200000"; any
			// other code leaves it open without a message.
			if(msg.what == 6){
				try {
					JSONObject obj = new JSONObject( mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						Toast.makeText(getApplicationContext(), "身份校验成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else 			
			if (msg.what == 1) {
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				Log.e("event", "event=" + event);

				// Any result other than RESULT_COMPLETE is shown as a wrong code, with data cast
				// to Throwable for the stack trace.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
						Toast.makeText(getApplicationContext(), "短信验证成功",
								Toast.LENGTH_SHORT).show();
						postYanzhengok();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						mbIsGet = true;
						Toast.makeText(getApplicationContext(), "正在发送验证码注意查收",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					((Throwable) data).printStackTrace();
					Toast.makeText(getApplicationContext(), "验证码错误",
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				try {
					JSONObject obj = new JSONObject( mPost.getResponse());
					if(obj.getString("code").equals("200000")){
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				//接收发送验证码网络结果
				try {
					JSONObject obj = new JSONObject( mPost.getResponse());
					// With code "200000" the boolean data field decides: true requests the SMS and
					// starts a 120-second countdown after one second, false unlocks the button and
					// asks the user to register.
					if(((String) obj.get("code")).equals("200000")){
						Boolean b = obj.getBoolean("data");
						if(b){
							SMSSDK.getVerificationCode("86", mPhonenum);
							mTimeCount = 120;
							Message m = mHandler.obtainMessage(4);
							mHandler.sendMessageDelayed(m, 1000);
						}else{
							mbIsGet = false;
							Toast.makeText(ActivityLoginException.this, "该手机还没注册，请先注册", Toast.LENGTH_LONG).show();
						}
					}else{
						mbIsGet = false;
					}
				} catch (JSONException e) {
					mbIsGet = false;
					e.printStackTrace();
				}
			} else if(msg.what == 4){
				mGetCode.setText("获取验证码"+Integer.toString(mTimeCount));
				mGetCode.setTextColor(Color.rgb(100, 100, 100));
				// Example: starting at 120 the label shows 120, then 119, and so on; after the
				// tick that shows 1 the counter reaches 0, requests are unlocked and the green
				// label returns.
				mTimeCount--;			
				if(mTimeCount == 0){
					mbIsGet = false;
					mGetCode.setText("获取验证码");
					mGetCode.setTextColor(Color.rgb(5, 179, 38));
				}else{
					Message m = mHandler.obtainMessage(4);
					mHandler.sendMessageDelayed(m, 1000);
				}
			}
		}
	};
	
	/**
	 * Builds the signed envelope with data {devicesn, mobile}, the timestamp as id, caller and
	 * sign, and posts it; the reply arrives as message 3.
	 */
	private void postCheckPhoneNum(){
		String timeStamp = MySession.getTimeStamp();
		MySession.getSign(timeStamp);
		
		JSONObject postjson = new JSONObject();
		JSONObject postjson2 = new JSONObject();
		try {
			postjson2.put("devicesn", MySession.getInstance().devicesn);
			postjson2.put("mobile", mPhonenum);
			postjson.put("data", postjson2);				
			
			postjson.put("id", timeStamp);
			postjson.put("caller", "UserAndroid");
			postjson.put("sign", MySession.getSign(timeStamp));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mPost = new MyHttpPost();
		mPost.postData("/user/checkMobile", postjson, mHandler, 3);
	}
	
	/**
	 * Sends the same envelope as postCheckPhoneNum to /user/YanzhengOK after a successful SMS
	 * check; the reply arrives as message 6.
	 */
	private void postYanzhengok(){
		String timeStamp = MySession.getTimeStamp();
		MySession.getSign(timeStamp);
		
		JSONObject postjson = new JSONObject();
		JSONObject postjson2 = new JSONObject();
		try {
			postjson2.put("devicesn", MySession.getInstance().devicesn);
			postjson2.put("mobile", mPhonenum);
			postjson.put("data", postjson2);			
			
			postjson.put("id", timeStamp);
			postjson.put("caller", "UserAndroid");
			postjson.put("sign", MySession.getSign(timeStamp));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mPost = new MyHttpPost();
		mPost.postData("/user/YanzhengOK", postjson, mHandler, 6);
	}
}
