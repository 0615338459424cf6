/*
 * Runs the first registration step: it checks an 11-digit mobile number, asks the server at
 * /user/checkMobile whether that number is already registered and, if it is not, requests an SMS
 * code through SMSSDK and starts a countdown on the get-code button. mHandler receives both the
 * HTTP reply (what 1) and the one-second countdown ticks (what 2). SMSSDK callbacks are relayed
 * into handler, which on a successful code submission returns the phone number to the caller with
 * RESULT_OK. mbIsGet blocks repeated requests while one is active, and mHasGetCode gates the OK
 * button.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class RegisterActivity extends Activity {
	
	private	EditText mEditPhoneNum;
	private	EditText mEditCheckCode;
	private	Button	mGetCodeBt;
	private	Button	mOkBt;
	
	private RelativeLayout mReturn;
	private MyHttpPost mPost = new MyHttpPost();

	private String phonenum;
	
	/**
	 * Set on the first countdown tick and never cleared, so the OK button accepts a code only
	 * after a request has reached the SMS stage.
	 */
	private boolean mHasGetCode = false;
	/**
	 * what 1 is the code passed to postData with the number check, so the reply is read from
	 * mPost; what 2 is the countdown tick, which reposts itself each second.
	 */
	private Handler mHandler = new Handler(){
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1){
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					// Only code "200000" counts as a valid reply; there, a false "data" means the
					// number is free and an SMS code is requested.
					if (((String)obj.get("code")).equals("200000")){
						if (!obj.getBoolean("data")){
							SMSSDK.getVerificationCode("86", phonenum);
							// Clearing pending ticks before the restart keeps a single countdown
							// chain; two chains would count down twice per second.
							mHandler.removeMessages(2);
							// The first tick shows 120 and decrements to 119; the tick that shows
							// 1 decrements to 0 and restores the label, so about 120 one-second
							// ticks run.
							mTimeCount = 120;
							Message message = mHandler.obtainMessage(2);
							mHandler.sendMessageDelayed(message, 1000);
						}else{
							mbIsGet = false;
							Toast.makeText(RegisterActivity.this, "手机号已经注册，请登录", Toast.LENGTH_SHORT).show();
						}
					}else{
						// A non-success code or an unparsable reply releases the lock so the user
						// can retry.
						mbIsGet = false;
					}
				} catch (JSONException e) {
					mbIsGet = false;
					e.printStackTrace();
				}
			}else if (msg.what == 2){
				mHasGetCode = true;
				mGetCodeBt.setText("获取验证码" + Integer.toString(mTimeCount));
				mGetCodeBt.setTextColor(Color.rgb(100, 100, 100));
				mTimeCount--;
				if (mTimeCount == 0){
					mbIsGet = false;
					mGetCodeBt.setText("获取验证码");
					mGetCodeBt.setTextColor(Color.rgb(5, 179, 38));
				}else{
					Message message = mHandler.obtainMessage(2);
					mHandler.sendMessageDelayed(message, 1000);
				}
			}
		}
	};
	/**
	 * Overwritten with 120 before the first tick each time a code is requested.
	 */
	int mTimeCount = 90;
	/**
	 * True from a valid number submission until the check fails, the number is taken, an SMS step
	 * errors, or the countdown reaches zero; clicks on the get-code button are ignored while it is
	 * true.
	 */
	private boolean mbIsGet = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		TextView tv = (TextView)findViewById(R.id.xy_tv);
		// Underlined so the text reads as a link; a tap opens ActivityWebview with name "xieyi".
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.getPaint().setAntiAlias(true);
		tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(RegisterActivity.this, ActivityWebview.class);
				Bundle bd = new Bundle();
				bd.putString("name", "xieyi");
				it.putExtras(bd);
				startActivity(it);
			}
		});

		
		mReturn = (RelativeLayout)findViewById(R.id.reg_return_rl);
		mReturn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				RegisterActivity.this.setResult(RESULT_CANCELED);
				RegisterActivity.this.finish();
			}
		});
		
		mEditPhoneNum = (EditText)findViewById(R.id.login_phonenum_edit);
		mGetCodeBt = (Button)findViewById(R.id.button2);
		mGetCodeBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (!mbIsGet){
					phonenum = mEditPhoneNum.getText().toString();
					// The number must have exactly 11 characters and also pass MyUtil.isMobileNum.
					if (phonenum == null || phonenum.length() != 11 ||
							!MyUtil.isMobileNum(phonenum)){
						Toast.makeText(RegisterActivity.this, "请输入正确的手机号码",
								Toast.LENGTH_SHORT).show();
					}else{
						mbIsGet = true;
						postCheckPhoneNum();
						Toast.makeText(RegisterActivity.this, "正在验证手机号",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// The SDK is initialised before the event handler is registered and before any code is
		// requested.
		SMSSDK.initSDK(this, MyConfig.APPKEY, MyConfig.APPSECRET);
		EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
              
                // The event, result and data are copied into a Message so that the toasts and
                // finish() in handler run on the thread that created handler.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }

        };
        SMSSDK.registerEventHandler(eh);
        
        mEditCheckCode = (EditText)findViewById(R.id.edit_input_check_code);
        mOkBt = (Button)findViewById(R.id.register_check_ok_bt);
        mOkBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String checkedcode = mEditCheckCode.getText().toString();
				if (!mHasGetCode){
					Toast.makeText(getApplicationContext(), "请先获取验证码", Toast.LENGTH_SHORT).show();
				}else if (checkedcode == null || checkedcode.isEmpty()){
					Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
				}else{
					// The outcome arrives later through eh and handler, not from this call.
					SMSSDK.submitVerificationCode("86", phonenum, checkedcode);
				}
			}
		});
        
	}
	
	/**
	 * Builds the request envelope: data holds devicesn and mobile, and id is a timestamp from
	 * which sign is derived, so both come from the same call. If a put throws, the partly filled
	 * object is still posted.
	 */
	private void postCheckPhoneNum(){
		String id = MySession.getTimeStamp();
    	String sign = MySession.getSign(id);
    	JSONObject postjson = new JSONObject();
    	JSONObject postjson2 = new JSONObject();
    	try {
    		postjson2.put("devicesn", MySession.getInstance().devicesn);
    		postjson2.put("mobile", phonenum);
    		
			postjson.put("data", postjson2);
			postjson.put("id", id);
			postjson.put("caller", "UserAndroid");
			postjson.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	// A fresh MyHttpPost per request, so mHandler reads the response of the latest check.
    	mPost = new MyHttpPost();
    	mPost.postData("/user/checkMobile", postjson, mHandler, 1);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown chain so no ticks update the button after destroy.
        mHandler.removeMessages(2);
        SMSSDK.unregisterAllEventHandler();
    }

	 /**
	  * arg1 carries the SMSSDK event, arg2 the result and obj the callback data.
	  */
	 Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		  int event = msg.arg1;
		  int result = msg.arg2;
		  Object data = msg.obj;
		  Log.e("event", "event=" + event);
		  // Any result other than RESULT_COMPLETE is handled as a failure: data is cast to
		  // Throwable and the same error toast is shown whether the failed event was a code
		  // request or a submission.
		  if (result == SMSSDK.RESULT_COMPLETE) {
		   if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
//		    result = -1 时：表示验证成功
		    Toast.makeText(getApplicationContext(), "验证成功",
		      Toast.LENGTH_SHORT).show();
		    // The verified number goes back to the caller in the result extras under "phonenum".
		    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("phonenum", phonenum);
		    intent.putExtras(bundle);
		    RegisterActivity.this.setResult(RESULT_OK, intent);
		    RegisterActivity.this.finish();
		   } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
		    Toast.makeText(getApplicationContext(), "正在发送验证码注意查收",
		      Toast.LENGTH_SHORT).show();
		   }
		  } else {
			  mbIsGet = false;
		   ((Throwable) data).printStackTrace();
		   Toast.makeText(getApplicationContext(), "验证码错误",
		     Toast.LENGTH_SHORT).show();
		  }
		 }
		};
}
