/*
 * Sets a new password for the number passed in the phonenum extra. The confirm button requires
 * both fields to be non-empty and equal, and the password to be 6 to 12 ASCII letters or digits.
 * It then posts a signed request to /user/resetPassword under what-code 1. On reply code "200000",
 * mHandler saves the password in the session and closes the screen; any other code or an
 * unparsable reply shows a failure toast.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

public class ActivityGetPassword extends Activity{
	
	private String mpas1,mpas2,mphonenum;
	private EditText met1,met2;
	private Button mbt;
	private RelativeLayout mReturnBt;
	
	MyHttpPost mPost=new MyHttpPost();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_password);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// getExtras returns null when the intent has no extras, so this screen must be started
		// with the phonenum bundle, as ActivityForgetPassword does.
		mphonenum=bundle.getString("phonenum");
		
		mReturnBt=(RelativeLayout)findViewById(R.id.return_btt);
		mReturnBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ActivityGetPassword.this.finish();
			}
		});
		met1=(EditText)findViewById(R.id.editText1);
		met2=(EditText)findViewById(R.id.editText2);
		mbt=(Button)findViewById(R.id.button1);
		mbt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				mpas1=met1.getText().toString();
				mpas2=met2.getText().toString();
				if(mpas1==null||mpas1.isEmpty()==true)
				{
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(mpas2==null||mpas2.isEmpty()==true)
				{
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(mpas1.equals(mpas2)==false){
					Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				}else 
				{
					// matches tests the whole string. For example, abc123 passes, while abc12
					// (five characters) and abc_123 (an underscore) fail.
					String regex="[0-9A-Za-z]{6,12}";
					if(mpas1.matches(regex)==false)
						Toast.makeText(getApplicationContext(), "密码必须为6-12位的字母，数字，或字母数字组合", Toast.LENGTH_LONG).show();
					else {
						//重置密码
						setNewPassword(mphonenum,mpas1);
					}
				}	
			}
		});
	}
	
	Handler mHandler=new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what==1){
				// Message 1 is the only code handled; the reply is read from whichever MyHttpPost
				// mPost currently points to.
				try {
					String response=mPost.getResponse();
					JSONObject json=new JSONObject(response);
					if(json.getString("code").equals("200000"))
					{
						Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
						// mpas1 holds the value read on the last confirm click, and it is saved
						// only after the server accepts it.
						MySession.getInstance().setPassword(getApplicationContext(), mpas1);
						ActivityGetPassword.this.finish();
					}else {
						Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Posts the session's devicesn, mobile and password to /user/login on a new MyHttpPost. The
	 * reply arrives as message 1, the same branch that handles a password reset.
	 */
	void login()
	{
		JSONObject data=new JSONObject();
		JSONObject post=new JSONObject();
		String id =MySession.getTimeStamp();
		try {
			data.put("devicesn", MySession.getInstance().devicesn);
			data.put("mobile", MySession.getInstance().mobile);
			data.put("password", MySession.getInstance().password);
			post.put("id", id);
			post.put("caller", "UserAndroid");
			post.put("sign", MySession.getSign(id));
			post.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost=new MyHttpPost();
		mPost.postData("/user/login", post, mHandler, 1);
	}
	
	/**
	 * Unlike login, this reuses the current mPost. The sign is computed from the same timestamp id
	 * that the envelope carries.
	 */
	void setNewPassword(String phoneNum,String password)
	{
		JSONObject json=new JSONObject();
		JSONObject data=new JSONObject();
		String id =MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().devicesn);
			data.put("mobile", phoneNum);
			data.put("newPassword", password);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/user/resetPassword", json, mHandler, 1);
	}
}
