/*
 * Shows a shop's photo album. The shop id and name come from intent extras, and a signed request
 * for that shop's images is posted. The reply is handled by mHandler, which reads it from mPost
 * rather than from the message. A success reply's data array fills up to nine image views in order
 * through Picasso. A reply without a data array appends a no-album notice to the shop name
 * instead.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySellerPics extends Activity {
	
	private RelativeLayout mReturnBt;	//返回
	private TextView mSellerNameTv;	//商家名称
	/**
	 * Nine slots, bound in onCreate to imageView2 through imageView10; the array length caps how
	 * many album images are shown.
	 */
	private ImageView[] mImgs = new ImageView[9];
	private String mShopName;
	private int mShopId;
	private MyOnclick onclick = new MyOnclick();
	private MyHttpPost mPost = new MyHttpPost();
	
	
	class MyOnclick implements View.OnClickListener {
		public void onClick(View arg0) {
			int id = arg0.getId();
			if(id == R.id.sjxc_return_bt){
				finish();
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		JSONObject obj;
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			try {
				if (what == 1) {
					obj = new JSONObject(mPost.getResponse());
					// Only the code string 200000 counts as success; any other code leaves the
					// views as they are.
					if (obj.getString("code").equals("200000")) {
						int count = 0;
						JSONArray pics;
						try {
							// getJSONArray throws when data is absent or is not an array, and that
							// is the path a shop with no album takes.
							pics = obj.getJSONArray("data");
						} catch (JSONException e) {
							// no album data for this shop
							if (count == 0) {
								// The notice is appended to the stored name, so each such reply
								// adds it again.
								mShopName = mShopName+"\n该商家比较懒，没有上传相册";
								mSellerNameTv.setText(mShopName);
							}
							return;
						}
						// Both bounds apply: with 12 pictures only the first 9 load, and with 4
						// pictures slots 4 to 8 keep their layout image.
						for (int i=0; i<pics.length() && i<mImgs.length; i++) {
							String imgurl = pics.getJSONObject(i).getString("ossUrl");
							// Empty and one-character URLs are skipped, which leaves that slot
							// unchanged.
							if (imgurl != null && imgurl.length() > 1) {
								Picasso.with(ActivitySellerPics.this).load(imgurl).into(mImgs[i]);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(MyConfig.LOGTAG, "解析商家相册json错误");
			}
		}
	};
	
	/**
	 * Builds the request envelope from a timestamp id, a fixed caller name, a signature derived
	 * from that same id, and the shop id nested under data.
	 */
	void getSellerImgs(int shopid) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("shopId", shopid);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The 1 passed here is the message what value that mHandler checks before parsing.
		mPost.postData("/shop/images", json, mHandler, 1);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_pics);
        Intent it = this.getIntent();
        Bundle bd = it.getExtras();
        // getInt gives 0 when the extra is absent, so the request then asks for shop 0.
        mShopId = bd.getInt("shopid");
        mShopName = bd.getString("shopname");
        mReturnBt = (RelativeLayout) findViewById(R.id.sjxc_return_bt);
        mReturnBt.setOnClickListener(onclick);
        mSellerNameTv = (TextView) findViewById(R.id.name);
        mSellerNameTv.setText(mShopName);
        mImgs[0] = (ImageView) findViewById(R.id.imageView2);
        mImgs[1] = (ImageView) findViewById(R.id.imageView3);
        mImgs[2] = (ImageView) findViewById(R.id.imageView4);
        mImgs[3] = (ImageView) findViewById(R.id.imageView5);
        mImgs[4] = (ImageView) findViewById(R.id.imageView6);
        mImgs[5] = (ImageView) findViewById(R.id.imageView7);
        mImgs[6] = (ImageView) findViewById(R.id.imageView8);
        mImgs[7] = (ImageView) findViewById(R.id.imageView9);
        mImgs[8] = (ImageView) findViewById(R.id.imageView10);
        getSellerImgs(mShopId);
    }
}
