/*
 * Collects a phone number and password, validates the number and posts a signed login request. On
 * success it copies the returned profile into the MySession instance and finishes with RESULT_OK
 * and a "login" flag in the extras. The reply comes back through mHandler with code 1, which also
 * dismisses the progress dialog shown while the request runs. Registration is a two-step chain of
 * activities started for result: the first returns a phone number and the second a password, after
 * which the activity logs in with that pair. Leaving by the back key or the return button also
 * finishes with RESULT_OK, but with "login" set to false.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.MyUtil;
import com.raldevia.sevencar.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Request codes for the activities started here; onActivityResult compares against the literal
	 * values 1 and 2, which equal REQ_REGISTER1 and REQ_REGISTER2.
	 */
	final static public int REQ_LOGINEXCEPTION = 3;
	final static public int REQ_REGISTER1 = 1;
	final static public int REQ_REGISTER2 = 2;
	private Intent intent;
	/**
	 * Non-null and showing while a login request is outstanding; the login button ignores taps in
	 * that state.
	 */
	ProgressDialog mProgressDialog = null;

	private RelativeLayout mReturnBt;// 返回按钮
	private EditText mUsernameEdit;// 用户名输入框
	private EditText mPasswordEdit;// 密码输入框
	private Button mLoginBt;// 登录按钮
	private Button mRegisterBt;// 注册按钮
	private TextView mForgetTv;
	private MyHttpPost mPost;
	/**
	 * Carry the registration phone number from step one to step two, and the password of the
	 * latest login attempt.
	 */
	private String mPhoneNum, mPassword;

	/**
	 * Dismisses the dialog for any message before checking the code. "200000" means success,
	 * "400008" opens ActivityLoginException, and any other code shows the server's message text.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (msg.what == 1) {
				String strResponse=mPost.getResponse();

				try {
					JSONObject obj = new JSONObject(strResponse);
					if (obj.getString("code").equals("200000")) {
						Toast.makeText(LoginActivity.this.getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
						JSONObject objdata = (JSONObject) obj.get("data");
						
						MySession session = MySession.getInstance();
						session.usersn = objdata.getString("usersn");
						session.username = objdata.getString("username");
						session.mobile = objdata.getString("mobile");
						session.gender = objdata.getString("gender");
						session.filledOrders = objdata.getInt("filledOrders");
						session.unfilledOrders = objdata.getInt("unFilledOrders");
						session.integral = objdata.getDouble("integral");
						session.collects = objdata.getInt("collects");
						session.money = objdata.getDouble("balance");
						session.password = mPasswordEdit.getText().toString();
						session.mHeadImgUrl=objdata.getString("avatarUrl");
						session.myuserid=objdata.getInt("id");
						
						// Marks the session as logged in and persists the credentials through
						// setUsernamePassword before reporting success to the caller.
						MySession.getInstance().setIsLogin(true);
						MySession.getInstance().usersn = session.usersn;
						MySession.getInstance().mobile = session.mobile;
						MySession.getInstance().password = mPassword;
						MySession.getInstance().myuserid =session.myuserid;
						MySession.getInstance().setUsernamePassword(getApplicationContext());
						
						// The result intent is the one this activity was started with, now
						// carrying login=true for the caller's onActivityResult.
						Bundle bundle =new Bundle();
						bundle.putBoolean("login", true);
						intent.putExtras(bundle);
						
						setResult(RESULT_OK,intent);
						finish();
					}else if(obj.getString("code").equals("400008")){
						Intent intent =new Intent(LoginActivity.this, ActivityLoginException.class);
						startActivityForResult(intent,REQ_LOGINEXCEPTION);
					} else {
						Toast.makeText(LoginActivity.this.getApplicationContext(), "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Logging in with a number other than the session's stored mobile first logs the previous user
	 * out. The envelope matches the other requests: a timestamp id, a fixed caller and a signature
	 * over the id, with device serial, credentials and a fixed "yanzheng" value of "1" inside
	 * data.
	 */
	private void postLogin(String username, String password) {

		if (!username.equals(MySession.getInstance().mobile)) {
			MySession.getInstance().exitLogin(getApplicationContext());
		}
		JSONObject data = new JSONObject();
		JSONObject post = new JSONObject();
		String id = MySession.getTimeStamp();

		try {
			data.put("devicesn", MySession.getInstance().devicesn);
			data.put("mobile", username);
			data.put("password", password);
			data.put("yanzheng", "1");

			post.put("id", id);
			post.put("caller", "UserAndroid");
			post.put("sign", MySession.getSign(id));
			post.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A fresh post object per attempt; the handler reads the response from whichever mPost was
		// created last.
		mPost = new MyHttpPost();
		mPost.postData("/user/login", post, mHandler, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		intent =getIntent();
		mUsernameEdit = (EditText) findViewById(R.id.login_phonenum_edit);
		mPasswordEdit = (EditText) findViewById(R.id.login_password_edit);

		mLoginBt = (Button) findViewById(R.id.login_bt);
		mRegisterBt = (Button) findViewById(R.id.homepage_member_entrance_bt2);
		mReturnBt = (RelativeLayout) findViewById(R.id.return_bt);
	

		mReturnBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK,intent);
				Bundle bundle =new Bundle();
				bundle.putBoolean("login", false);
				intent.putExtras(bundle);
				finish();
			}
		});

		mLoginBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks a second submission while the dialog from an earlier attempt is still
				// showing.
				if (mProgressDialog == null || !mProgressDialog.isShowing()) {
					String username = mUsernameEdit.getText().toString();
					String password = mPasswordEdit.getText().toString();
					mPassword = password;
					if (username == null || password == null) {
						Toast.makeText(LoginActivity.this.getApplicationContext(), "请输入用户名和密码", Toast.LENGTH_SHORT).show();
					} else {
						// Only a number accepted by MyUtil.isMobileNum reaches postLogin; the
						// dialog shown afterwards is dismissed by the handler when the reply
						// arrives.
						if (!MyUtil.isMobileNum(username)) {
							Toast.makeText(LoginActivity.this.getApplicationContext(), "手机号不正确", Toast.LENGTH_SHORT).show();
						} else {
							postLogin(username, password);

							mProgressDialog = new ProgressDialog(LoginActivity.this);
							mProgressDialog.show();
						}

					}

				}

			}
		});

		// Starts registration step one; the requestCode 1 branch of onActivityResult handles its
		// result.
		mRegisterBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivityForResult(intent, REQ_REGISTER1);

			}
		});
		
		mForgetTv = (TextView) findViewById(R.id.forget_pas_tv);
		mForgetTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(LoginActivity.this,ActivityForgetPassword.class);
				startActivity(it);
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				if (data != null) {
					Intent it = new Intent(LoginActivity.this, RegisterActivity2.class);
					Bundle bd = data.getExtras();
					mPhoneNum = bd.getString("phonenum");
					it.putExtras(bd);
					LoginActivity.this.startActivityForResult(it, REQ_REGISTER2);
				}
			} else if (requestCode == 2) {
				if (data != null) {
					Intent it = new Intent(LoginActivity.this, RegisterActivity2.class);
					Bundle bd = data.getExtras();
					mPassword = bd.getString("password");
					postLogin(mPhoneNum, mPassword);
					mProgressDialog = new ProgressDialog(LoginActivity.this);
					mProgressDialog.show();
				}
			}

		}
	}

	/**
	 * Consumes the back key and finishes like the return button, so the caller receives RESULT_OK
	 * with login=false; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK,intent);
			Bundle bundle =new Bundle();
			bundle.putBoolean("login", false);
			intent.putExtras(bundle);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);

		}

		return ret;
	}
}
