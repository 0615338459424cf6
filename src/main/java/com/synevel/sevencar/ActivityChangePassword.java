/*
 * Collects the old password and the new one twice, checks them on the button tap and posts the old
 * and new values to "/user/modifyPassword". A single listener class serves both the back control
 * and the submit button by switching on the view id. On reply code "200000" the new password is
 * stored through MySession.setPassword and the screen closes; otherwise the server message or a
 * failure text is shown.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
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

public class ActivityChangePassword extends Activity {
	private EditText mOld;
	private EditText mNew1;
	private String mOldStr;
	/**
	 * Taken at tap time and read again in mHandle to store the accepted password, so it must still
	 * hold the submitted value when the reply arrives.
	 */
	private String mNewStr1;
	private String mNewStr2;
	private EditText mNew2;
	private Button mBt;
	private RelativeLayout mReturnIv;
	private String mName;
	
	private MyHttpPost mPost = new MyHttpPost();
	
	/**
	 * One instance is shared by both clickable views and tells them apart in onClick by view id.
	 */
	MyOnclick onclick = new MyOnclick();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		
		
		mOld = (EditText)this.findViewById(R.id.oldpassword_edit);
		
		mNew1 = (EditText)this.findViewById(R.id.newpassword_edit1);
		
		mNew2 = (EditText)this.findViewById(R.id.newpassword_edit2);
		
		mBt = (Button)this.findViewById(R.id.button1);
		mBt.setOnClickListener(onclick);
		
		mReturnIv = (RelativeLayout) this.findViewById(R.id.return_bt);
		mReturnIv.setOnClickListener(onclick);
		mBt.setOnClickListener(onclick);
	}
	
	
	/**
	 * Uses the same signed envelope as the other requests, with data carrying usersn, the old
	 * password as "password" and the new one as "newPassword".
	 */
	private void postChangePassword()
	{
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			
			data.put("usersn", MySession.getInstance().usersn);
			data.put("password", mOldStr);
			data.put("newPassword", mNewStr1);
			
			
			json.put("data", data);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/user/modifyPassword", json, mHandle,	1);
	}
	
	class MyOnclick implements View.OnClickListener
	{

		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();
			if(id == R.id.return_bt)
			{
				finish();
			}else if(id == R.id.button1)
			{
				mOldStr = mOld.getText().toString();
				mNewStr1 = mNew1.getText().toString();
				mNewStr2 = mNew2.getText().toString();
				// Checks run in order: any empty field, then mismatched new entries (which also
				// clears both), then a new password under 6 characters; only the old password
				// skips the length check.
				if(!mOldStr.isEmpty() && !mNewStr1.isEmpty() &&
						!mNewStr2.isEmpty())
				{
					if(mNewStr1.equals(mNewStr2))
					{
						// Counts String characters, e.g. "abc12" is 5 and is rejected while
						// "abc123" is posted.
						if(mNewStr1.length() < 6)
						{
							Toast.makeText(getApplicationContext(), "密码过于简单，不能低于6位", Toast.LENGTH_SHORT).show();
							return;
						}
						postChangePassword();
					}else
					{
						Toast.makeText(getApplicationContext(), "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
						mNew1.setText("");
						mNew2.setText("");
					}
				}else
				{
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	Handler mHandle = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					// On other codes the server "message" is shown with duration 0, the value of
					// Toast.LENGTH_SHORT.
					if (obj.getString("code").equals("200000")) {
						Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT)
								.show();
						// Commits the new password to the "share" preferences and updates
						// MySession.password, so later reads in the process see it.
						MySession.getInstance().setPassword(
								ActivityChangePassword.this, mNewStr1);
						finish();
					} else
						Toast.makeText(getApplicationContext(),
								"" + obj.getString("message"), 0).show();

				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when the reply is not JSON or lacks "code" or "message".
					Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
				}

			}
		};
	};
}
