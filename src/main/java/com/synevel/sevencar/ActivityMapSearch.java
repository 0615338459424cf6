/*
 * Shows a Baidu map centred on the user's current position and puts a marker on it for each shop
 * the server returns. onCreate sets up the map, draws the position marker and calls
 * getSellerListsearch5; using the editor action on the search field posts a keyword search
 * instead. Every request goes through the shared mPost with mHandler and what code 1, so
 * handleMessage reads mPost.getResponse(), clears the map, rebuilds mData and the markers, and
 * draws the position marker again. Tapping a shop marker opens an info window with the shop name,
 * and tapping that window starts SellerIntroduceActivity for the shop.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.synevel.config.CityInfo;
import com.synevel.config.MySession;
import com.synevel.config.SellerData;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMapSearch extends Activity {

	private MapView mMapView = null;

	private BaiduMap mMap;
	ProgressDialog mProgressDialog = null;
	/**
	 * Rebuilt from empty on each successful response, with one SellerData per marker, in the order
	 * the server sends them.
	 */
	private ArrayList<SellerData> mData = new ArrayList<SellerData>();
	/**
	 * Read once in onCreate. searchSeller sends these coordinates and this id, while getSellerList
	 * and getSellerListsearch5 read the session city again each time.
	 */
	CityInfo mCity = null;

	/**
	 * One poster serves every request, and mHandler parses whatever getResponse() holds when
	 * message 1 arrives.
	 */
	MyHttpPost mPost = new MyHttpPost();

	boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCity = MySession.getInstance().getCityInfo(getApplicationContext());

		// The SDK must be initialised before setContentView inflates the layout that holds the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map_search);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMap = mMapView.getMap();
		mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		mMap.setMyLocationEnabled(true);

		// 加载定位图标
		mBd = BitmapDescriptorFactory.fromResource(R.drawable.my_pos);
        mBd2 = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
       
     // 添加一个定位
		 CityInfo ci = MySession.getInstance().getMyCurCity();

		// LatLng takes latitude then longitude. weidu fills the first slot and jindu the second,
		// the same order the shop markers use in mHandler.
		LatLng pt = new LatLng(ci.weidu, ci.jindu);
		OverlayOptions option = new MarkerOptions().position(pt).draggable(false)
                .icon(mBd);
		mMap.addOverlay(option);;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pt);
		mMap.setMapStatus(u);
		// The builder starts from the current status, so only the zoom changes, to level 17, and
		// the centre set just above is kept.
		MapStatus ms= new MapStatus.Builder(mMap.getMapStatus()).zoom(17).build();
	    MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms);
	    mMap.animateMapStatus(u1);
		mMap.animateMapStatus(u);
		
		 mReturnBt = (RelativeLayout)findViewById(R.id.return_bt);
		 mReturnBt.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
                ActivityMapSearch.this.finish();
	            }
	        });
		 
		 mEdittext = (EditText)findViewById(R.id.editText1);
		 mEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
	            	String tt = mEdittext.getText().toString();
	            	if (tt != null) {
	            		searchSeller(tt);
	            	}
	               // Returning false leaves the action unconsumed, so the field's default editor
	               // behaviour still runs after the search is posted.
	               return false;
	            }
	        });
	        getSellerListsearch5();
	}
	
	
	/**
	 * Builds the request envelope (timestamp id, caller and a sign made from that same id), adds
	 * the stored city's position, city id, keyword and page 1, then posts to /shop/search. Because
	 * it uses what code 1, mHandler redraws the map from the results.
	 */
	void searchSeller(String text) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();

		// The id is sent and also fed to getSign, so both must come from this one timestamp value.
		String id = MySession.getTimeStamp();

		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));

			data.put("jingdu", mCity.jindu);
			data.put("weidu", mCity.weidu);
			data.put("cityId", mCity.id);
			data.put("keyword", text);
			data.put("pageNumber", 1);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mPost.postData("/shop/search", json, mHandler, 1);
	}
	
	private EditText mEdittext;
	private RelativeLayout mReturnBt;
	private ImageView mReturn;
	
	
	/**
	 * Requests shops from /shop/filter, ordered by distance from the session city's position.
	 */
	public void getSellerList() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();

		String id = MySession.getTimeStamp();

		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));

			data.put("jingdu", MySession.getInstance().getCityInfo(getApplicationContext()).jindu);
			data.put("weidu", MySession.getInstance().getCityInfo(getApplicationContext()).weidu);
			data.put("cityId", MySession.getInstance().getCityInfo(getApplicationContext()).id);
			// With org.json, putting a null value removes the key, so categoryId and regionId are
			// left out of the request.
			data.put("categoryId", null);
			data.put("regionId", null);
			data.put("orderBy", "distance");
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mPost.postData("/shop/filter", json, mHandler, 1);
		
	}
	
	/**
	 * Called once from onCreate. It posts a fixed keyword with page 1 to /shop/search5 and then
	 * shows a progress dialog, which mHandler dismisses when message 1 arrives.
	 */
	public void getSellerListsearch5() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();

		String id = MySession.getTimeStamp();

		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));

			data.put("cityId", MySession.getInstance().getCityInfo(getApplicationContext()).id);
			data.put("jingdu", MySession.getInstance().getCityInfo(getApplicationContext()).jindu);
			data.put("weidu", MySession.getInstance().getCityInfo(getApplicationContext()).weidu);
			data.put("keyword", "ok");
			data.put("pageNumber",1);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mPost.postData("/shop/search5", json, mHandler, 1);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.show();

	}
	
	BitmapDescriptor mBd; 
	BitmapDescriptor mBd2; 
	/**
	 * Runs on the main thread, so the map and toasts can be updated here. Messages with any code
	 * other than 1 are ignored.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(
				Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				try {
					// clear() removes every overlay, the position marker included, which is why
					// that marker is added again after the loop.
					mMap.clear();
					JSONObject obj = new JSONObject(mPost.getResponse());

					// Only the code string "200000" counts as success. Any other code shows the
					// server's message in a toast, and the map stays empty.
					if (obj.getString("code").equals("200000")) {
						mData.clear();

						JSONArray allSellers = (JSONArray) obj.get("data");
						// An empty list shows a toast and skips the loop, but the position marker
						// is still drawn again below.
						if (allSellers.length() == 0) {
							Toast.makeText(ActivityMapSearch.this, "没有搜索到商家信息",
									Toast.LENGTH_SHORT).show();
						}
						
						// Any missing or mistyped field throws JSONException and ends the loop.
						// Markers already added stay on the map, mData holds only the shops parsed
						// so far, and the position marker is not drawn again.
						for (int i = 0; i < allSellers.length(); i++) {
							JSONObject seller = allSellers.getJSONObject(i);

							SellerData sd = new SellerData();

							sd.mId  = seller.getInt("id");
							sd.mName = seller.getString("name");

							String url = seller.getString("shopPicUrl");
							sd.mImageUrl = url;

							// 区 地址
							sd.mRegionName = seller.getString("regionName");
							sd.mAddress = seller.getString("address");
							
							sd.mIsCertification = seller.getBoolean("certification");
							sd.mIsreservation = seller.getBoolean("reservation");
							sd.mGrade = seller.getInt("avgGrade");
							sd.mGoods = seller.getInt("goods");
							sd.mTotalEstimates = seller.getInt("estimates");
							sd.mTotalOrders = seller.getInt("orders");
							
							sd.mDistance = seller.getString("distance");
							
							sd.mJingdu = seller.getDouble("jingdu");
							sd.mWeidu = seller.getDouble("weidu");


					mData.add(sd);
					
					 // For example, a shop with weidu 31.2 and jindu 121.5 becomes LatLng(31.2,
					 // 121.5).
					 LatLng pt = new LatLng(sd.mWeidu, sd.mJingdu);
					 OverlayOptions option = new MarkerOptions().position(pt).draggable(false)
				                .icon(mBd2);
					  Marker mk = (Marker) mMap.addOverlay(option);
					  // The marker carries the shop id and name itself, so the click listener can
					  // find the shop without looking it up in mData.
					  Bundle bd = new Bundle();
					  bd.putInt("id", sd.mId);
					  bd.putString("name", sd.mName);
					  mk.setExtraInfo(bd);

						// Each call replaces the map's single marker listener, so after the loop
						// one listener handles every marker. Markers with no extra info, such as
						// the position marker, get no window.
						mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				            /**
				             * 地图 Marker 覆盖物点击事件监听函数
				             * @param marker 被点击的 marker
				             */
				            public boolean onMarkerClick(final Marker marker){
				                // The button is never added to a layout.
				                // BitmapDescriptorFactory.fromView only draws it as the info
				                // window's image.
				                Button button = new Button(getApplicationContext());
				                button.setBackgroundResource(R.drawable.popup);
				                Bundle bd = marker.getExtraInfo();
				                if (bd != null) {
				                	bd.getInt("id");
				                	String name = bd.getString("name");
				                	button.setText(name);
				                	button.setTextColor(Color.rgb(0, 0, 0));
				                	InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				                        public void onInfoWindowClick() {
				                        	Intent it  = new Intent(ActivityMapSearch.this , SellerIntroduceActivity.class);
				                			Bundle bd = new Bundle();
				                			// The id is read from the tapped marker's bundle when
				                			// the window is clicked and is passed on under the key
				                			// "shopid".
				                			bd.putInt("shopid", marker.getExtraInfo().getInt("id"));
				                			it.putExtras(bd);
				                			startActivity(it);
				                            mMap.hideInfoWindow();
				                        }
				                    };
				                    LatLng ll = marker.getPosition();
				                    // The window is anchored at the marker's position, shifted by
				                    // -47 on the y axis, and stored in mInfoWindow, replacing the
				                    // last one shown.
				                    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
				                    mMap.showInfoWindow(mInfoWindow);
				                }
				                // Returning true marks the marker click as handled.
				                return true;
				            }
				        });
					
						}
						
						// 添加当前位置
						CityInfo ci = MySession.getInstance().getMyCurCity();
						LatLng pt = new LatLng(ci.weidu, ci.jindu);
						OverlayOptions option = new MarkerOptions().position(pt).draggable(false)
				                .icon(mBd);
						mMap.addOverlay(option);
					} else {
						Toast.makeText(ActivityMapSearch.this,
								"获取商家列表错误：" + obj.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					e.printStackTrace();
					// The map has already been cleared, so a parse failure can leave it empty
					// apart from any markers added before the error.
					Toast.makeText(ActivityMapSearch.this, "解析商家列表json错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private InfoWindow mInfoWindow;

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

}
