/*
 * Shows one or more images full-screen in a swipeable pager and closes with a scale animation on
 * an image tap or on Back. The launching Intent picks the source: a shop id whose images are
 * fetched from /shop/images, a string array, or a single url. The shop reply arrives on mHandler
 * as message 1, which fills imgurl and calls notifyDataSetChanged. The adapter reads imgurl on
 * every call, so those pages then appear.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLookImg extends Activity{
	
	PagerAdapter adapter;
	String[] imgurl;
	private ViewPager viewPager;
	private int currentPage = 0;
	int mShopId;
	
	int count = 0;
	boolean mIsNoPic = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_img);
		viewPager = (ViewPager)findViewById(R.id.viewpager1);
		
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		
		// Extras are checked in order: sellerpic with shopid, then bShowSellerPicmulte with
		// myiamgearry, otherwise a single url; the Intent must carry extras or bd is null.
		boolean bShowSellerPic = bd.getBoolean("sellerpic", false);
		if(bShowSellerPic){
			mShopId = bd.getInt("shopid");
			getSellerImgs( mShopId);
		}else{
			boolean bShowSellerPicmulte = bd.getBoolean("bShowSellerPicmulte", false);
			if(bShowSellerPicmulte){
				imgurl = bd.getStringArray("myiamgearry");
			}else{
				imgurl = new String[1];
				imgurl[0] = bd.getString("url");
			}
		}
		
		// 填充ViewPager的数据适配器
		adapter = new PagerAdapter()  {

			@Override
			public int getCount() {
				// Reports zero pages until the shop images arrive, because imgurl stays null in
				// the shop case.
				return imgurl == null ? 0 : imgurl.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView im = new ImageView(ActivityLookImg.this);
				// Entries that are null or only one character long get a blank ImageView but still
				// take up a page.
				if(imgurl[position] != null && imgurl[position].length() >1){
					Picasso.with(ActivityLookImg.this).load(imgurl[position]).into(im);
				}
					container.addView(im);
					im.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
						}
				});
				return im ;
			}
		};
		
		viewPager.setAdapter(adapter); // 为ViewPager设置数据适配器
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			});
	}
	
	
	/**
	 * Posts a signed request whose data holds shopId; the response is read from mPost when message
	 * 1 arrives.
	 */
	void getSellerImgs(int shopid){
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
		mPost.postData("/shop/images", json, mHandler, 1);
	}

	/**
	 * Set when the activity is constructed, so it already exists when onCreate calls
	 * getSellerImgs.
	 */
	private MyHttpPost mPost = new MyHttpPost();
	private Handler mHandler = new Handler(){
		JSONObject obj;
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			try {
				if (what == 1) {
					obj = new JSONObject( mPost.getResponse());
					String code = obj.getString("code");
					if (code.equals("200000")) {
						JSONArray imgs;
						try{
							// A reply whose data field is missing or is not an array is reported
							// as a shop with no pictures.
							imgs = obj.getJSONArray("data");
						}catch(JSONException e){
							Toast.makeText(getApplicationContext(), "该商家没有上传图片", Toast.LENGTH_LONG).show();
							return;
						}

						count = imgs.length();
						imgurl = new String[count];
						for (int i = 0; i < count; i++) {
							// Each element must be an object with an ossUrl key; a missing key
							// throws and is caught below, where it is logged as a parse error.
							String url = imgs.getJSONObject(i).getString("ossUrl");
							if (url != null) {
									imgurl[i] = url;
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				
				Log.e(MyConfig.LOGTAG, "解析商家相册json错误");
			}
		}
	};

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // Back is consumed here so closing uses the same scale animation as tapping an image;
        // other keys go to the default handling.
        boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {   
            //按下的如果是BACK
        	finish();
        	overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
            isExit = true;  
        }else{
        	isExit = super.onKeyDown(keyCode, event);
        }
        
        return isExit;  
    }  

}
