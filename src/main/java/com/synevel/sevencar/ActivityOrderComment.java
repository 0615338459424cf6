/*
 * Lets the user rate a finished order with a star grade, a good/general/bad verdict and required
 * text, then posts it to /user/order/estimate. The order number, seller name and head picture URL
 * come from the launching intent's extras. Star and radio listeners only update grade and result;
 * the submit button reads the text and calls postMyComment. mHandler handles the reply, and
 * mIsUpLoading blocks a second submit until that reply comes back. On success the screen returns
 * RESULT_OK to its caller and closes.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrderComment extends Activity {

	private RelativeLayout mReturnBt;
	private TextView mOrderNumTv;
	private TextView mSellerNameTv;
	private ImageView[] mStar = new ImageView[5];
	private String mHeadPicUrl;
	private ImageView mHeadPicIv;
	private RadioGroup mGroup;
	private EditText mContentEt;
	private Button mOkBt;
	/**
	 * The verdict defaults to GOOD until another radio option is chosen.
	 */
	private String result = "GOOD";
	/**
	 * Stays 0 if no star is tapped, and is sent as 0 in that case.
	 */
	private int grade = 0;
	
	private String mOrderSn;
	private String mSellerName;
	private String mContent;
	/**
	 * Set when a submit starts and cleared when its reply is handled, so repeated taps post only
	 * once.
	 */
	private boolean mIsUpLoading = false;
	private boolean mIsComment = false;
	private MyHttpPost mPost = new MyHttpPost();
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				try {
					// The flag is cleared before parsing, so a failed or rejected reply still lets
					// the user submit again.
					mIsUpLoading = false;
					JSONObject obj = new JSONObject(mPost.getResponse());
					// Only a success code closes the screen; any other code leaves it open with no
					// message.
					if(obj.getString("code").equals("200000")){
						Toast.makeText(ActivityOrderComment.this, "评论成功", Toast.LENGTH_SHORT).show();
						setResult(Activity.RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					Toast.makeText(ActivityOrderComment.this, "评论失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	/**
	 * Builds the signed envelope, with id and sign from one timestamp, around usersn, ordersn,
	 * grade, result and content; the reply arrives as what 1.
	 */
	private void postMyComment(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("ordersn", mOrderSn);
			data.put("grade", grade);
			data.put("result", result);
			data.put("content", mContent);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/user/order/estimate", json, mHandler, 1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_comment);
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		// All three extras are read without checks, so the caller must launch this screen with an
		// extras bundle.
		mHeadPicUrl = bd.getString("headurl");
		mOrderSn = bd.getString("ordersn");
		mSellerName = bd.getString("name");
		mReturnBt = (RelativeLayout)findViewById(R.id.return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHeadPicIv = (ImageView)findViewById(R.id.headpic);
		mOrderNumTv = (TextView)findViewById(R.id.ordernum);
		mSellerNameTv = (TextView)findViewById(R.id.sellername);
		mGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0) {
					result = "GOOD";
				} else if (checkedId == R.id.radio1) {
					result = "GENERAL";
				} else if (checkedId == R.id.radio2) {
					result = "BAD";
				}
			}
		});
		mContentEt = (EditText)findViewById(R.id.editText1);
		mOkBt = (Button)findViewById(R.id.button1);
		mOkBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mIsUpLoading){
					mContent = mContentEt.getText().toString();
					// Empty text is refused with a prompt and nothing is sent.
					if(mContent == null || mContent.isEmpty()){
						Toast.makeText(ActivityOrderComment.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
					}else{
						mIsUpLoading = true;
						postMyComment();
					}
				}
			}
		});
		mStar[0] = (ImageView)findViewById(R.id.imageView5);
		mStar[1] = (ImageView)findViewById(R.id.imageView6);
		mStar[2] = (ImageView)findViewById(R.id.imageView7);
		mStar[3] = (ImageView)findViewById(R.id.imageView8);
		mStar[4] = (ImageView)findViewById(R.id.imageView9);
		for(int i = 0 ; i < 5 ; i++){
			// Each star's tag holds its index, so one listener shape can work out which star was
			// tapped.
			mStar[i].setTag(i);
			mStar[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = (Integer) (v.getTag());
					// Tapping the third star (tag 2) gives grade 3, lights stars 0 to 2 and greys
					// stars 3 and 4.
					grade = i + 1;
					for(int k = 0 ; k < grade ; k++){
						mStar[k].setImageResource(R.drawable.lstar_good);
					}
					for(int j = grade ; j < 5 ; j++){
						mStar[j].setImageResource(R.drawable.lstar_gray);
					}
				}
			});
		}
		// The picture is loaded only for a URL longer than one character.
		if(mHeadPicUrl != null && mHeadPicUrl.length() > 1){
			Picasso.with(this).load(mHeadPicUrl).into(mHeadPicIv);
		}
		mOrderNumTv.setText("订单号："+mOrderSn);
		mSellerNameTv.setText("店名："+mSellerName);
	}
	
}
