/*
 * Lets the user change their display name: the field is prefilled from the session, and a
 * non-empty entry is posted to /user/modifyUsername with the session usersn. A success response
 * stores the name in the session and returns it to the caller. Only code 200000 finishes the
 * activity, and only a parse error shows the failure toast.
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

public class ActivityRename extends Activity {
	private EditText mEdit;
	private Button mBt;
	private RelativeLayout mReturnIv;
	private String mName;
	private MyHttpPost mPost = new MyHttpPost();
	/**
	 * what 1 matches the code that postRename passes to postData; mName is read here, so it must
	 * still hold the submitted text.
	 */
	Handler mHandle = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				JSONObject obj;
				try {
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						MySession.getInstance().setUsername(ActivityRename.this, mName);
						Toast.makeText(getApplicationContext(), "修改姓名成功", Toast.LENGTH_SHORT).show();
						Intent it = getIntent();
						it.putExtra("name", mName);
						// The launching intent is reused as the result, with the new name in its
						// name extra.
						setResult(RESULT_OK, it);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "修改姓名失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};
	private void postRename(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("username", mName);
			json.put("data",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/user/modifyUsername", json, mHandle, 1);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rename);
		mEdit = (EditText)findViewById(R.id.rename_edt);
		mBt = (Button)findViewById(R.id.button1);
		mEdit.setText(MySession.getInstance().username);
		mReturnIv = (RelativeLayout)findViewById(R.id.return_bt);
		mReturnIv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The back control finishes with result code 1 and no data, a code that differs
				// from both RESULT_OK and RESULT_CANCELED.
				setResult(1, null);
				finish();
			}
			
		});
		mBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				mName = mEdit.getText().toString();
				// Empty input sends nothing; text made only of whitespace is still sent.
				if(mName.length()>0){
					postRename();
				}
			}
			
		});
	}
	
}
