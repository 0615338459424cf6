/*
 * Verifies a registered phone number by SMS code before a password reset. A tap on the get-code
 * button checks an 11-digit number, sets mbIsGet to block repeat taps and posts the number to
 * /user/checkMobile. On message 3, mHandler asks SMSSDK to send a code if the number is registered
 * and starts a once-per-second countdown with message 4. SMSSDK events are forwarded to mHandler
 * as message 1, so all UI work runs on the handler's thread. A completed code submission opens
 * ActivityGetPassword with the phone number and closes this screen.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

public class ActivityForgetPassword extends Activity{
	private EditText mPhoneNumBt;
	private EditText mCheckCodeBt;
	private RelativeLayout mReturnBt;
	private Button mBt;
	private String mPhonenum;
	private Button mGetCode;
	private boolean mbgetcode=false;
	/**
	 * Seconds shown on the get-code button. Message 3 sets it to 120 before the first tick is
	 * scheduled, so the countdown starts from 120.
	 */
	int mTimeCount=90;
	/**
	 * True while a number check or a countdown is running, and get-code taps are ignored
	 * meanwhile. It is cleared by a rejected or unparsable check, or when the countdown reaches
	 * zero.
	 */
	private boolean mbIsGet=false;
	
	MyHttpPost mPost=new MyHttpPost();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		mPhoneNumBt=(EditText)findViewById(R.id.editText1);
		mCheckCodeBt=(EditText)findViewById(R.id.editText2);
		mGetCode=(Button)findViewById(R.id.button3);
		
		mGetCode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(mbIsGet==false)
				{
					String phone=mPhoneNumBt.getText().toString();
					// The number must have exactly 11 characters and pass MyUtil.isMobileNum.
					// Otherwise a toast appears and mbIsGet stays false, so the user can retry.
					if(phone==null||phone.length()!=11||MyUtil.isMobileNum(phone)==false)
						{
							Toast.makeText(ActivityForgetPassword.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
						}else
						{
							// Set before the request goes out, so a second tap during the check
							// sends nothing.
							mbIsGet=true;
							// mPhonenum is later used by the SMS request, the code submission and
							// the extra passed to ActivityGetPassword.
							mPhonenum=phone;
							postCheckPhoneNum();
							Toast.makeText(ActivityForgetPassword.this, "正在验证手机号", Toast.LENGTH_LONG).show();
						}
				}
			}
		});
		mReturnBt=(RelativeLayout)findViewById(R.id.return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ActivityForgetPassword.this.finish();
			}
		});
		mBt=(Button)findViewById(R.id.button1);
		mBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String checkedcode=mCheckCodeBt.getText().toString();
				if(checkedcode!=null)
					SMSSDK.submitVerificationCode("86", mPhonenum, checkedcode);
			}
		});
		// The SDK is initialised with credentials from MyConfig before the event handler is
		// registered. onDestroy removes that registration.
		SMSSDK.initSDK(this, MyConfig.APPKEY, MyConfig.APPSECRET);
		EventHandler eh=new EventHandler(){
			@Override
			public void afterEvent(int event, int result, Object data) {
				    // Each SDK callback becomes message 1, with the event in arg1, the result in
				    // arg2 and the payload in obj, so the UI code runs on the thread that owns
				    // mHandler.
				    Message msg = new Message();
			        msg.what=1;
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
		// Unregistering stops SDK events from reaching a finished activity. Removing messages
		// drops any pending countdown tick.
		SMSSDK.unregisterAllEventHandler();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	Handler mHandler=new Handler(){
		@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what==6)
					{
					 Toast.makeText(getApplicationContext(),"验证成功", Toast.LENGTH_SHORT).show();
					 ActivityForgetPassword.this.finish();					 
					}
				else if(msg.what==1){
					int event=msg.arg1;
					int result=msg.arg2;
					Object data=msg.obj;
					Log.e("event","event="+event);
					// Any result other than RESULT_COMPLETE is treated as a wrong code, and its
					// payload is printed as a Throwable.
					if(result==SMSSDK.RESULT_COMPLETE){
						
						if(event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
							Toast.makeText(getApplicationContext(),"验证成功", Toast.LENGTH_SHORT).show();
							Intent intent =new Intent(ActivityForgetPassword.this,ActivityGetPassword.class);
							Bundle b=new Bundle();
							b.putString("phonenum", mPhonenum);
							intent.putExtras(b);
							startActivity(intent);
							ActivityForgetPassword.this.finish();
						 }else if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE){
							 // mbIsGet stays true here and is cleared only when the countdown
							 // started by message 3 reaches zero.
							 mbIsGet=true;
							 Toast.makeText(getApplicationContext(),"正在发送验证码注意查收", Toast.LENGTH_SHORT).show();
						 }
						
					}else{
						((Throwable)data).printStackTrace();
						Toast.makeText(getApplicationContext(),"验证码错误", Toast.LENGTH_SHORT).show();						
					}
					
				}else if(msg.what==2)
				{
					try{
						 String response=mPost.getResponse();
						 JSONObject obj=new JSONObject(response);
						 if(obj.getString("code").equals("200000"))
						 {
							 
						 }
					 }catch(JSONException e){
							e.printStackTrace();
					} 
				}else if(msg.what==3)
				{
					try{
						String response=mPost.getResponse();
						 JSONObject obj=new JSONObject(response);
						 // get is used instead of getString, so only a JSON string equal to
						 // "200000" matches. A numeric code 200000 fails equals and re-enables the
						 // button.
						 if(obj.get("code").equals("200000"))
						 {
							 if(obj.getBoolean("data")==true)
							  {
								 // A true data flag means the number is registered. The code is
								 // then requested for country code 86, and the first countdown
								 // tick fires one second later showing 120.
								 SMSSDK.getVerificationCode("86", mPhonenum);
								 mTimeCount=120;
							     Message message=mHandler.obtainMessage(4);	
								 mHandler.sendMessageDelayed(message, 1000);
								}else
							  {
								   mbIsGet=false;
								   Toast.makeText(ActivityForgetPassword.this, "该手机还没注册，请先注册", Toast.LENGTH_LONG).show();
							  }
						 }else
						 {
							 mbIsGet=false;
						 }
					}catch(JSONException e){
						mbIsGet=false;
						e.printStackTrace();
					} 
				}else if(msg.what==4){
					// Each tick shows the count in grey and then decrements it. Starting from 120,
					// the button shows 120 down to 1. When the count reaches 0, the plain text and
					// green colour come back and mbIsGet is cleared instead of another tick being
					// scheduled.
					mGetCode.setText("获取验证码"+Integer.toString(mTimeCount));
					mGetCode.setTextColor(Color.rgb(100, 100, 100));
					mTimeCount--;
					if(mTimeCount==0)
					{
						mbIsGet=false;
						mGetCode.setText("获取验证码");
						mGetCode.setTextColor(Color.rgb(5, 179, 38));
					}
					else {
					     Message message=mHandler.obtainMessage(4);	
						 mHandler.sendMessageDelayed(message, 1000);
					}
				}
				
			}
	};
	
	/**
	 * Builds the signed envelope with devicesn and the stored number and posts it under what-code
	 * 3. A new MyHttpPost is created for each check, so mHandler reads the reply through the
	 * current mPost.
	 */
	private void postCheckPhoneNum()
	{
		String id=MySession.getTimeStamp();
		MySession.getSign(id);
		JSONObject postjson=new JSONObject();
		JSONObject postjson2=new JSONObject();
		try {
			postjson2.put("devicesn", MySession.getInstance().devicesn);
			postjson2.put("mobile", mPhonenum);
			postjson.put("data", postjson2);
			postjson.put("id", id);
			postjson.put("caller", "UserAndroid");
			postjson.put("sign", MySession.getSign(id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 mPost=new MyHttpPost();
		 mPost.postData("/user/checkMobile", postjson, mHandler, 3);
	}
}
