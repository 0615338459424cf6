/*
 * Runs the second registration step: it collects a username, the password twice and a gender for
 * the phone number passed in the launching intent, checks them locally and posts them to
 * /user/register. On a success code, mHandler stores the returned usersn, the mobile and the
 * password in the MySession singleton, persists them, and finishes with RESULT_OK carrying the
 * password. Otherwise it shows the server message, or a failure toast when the reply cannot be
 * parsed.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends Activity {

	private	String phonenum;
	private String username;
	/**
	 * Sent as gender; stays "1" until the radio group reports a change.
	 */
	private String mGender = "1";
	private String passwordStr;
	ProgressDialog mProgressDialog = null;
	private RelativeLayout mReturn;
	private	Button	mOkbt;
	private 	EditText	mUsernameEdit;
	private 	EditText	mPasswordEdit1;
	private 	EditText	mPasswordEdit2;
	private 	RadioGroup	mGroup;
	private		RadioButton	mManRadio;
	private		RadioButton	mWomanRadio;
	private MyHttpPost mPost;
	
	/**
	 * what 1 is the code passed to postData with the register request.
	 */
	Handler mHandler = new Handler(){
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1){
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (((String)obj.get("code")).equals("200000")){
						// On success, "data" is read as a string and stored as the new user's
						// usersn.
						MySession.getInstance().usersn = ((String)obj.get("data"));
						MySession.getInstance().mobile = phonenum;
						MySession.getInstance().password = passwordStr;
						// Persisted only after usersn, mobile and password are all set on the
						// session.
						MySession.getInstance().setUsernamePassword(RegisterActivity2.this.getApplicationContext());
						Toast.makeText(RegisterActivity2.this.getApplicationContext(), "注册成功,正在登陆", Toast.LENGTH_SHORT).show();
						Intent it = new Intent(RegisterActivity2.this, LoginActivity.class);
						Bundle bd = new Bundle();
						// Only the password is put in the result extras; the phone number is not.
						bd.putString("password", passwordStr);
						it.putExtras(bd);
						setResult(RESULT_OK, it);
						RegisterActivity2.this.finish();
					}else{
						// On a non-success code the server's "message" text is shown as is.
						Toast.makeText(RegisterActivity2.this.getApplicationContext(),
								(String)obj.get("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Reached when the reply is not valid JSON or lacks a read key.
					e.printStackTrace();
					Toast.makeText(RegisterActivity2.this.getApplicationContext(),
							"注册失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		
		Intent intent = this.getIntent(); 
		Bundle bundle = intent.getExtras();
		
		// onCreate expects extras holding "phonenum"; getString gives null if the key is absent.
		phonenum = bundle.getString("phonenum");
		
		mReturn = (RelativeLayout)findViewById(R.id.reg2_return_rl);
		mReturn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				RegisterActivity2.this.finish();
			}
		});
		
		mUsernameEdit = (EditText)findViewById(R.id.register2_username_edit);
		mPasswordEdit1 = (EditText)findViewById(R.id.register2_password_edit1);
		mPasswordEdit2 = (EditText)findViewById(R.id.register2_password_edit2);
		mGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		mManRadio = (RadioButton)findViewById(R.id.man_radio);
		mWomanRadio = (RadioButton)findViewById(R.id.women_radio);
		mGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// The checked id is read from the group; any button other than the man radio maps
				// to "0".
				if(arg0.getCheckedRadioButtonId() == R.id.man_radio){
					mGender = "1";
				}else{
					mGender = "0";
				}
			}
		});
		
		mOkbt = (Button)findViewById(R.id.register2_ok_bt);
		mOkbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String p1 = mPasswordEdit1.getText().toString();
				String p2 = mPasswordEdit2.getText().toString();
				username = mUsernameEdit.getText().toString();
				// Checks run in order: username, matching passwords, then the password pattern,
				// and only the first failure is reported.
				if (username == null || username.isEmpty()){
					Toast.makeText(RegisterActivity2.this.getApplicationContext(),
							"请输入用户名", Toast.LENGTH_SHORT).show();
				}else if (p1 == null){
					Toast.makeText(RegisterActivity2.this.getApplicationContext(),
							"请输入密码", Toast.LENGTH_SHORT).show();
				}else if (!p1.equals(p2)){
					Toast.makeText(RegisterActivity2.this.getApplicationContext(),
							"两次输入的密码不一样", Toast.LENGTH_SHORT).show();
					// Both password fields are cleared on a mismatch, so the user types both
					// again.
					mPasswordEdit1.setText("");
					mPasswordEdit2.setText("");
				}else{
					// matches() tests the whole string: "abc123" passes, "abc_12" fails on the
					// underscore and "abc12" fails at five characters.
					String regex = "[0-9A-Za-z]{6,12}";
					if (!p1.matches(regex)){
						Toast.makeText(RegisterActivity2.this.getApplicationContext(),
								"密码必须为6-12位的字母，数字，或字母数字组合", Toast.LENGTH_LONG).show();
					}else{
						passwordStr = p1;
						// The timestamp id and the sign built from it go out together in the
						// envelope.
						String id = MySession.getTimeStamp();
				    	MySession.getSign(id);
				    	
						JSONObject postjson = new JSONObject();
						JSONObject postjson2 = new JSONObject();
						try {
							postjson2.put("devicesn",MySession.getInstance().devicesn);								
							postjson2.put("mobile", phonenum);
							postjson2.put("password", p1);
							postjson2.put("username", username);
							postjson2.put("gender", mGender);
							
							postjson.put("data", postjson2);
							postjson.put("id", id);
							postjson.put("caller", "UserAndroid");
							postjson.put("sign", MySession.getSign(id));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A fresh MyHttpPost per submit, so mHandler reads the response of the
						// latest request.
						mPost = new MyHttpPost();
						mPost.postData("/user/register", postjson, mHandler, 1);
					}
				}
				
			}
		});
	}

}
