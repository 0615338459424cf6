/*
 * Fetches the car brand list from the server and lets the user pick one. onCreate binds
 * CarBrandListAdapter to the mBrandData vector, then getBrandInfo posts a signed request. When
 * mHandler receives message 1, it appends each returned brand to that same vector and calls
 * notifyDataSetChanged. A tap returns the chosen brand's name and id to the caller with RESULT_OK,
 * and each row shows the brand's logo through Picasso or a default icon.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandSelectActivity extends Activity {
	ListView           mCarBrandListView;
	CarBrandListAdapter mLvAdapter;
	Vector<BrandInfo>  mBrandData;
	MyHttpPost         mPost;
	private RelativeLayout mReturnBt;
	
	Handler mHandler = new Handler() {
		JSONObject obj;
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			try {
				// 1 is the message code that getBrandInfo passes to postData.
				if(what == 1) {
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")) {
						JSONArray AllCarBrands = (JSONArray)obj.get("data" );
						for(int i = 0; i<AllCarBrands.length(); i++) {
							JSONObject carbrand = AllCarBrands.getJSONObject(i);
							BrandInfo bi = new BrandInfo();
							// Entries go into the vector the adapter holds, so they appear in the
							// list once notifyDataSetChanged runs.
							mBrandData.add(bi);
							bi.mBrandName = carbrand.getString("name");
							bi.mImgUrl    = carbrand.getString("logoUrl");
							bi.mBrandId   = carbrand.getInt("id");
						}
					} else {
						Toast.makeText(getApplicationContext(), "获取汽车品牌错误："+obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
					// Also runs after an error code, leaving the list as it was.
					mLvAdapter.notifyDataSetChanged();	
				}
			}  catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "解析车系json错误", Toast.LENGTH_SHORT).show();
			}
			
		};
	};
	
	void getBrandInfo() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		// The timestamp serves as the request id and as the input to the signature.
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().devicesn);
			json.put("data", data);
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/car/brand", json, mHandler, 1);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_select);
		mBrandData = new Vector<BrandInfo>();
		mCarBrandListView = (ListView)findViewById(R.id.carbrandlist);
		// The adapter keeps this same vector instance, so mBrandData must only be mutated, never
		// replaced.
		mLvAdapter = new CarBrandListAdapter(this, mBrandData, mCarBrandListView);
		mCarBrandListView.setAdapter(mLvAdapter);
		mPost = new MyHttpPost();
		mReturnBt = (RelativeLayout)findViewById(R.id.return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();					
			}
		});
		mCarBrandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				// position indexes mBrandData directly, matching the adapter, which draws rows in
				// vector order.
				bundle.putString("brandname", mBrandData.get(position).mBrandName);
				bundle.putInt("brandid", mBrandData.get(position).mBrandId);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);				
				finish();
			}
			
		});
 
		getBrandInfo();	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back reports RESULT_OK with no data; the caller's null check skips it, so the
			// earlier brand choice stays.
			setResult(RESULT_OK,null);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
/**
 * Draws one row per BrandInfo. getItem and getItemId return fixed values, so callers read
 * mBrandData by position instead.
 */
class CarBrandListAdapter extends BaseAdapter {
	
	private Context       mContext;
	private Vector<BrandInfo> mListData;
	private LayoutInflater mInflater;
	private ListView mListv;

	public CarBrandListAdapter(Context context, Vector<BrandInfo> itemdata, ListView listv)
	{  
		mContext = context;
		mListData = itemdata;
		mInflater = LayoutInflater.from(mContext);   
	    mListv = listv;
	}  
	 
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {  
		// ListItemView holds the row's views as the tag, so recycled rows skip findViewById.
		ListItemView liv;
		String     Brandname = mListData.get(position).mBrandName;
		String       imgurl  = mListData.get(position).mImgUrl;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.car_brand_list_item, null);
			liv = new ListItemView();//私有的自身数据结构
			liv.iv = (ImageView)convertView.findViewById(R.id.car_brand_iv);
			liv.tv = (TextView)convertView.findViewById(R.id.car_brand_name);
			liv.iv.setTag(imgurl);
			convertView.setTag(liv);
		} else {
			liv = (ListItemView)convertView.getTag();
		}
		
		// A URL of length 0 or 1 is treated as missing.
		if(imgurl != null && imgurl.length() > 1)
			Picasso
			.with(BrandSelectActivity.this)
			.load(imgurl)
			.into(liv.iv);
		else {
			// Cancelling any pending load on a recycled row stops an older brand's logo from
			// landing over the default icon.
			Picasso.with(BrandSelectActivity.this).cancelRequest(liv.iv);
			liv.iv.setImageResource(R.drawable.car_icon);
		}
		liv.tv.setText(Brandname);
		
		return convertView;  
	}  
	
	class ListItemView {    
		ImageView iv;   
		TextView  tv;
	}
}
/**
 * Holder for one brand from the server reply: display name, logo URL and numeric id.
 */
class BrandInfo {
	String mBrandName;
	String mImgUrl;
	int    mBrandId;
}
}
