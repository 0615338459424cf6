/*
 * Shows the user's points total from the session and lists the points change records fetched from
 * the server. onCreate binds the views and calls postGetJfRecord, whose reply reaches mHandle as
 * code 1. The handler turns each record into one inflated row in mJfContainer. A single MyOnclick
 * instance serves both the return view and the rule image, dispatching on view id.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyjifeng extends Activity {

	private RelativeLayout mReturnIv;
	private TextView mJfValueTv;
	private ImageView mRuleIv;
	private LinearLayout mJfContainer;
	private LayoutInflater mInflater;
	
	private MyHttpPost mPost = new MyHttpPost();
	/**
	 * Shared by the return and rule views; onClick tells them apart by id.
	 */
	MyOnclick onclick = new MyOnclick();
	DecimalFormat doubleFormat = new DecimalFormat("0.00"); 
	
	Handler mHandle = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				JSONObject obj;
				try {
					obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONObject objdata = obj.getJSONObject("data");
						JSONArray tempobj = objdata.getJSONArray("lists");
						// Bounded by the array's own length, so every listed record gets a row.
						int count = tempobj.length();
						for (int i = 0; i < count; ++i) {
							JSONObject tobj = tempobj.getJSONObject(i);
							double jf = tobj.getDouble("integral");
							String str = tobj.getString("remark");
							String type = "+";
							// Only type ADD shows a plus sign; any other type shows minus, e.g. 3
							// becomes "-3.00" through doubleFormat.
							if(!tobj.getString("type").equals("ADD")){
								type = "-";
							}
							View v = mInflater.inflate(R.layout.myjifeng_item, null);
							((TextView)v.findViewById(R.id.jf_item_name)).setText(str);
							((TextView)v.findViewById(R.id.jf_item_value)).setText(type + doubleFormat.format(jf));
							// The final row hides its rl_line divider so the list does not end
							// with a separator.
							if (i == count - 1)
								v.findViewById(R.id.rl_line).setVisibility(View.GONE);
							mJfContainer.addView(v);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
	};
	
	private void postGetJfRecord() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();

		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Code 1 matches the branch that mHandle handles. A JSONException while building the body
		// is only printed, and the request is still sent.
		mPost.postData("/user/integralLog", json, mHandle, 1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_jifeng);

		mReturnIv = (RelativeLayout) findViewById(R.id.return_rl);
		mReturnIv.setOnClickListener(onclick);
		mRuleIv = (ImageView) findViewById(R.id.myjifeng_rule);
		mRuleIv.setOnClickListener(onclick);
		mJfValueTv = (TextView) findViewById(R.id.jf_value_tv);
		// Double.toString renders e.g. 120 as "120.0", unlike the two-decimal format used in the
		// rows.
		mJfValueTv.setText(Double.toString(MySession.getInstance().integral) + " 分");
		mJfContainer = (LinearLayout) findViewById(R.id.jifeng_container);
		// Assigned before the request below so the handler can inflate rows when the reply
		// arrives.
		mInflater = LayoutInflater.from(this);
		
		postGetJfRecord();
	}


	class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();
			if (id == R.id.return_rl) {
				finish();
			} else if (id == R.id.myjifeng_rule) {
				// The rule page opens in ActivityWebview with the name extra set to "rule".
				Intent it = new Intent(ActivityMyjifeng.this, ActivityWebview.class);
				Bundle bd = new Bundle();
				bd.putString("name", "rule");
				it.putExtras(bd);
				startActivity(it);
			}
		}
	}
}
