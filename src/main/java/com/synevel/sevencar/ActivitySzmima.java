/*
 * Runs a screen that sets a six-digit payment password through three server calls that all report
 * back to one Handler. onCreate hides the digit entry and asks the server about the existing
 * payment password; the what==1 reply shows either a login-password form or a six-digit form for
 * the old payment password. A verification call (what==2) then switches the screen to collecting
 * the new password twice. The two entries are compared, and a reset call (what==3) closes the
 * screen on success. The text watcher and the handler share yijiaoyan and mima_str1/mima_str2, and
 * the handler reads each reply from mPost.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySzmima extends Activity {
	private RelativeLayout mReturnBt;// 返回事件
	private Button button2; // 6位密码隐藏文本框 box下边的按键
	private TextView textView2; // 提示文本，与 box上边的文本显示
	private TextView textView_forget; // 忘记密码 文本显示
	private LinearLayout r_mimaxukuang; // 密码输入框
	private EditText editText_open; // 密码输入框

	private EditText editpwd_1; // 数字框1
	private EditText editpwd_2; // 数字框2
	private EditText editpwd_3; // 数字框3
	private EditText editpwd_4; // 数字框4
	private EditText editpwd_5; // 数字框5
	private EditText editpwd_6; // 数字框6
	/**
	 * False while the six-digit field holds an old password to verify; set true only by a
	 * successful what==2 reply. Once true, the same field collects the new password instead.
	 */
	private Boolean yijiaoyan = false; // 是否已经校验过密码
	/**
	 * Stay null until a successful verification sets both to "". The watcher only calls
	 * mima_str1.equals after that, because it needs yijiaoyan to be true.
	 */
	private String mima_str1, mima_str2;

	private EditText mEt; // 输入框
	private Button mOkBt; // 确定按钮

	private ProgressDialog mProgressDialog = null;
	/**
	 * Shared by all three requests; the handler reads the last reply through getResponse() after
	 * dismissing the dialog.
	 */
	private MyHttpPost mPost = new MyHttpPost();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_szmima);
		mReturnBt = (RelativeLayout) findViewById(R.id.return_bt);
		button2 = (Button) findViewById(R.id.button2);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView_forget = (TextView) findViewById(R.id.textView_forget);
		r_mimaxukuang = (LinearLayout) findViewById(R.id.r_mimaxukuang);
		editText_open = (EditText) findViewById(R.id.editText_open);

		editpwd_1 = (EditText) findViewById(R.id.editpwd_1);
		editpwd_2 = (EditText) findViewById(R.id.editpwd_2);
		editpwd_3 = (EditText) findViewById(R.id.editpwd_3);
		editpwd_4 = (EditText) findViewById(R.id.editpwd_4);
		editpwd_5 = (EditText) findViewById(R.id.editpwd_5);
		editpwd_6 = (EditText) findViewById(R.id.editpwd_6);
		// The six boxes are display-only and never take input. Typing goes into the hidden
		// editText_open, whose text the watcher below copies into them one character per box.
		r_mimaxukuang.setVisibility(View.GONE);
		editText_open.setVisibility(View.GONE);
		editpwd_1.setFocusable(false);
		editpwd_1.setClickable(false);
		editpwd_1.setEnabled(false);
		editpwd_2.setFocusable(false);
		editpwd_2.setClickable(false);
		editpwd_2.setEnabled(false);
		editpwd_3.setFocusable(false);
		editpwd_3.setClickable(false);
		editpwd_3.setEnabled(false);
		editpwd_4.setFocusable(false);
		editpwd_4.setClickable(false);
		editpwd_4.setEnabled(false);
		editpwd_5.setFocusable(false);
		editpwd_5.setClickable(false);
		editpwd_5.setEnabled(false);
		editpwd_6.setFocusable(false);
		editpwd_6.setClickable(false);
		editpwd_6.setEnabled(false);
		button2.setVisibility(View.GONE);
		// Drives the whole six-digit flow. Each change re-renders the boxes, and reaching exactly
		// six characters triggers verification or the new-password steps.
		editText_open.addTextChangedListener(new TextWatcher() {
			/**
			 * 编辑框文本改变之前
			 **/
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			/**
			 * 编辑框文本正在改变
			 **/
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
									  int count) {
				if (cs.length() > 0) {
					int len = cs.length();
					String mycs = cs.toString();
					// Copies one character per box for the first six positions. Any characters
					// beyond the sixth are not shown.
					for (int i = 0; i < len; i++) {
						String detailString = mycs.substring(i, i + 1);
						if (i == 0) {
							editpwd_1.setText(detailString);
						} else if (i == 1) {
							editpwd_2.setText(detailString);
						} else if (i == 2) {
							editpwd_3.setText(detailString);
						} else if (i == 3) {
							editpwd_4.setText(detailString);
						} else if (i == 4) {
							editpwd_5.setText(detailString);
						} else if (i == 5) {
							editpwd_6.setText(detailString);
						}
					}
					// Blanks every box past the current length so deletions show. For example,
					// "123" fills boxes 1–3, and this loop clears boxes 4–6.
					for (int j = 0; j < 6; j++) {
						if (j >= len) {
							if (j == 0) {
								editpwd_1.setText("");
							} else if (j == 1) {
								editpwd_2.setText("");
							} else if (j == 2) {
								editpwd_3.setText("");
							} else if (j == 3) {
								editpwd_4.setText("");
							} else if (j == 4) {
								editpwd_5.setText("");
							} else if (j == 5) {
								editpwd_6.setText("");
							}
						}
					}
					// 提交
					if (len == 6) {
						// 进行第一次验证密码 ---需要校验密码，输入旧密码
						if (yijiaoyan == false) {
							// Verification step: the old payment password is sent with "b" as the
							// second argument. The field keeps its six characters until the reply
							// arrives.
							clearall(); // 先清空环型框
							postJiaoyanOldmima(mycs,"b");
						}
						// 保存两次密码
						else {
							// 记录密码 第1次调用的时候
							if (mima_str1.equals("")) {
								// First entry of the new password. Calling setText("") re-enters
								// this watcher with empty text, which runs clearall again.
								mima_str1 = mycs;
								clearall(); // 先清空环型框
								editText_open.setText("");
								textView2
										.setText("请再一次输入新密码");
							}
							// 记录密码	第2次调用的时候
							else {
								mima_str2 = mycs; // 2次密码放到一起

								// 2次输入的密码是否一致。
								if (mima_str2.equals(mima_str1)) {
									// Both entries match. The strings are cleared inside
									// postResetMima before the request goes out.
									clearall(); // 先清空环型框
									editText_open.setText("");
									// 进行设置密码的请求
									editText_open.clearFocus();
									postResetMima(mima_str2);
								}
								// 密码不一致， 重新填写信息。
								else {
									// On a mismatch, both stored entries reset, so the next six
									// characters count as a new first entry.
									clearall(); // 先清空环型框
									editText_open.setText("");
									mima_str2 = "";
									mima_str1 = "";
									textView2
											.setText("密码不一致,请重新输入新密码");
								}
							}
						}

					}
				} else {
					// Empty text only clears the boxes. Nothing is submitted and the stored
					// entries are kept.
					clearall(); // 先清空环型框
				}
			}

			/**
			 * 编辑框文本改变之后
			 **/
			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		mReturnBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mEt = (EditText) findViewById(R.id.editText1);
		mOkBt = (Button) findViewById(R.id.button1);

		mOkBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = mEt.getText().toString();
				// getText().toString() does not return null here, so in practice only an empty
				// string triggers the toast.
				if (str == null || str.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请输入正确的登录密码",
							Toast.LENGTH_SHORT).show();
				} else {
					// The login password goes through the same verification request as the old
					// payment password, tagged "a" instead of "b".
					postJiaoyanOldmima(str,"a");
				}
			}
		});
		// One listener serves both views and tells them apart by view id.
		MyBtnOnclick myclick = new MyBtnOnclick();
		button2.setOnClickListener(myclick);
		textView_forget.setOnClickListener(myclick);

		//----检测是否设置了支付密码 ---------
		postshifouPay("");
	}

	// 清空输入框
	private void clearall() {
		editpwd_1.setText("");
		editpwd_2.setText("");
		editpwd_3.setText("");
		editpwd_4.setText("");
		editpwd_5.setText("");
		editpwd_6.setText("");
	}

	private class MyBtnOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			int mBtnid = v.getId();
			switch (mBtnid) {
				// 进行6位密码的框
				case R.id.button2:
					// Only hides the login-password form; it does not reveal the digit entry.
					mEt.setVisibility(View.GONE);
					mOkBt.setVisibility(View.GONE);
					break;
				case R.id.textView_forget:
					// Switches to the login-password form and resets the flag, so a later
					// six-digit entry would be sent for verification again.
					yijiaoyan = false;
					textView2
							.setText("请输入系统登录密码,以验证身份");
					mEt.setVisibility(View.VISIBLE);
					mOkBt.setVisibility(View.VISIBLE);
					r_mimaxukuang.setVisibility(View.GONE);
					editText_open.setVisibility(View.GONE);
					textView_forget.setVisibility(View.GONE);
					break;
			}
		}
	}

	/* ---------------------- 访问网络信息 ------------------------- */
	private void postResetMima(String password) {
		// Each request creates a new dialog into the same field, and the handler dismisses
		// whichever dialog was created last.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("正在处理");
		mProgressDialog.setMessage("正在处理");
		mProgressDialog.show();

		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().usersn);
			data.put("newPassword", password);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Clears the stored entries before the reply arrives, so a failed reset starts the next
		// pair of entries from scratch.
		mima_str1 ="";
		mima_str2 ="";
		// The last argument is the message code that the handler branches on: 3 means the reset
		// reply.
		mPost.postData("/user/resetPaypassword", json, mHandler, 3);
	}
	//--------- 校验原来的密码 -------------
	private void postJiaoyanOldmima(String password,String fangshi) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("正在处理");
		mProgressDialog.setMessage("正在处理");
		mProgressDialog.show();
	
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().usersn);
			// The form tag ("a" or "b") is sent under the "mobile" key; the same endpoint serves
			// both forms.
			data.put("mobile", fangshi);
			data.put("password", password);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mPost.postData("/user/jiaoyanoldpwd", json, mHandler, 2);
	}
	//-------检测是否设置了支付密码------	
	private void postshifouPay(String yjStr) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("正在处理");
		mProgressDialog.setMessage("正在处理");
		mProgressDialog.show();
	
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().usersn);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sends only the envelope and the device serial. The reply comes back as message 1.
		mPost.postData("/user/getShifousetPaypwd", json, mHandler, 1);
	}
	/**
	 * Runs on the main thread and dispatches on msg.what: 1 is the initial check, 2 is
	 * verification, and 3 is the reset. Each branch first dismisses the dialog, then parses
	 * mPost's reply.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {//----设置支付密码
				mProgressDialog.dismiss();
				try {
					// On success the screen closes; any other code shows the raw reply JSON as a
					// toast and the screen stays open.
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {

						Toast.makeText(getApplicationContext(),
								"设置支付密码成功", Toast.LENGTH_SHORT).show();
						editText_open.clearFocus();
						finish();

					} else {
						Toast.makeText(getApplicationContext(),
								obj.toString(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 2){//----校验原密码
				mProgressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						
						// Verification passed, so the screen moves to the new-password step. The
						// form swap and the reset state put the watcher on its mima_str1 branch.
						mEt.setVisibility(View.GONE);
						mOkBt.setVisibility(View.GONE);
						r_mimaxukuang.setVisibility(View.VISIBLE);
						editText_open.setVisibility(View.VISIBLE);
						editText_open.setText("");
						clearall(); // 先清空环型框
						button2.setVisibility(View.GONE);
						textView_forget.setVisibility(View.GONE);
						textView2
								.setText("请输入新的支付密码");
						mima_str1 = "";
						mima_str2 = "";
						// From here on, six characters typed into editText_open count as a new
						// password, not an old one.
						yijiaoyan = true;
						editText_open.clearFocus();
						editText_open.requestFocus();

						// Waits 200 ms before requesting the soft keyboard for the refocused
						// field. The task cancels its own timer after one run.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							public void run() {
								InputMethodManager inputManager = (InputMethodManager) editText_open
										.getContext().getSystemService(
												INPUT_METHOD_SERVICE);
								inputManager.showSoftInput(editText_open, 0);
								timer.cancel();
							}

						}, 200);
						
					} else {
						Toast.makeText(getApplicationContext(),
								"密码校验失败", Toast.LENGTH_SHORT)
								.show();
						// Clears whichever form was used: the login-password field if it is
						// showing, otherwise the six-digit field. Clearing the six-digit field
						// empties the boxes through the watcher.
						if(mEt.getVisibility() == View.VISIBLE){
							mEt.setText("");
						}else{
							editText_open.setText("");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 1){
				mProgressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						//------获取密码长度值------
						String mlengthString = obj.getString("data");
						// The "data" value is parsed as an integer. Below 10 shows the
						// login-password form; 10 or more shows the six-digit form for the old
						// payment password along with the "forget" link. If the code is not
						// "200000", neither form is shown.
						if(Integer.valueOf(mlengthString).intValue()<10){
							yijiaoyan = false;
							textView2
									.setText("请输入系统登录密码,以验证身份");
							mEt.setVisibility(View.VISIBLE);
							mOkBt.setVisibility(View.VISIBLE);
							textView_forget.setVisibility(View.GONE);
						}else{
							// yijiaoyan stays false here, so the first six digits typed are sent
							// for verification as the old payment password.
							yijiaoyan = false;
							textView2
									.setText("请输入旧的支付密码,以验证身份");
							mEt.setVisibility(View.GONE);
							mOkBt.setVisibility(View.GONE);
							r_mimaxukuang.setVisibility(View.VISIBLE);
							editText_open.setVisibility(View.VISIBLE);
							editText_open.requestFocus();
							button2.setVisibility(View.GONE);
							textView_forget.setVisibility(View.VISIBLE);
							final Timer timer = new Timer();
							timer.schedule(new TimerTask() {

								public void run() {
									InputMethodManager inputManager = (InputMethodManager) editText_open
											.getContext().getSystemService(
													INPUT_METHOD_SERVICE);
									inputManager.showSoftInput(editText_open, 0);
									timer.cancel();
								}

							}, 200);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
