/*
 * Lets the user edit a note name and a phone number for another user, starting from values passed
 * in the launching intent. Two text watchers compare both fields with the last saved values and
 * mark the button with tag 1 when nothing differs, which blocks submission. A submit builds the
 * signed envelope and posts it to "/huhuanmessage/postnicheng", and the reply comes back to
 * mHandle as message 1. On code "200000" the new values become the baseline and are returned with
 * RESULT_OK, while the back control returns result code 1 with no data.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBeizhu extends Activity {
	private String mName;
	private Button mBt;
	private EditText mEdit;
	private RelativeLayout mReturnIv;
	private EditText rename_dianhua;
	
	/**
	 * One poster serves the screen; mHandle reads its getResponse after message 1 arrives.
	 */
	private MyHttpPost mPost = new MyHttpPost();
	String d_username = "";
	int d_userid =0; 
	String d_dianhua="";
	/**
	 * Together with d_dianhua, this is the baseline the watchers compare against; both are
	 * refreshed after a successful save.
	 */
	String d_beizhu = "";
	String d_usertype="";
	
	/**
	 * The envelope's id and sign come from one timestamp. In data the note text goes under
	 * "tousername" and the phone field text under "username".
	 */
	private void postRename()
	{
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			
			data.put("usersn", MySession.getInstance().usersn);
			data.put("usertype", MyConfig.APPTYPE);
			data.put("fromuserid", MySession.getInstance().myuserid);
			data.put("tousertype", d_usertype);
			data.put("touserid", d_userid);
			data.put("tousername", mEdit.getText().toString());
			data.put("username", rename_dianhua.getText().toString());
			json.put("data", data);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		mPost.postData("/huhuanmessage/postnicheng", json, mHandle,	1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_szbeizhu);
		
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		d_username = bd.getString("d_username");
		d_userid = bd.getInt("d_userid");
		d_dianhua = bd.getString("d_dianhua");
		d_usertype = bd.getString("d_usertype");
		d_beizhu = bd.getString("d_beizhu");
		
		mEdit = (EditText)this.findViewById(R.id.rename_edt);
		mBt = (Button)this.findViewById(R.id.button1);
		rename_dianhua = (EditText)this.findViewById(R.id.rename_dianhua);
		
		// An empty saved note shows the user name instead, e.g. d_beizhu "" and d_username "abc"
		// put "abc" in the field.
		if(d_beizhu.equals("")){mEdit.setText(d_username);}else{mEdit.setText(d_beizhu);}
		rename_dianhua.setText(d_dianhua);
		
		
		mReturnIv = (RelativeLayout) this.findViewById(R.id.mmhh_return_bt);
		mReturnIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Result code 1 differs from RESULT_OK (-1), so the caller can tell a plain back
				// press from a save.
				setResult(1,null);
				finish();
			}
		});
		// tag为1表示内容未改动，不提交
		mBt.setTag(0);
		mBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// setTag stores a boxed Integer, so its string form is parsed back to compare with
				// 1.
				int sture = Integer.valueOf(arg0.getTag().toString());
				if(sture != 1){
					mName = mEdit.getText().toString();
					if(mName != null){
						postRename();
					}
				}
			}
		});
		// Both fields must match their baselines to block submission, e.g. with baselines "a" and
		// "1", typing "ab" sets tag 0 and deleting back to "a" sets tag 1 again.
		mEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				String temp = cs.toString();
				String tempdh = rename_dianhua.getText().toString(); 
				if(temp.equals(d_beizhu) && tempdh.equals(d_dianhua))
				{
					mBt.setPressed(true);
					mBt.setTag(1);
				}else
				{
					mBt.setPressed(false);
					mBt.setTag(0);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		rename_dianhua.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				String tempdh = cs.toString();
				// Reads the note field's current text so an edit in either field updates the same
				// flag.
				String temp = mEdit.getText().toString(); 
				if(temp.equals(d_beizhu) && tempdh.equals(d_dianhua))
				{
					mBt.setPressed(true);
					mBt.setTag(1);
				}else
				{
					mBt.setPressed(false);
					mBt.setTag(0);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
	}
	
	Handler mHandle = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only message 1 from postRename is handled; any code other than "200000" leaves the
			// screen open with no feedback.
			if (msg.what == 1) {
				try {
					JSONObject obj;
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000"))
					{
						d_beizhu = mEdit.getText().toString();
						d_dianhua = rename_dianhua.getText().toString();
						// The launching intent is reused, so the original extras go back together
						// with the updated note and phone.
						Intent it = getIntent();
						it.putExtra("d_beizhu", d_beizhu);
						it.putExtra("d_dianhua", d_dianhua);
						setResult(RESULT_OK,it);
						finish();
					}
				} catch (JSONException e) {
					// A reply that is not JSON or has no "code" key only prints the stack trace.
					e.printStackTrace();
				}
			}
		};
	};
}
