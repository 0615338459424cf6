/*
 * Shows a map centred on a searched point, loads nearby sellers from the server and lets the user
 * refine the point through place suggestions. onCreate reads the target from the intent extras,
 * draws it with setmapInithua and posts a request whose JSON reply mHandler turns into seller
 * markers. Typing requests suggestions for the user's city; onGetSuggestionResult fills mDatasec,
 * sorts it by distance and swaps the map for the list, and a list click moves the target and
 * searches again. Tapping a marker opens an info window that leads either to the seller detail
 * screen or to route planning toward the searched point.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.synevel.config.CityInfo;
import com.synevel.config.MySession;
import com.synevel.config.SellerData;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.RoundImageView;
import com.raldevia.sevencar.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the suggestion listener in onCreate, so replies to mSuggestionSearch arrive
 * in onGetSuggestionResult.
 */
public class ActivityMapSearchpio extends Activity  implements OnGetSuggestionResultListener{
	// 定位相关
		private MapView mMapView = null;
		/**
		 * Shown while a seller request is pending and dismissed by the handler; searchSeller
		 * replaces it with a new dialog, while getSellerListsearch5 reshows the current one.
		 */
		ProgressDialog mProgressDialog = null;
		// 商家数据
		private ArrayList<SellerData> mData = new ArrayList<SellerData>();
		/**
		 * Request code for the seller detail screen; onActivityResult starts navigation only for
		 * results under this code.
		 */
		public static final int REQUEST_DAOHANG = 12;
		/**
		 * Longitude, latitude, name and city id of the point the search centres on; taken from the
		 * intent extras, replaced by a list click, and sent as jingdu, weidu and cityId in both
		 * requests.
		 */
		private double findjindu = 0;
		private double findweidu = 0;
		private String findadrress = "";
		private int findcityid = 0;
		// 接口调用
		MyHttpPost mPost = new MyHttpPost();
		boolean isFirstLoc = true;// 是否首次定位
		private Context mcontext;
		private BaiduMap mMap;
		/**
		 * Created during field initialisation, so it is bound to the looper of the thread building
		 * the activity; only message 1 is handled and other codes are ignored.
		 */
		android.os.Handler mHandler = new android.os.Handler() {
			// Holds the parsed reply and is reassigned on every message.
			JSONObject obj;

			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Both searchSeller and getSellerListsearch5 pass 1 to postData, so replies to
				// both requests are handled here.
				switch (msg.what) {
				case 1: {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					try {

						// Clearing first removes the previous seller markers and the my_pos marker
						// from setmapInithua, so only the markers added below remain.
						mMap.clear();
						// The reply's code must be 200000 to reach the seller branch; any other
						// code shows only a toast with its message, leaving mData with its old
						// entries and the map cleared.
						obj = new JSONObject(mPost.getResponse());
						if (obj.getString("code").equals("200000")) {
							mData.clear();
							// An empty array goes to the else branch, which marks only the
							// searched point and shows a toast.
							JSONArray allSellers = (JSONArray) obj.get("data");
							if (allSellers.length() != 0) {
								// Placeholder that the loop replaces with the first seller of the
								// array, so the server's order decides which seller counts as
								// nearest.
								SellerData oknearby = new SellerData();
								for (int i = 0; i < allSellers.length(); i++) {
									// Each key read below is required: a missing one makes getInt,
									// getString, getBoolean or getDouble throw JSONException,
									// which skips the remaining sellers and reaches the catch.
									JSONObject seller = allSellers.getJSONObject(i);
									SellerData sd = new SellerData();
									sd.mId = seller.getInt("id");
									sd.mName = seller.getString("name");
									sd.mImageUrl = seller.getString("shopPicUrl");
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

									// LatLng takes latitude first, so weidu goes before jingdu.
									LatLng point = new LatLng(sd.mWeidu, sd.mJingdu);
									// Ordinary sellers get the mBd2 icon; the bundle carries only
									// id, name and distance, which the marker click listener reads
									// back.
									OverlayOptions option = new MarkerOptions().position(point).draggable(false).icon(mBd2);
									Marker mk = (Marker) (mMap.addOverlay(option));
									Bundle bd = new Bundle();
									bd.putInt("id", sd.mId);
									bd.putString("name", sd.mName);

									bd.putString("distance", sd.mDistance);									
									mk.setExtraInfo(bd);
									if (i == 0) {
										oknearby = sd;
									}
								}

								// When the first seller's distance parses below 1, the
								// highlighted mBd marker goes on that seller with distance "0".
								// Otherwise it goes on the searched point with id -1, which the
								// marker click handler treats as a navigation target.
								if (Double.valueOf(oknearby.mDistance) < 1) {
									LatLng point = new LatLng(oknearby.mWeidu, oknearby.mJingdu);
									OverlayOptions option = new MarkerOptions().position(point).draggable(false).icon(mBd);
									Marker mk = (Marker) (mMap.addOverlay(option));
									Bundle bd = new Bundle();
									bd.putInt("id", oknearby.mId);
									bd.putString("name", oknearby.mName);
									bd.putString("distance", "0");
									mk.setExtraInfo(bd);

								} else {
									LatLng point = new LatLng(findweidu, findjindu);
									OverlayOptions option = new MarkerOptions().position(point).draggable(false).icon(mBd);
									Marker mk = (Marker) (mMap.addOverlay(option));
									Bundle bd = new Bundle();
									bd.putInt("id", -1);
									bd.putString("name", findadrress);
									bd.putDouble("jindu", findjindu);
									bd.putDouble("weidu", findweidu);
									// Distance from the user's current city position to the
									// searched point, rounded to whole metres; e.g. 1234.56
									// becomes 1235.0, stored as the string "1235.0" that the popup
									// later parses with Double.valueOf.
									double mytempjindu = MySession.getInstance().getMyCurCity().jindu;
									double mytempweidu = MySession.getInstance().getMyCurCity().weidu;
									double juli = getDistance(findjindu, findweidu, mytempjindu, mytempweidu);
							        BigDecimal b = new   BigDecimal(juli);
							        juli = b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
									bd.putString("distance", String.valueOf(juli));									
									mk.setExtraInfo(bd);
								}
								
								
							} else {
								// No sellers: only the searched point is marked, with id -1 and
								// its coordinates so its info window can route to it.
								LatLng point = new LatLng(findweidu, findjindu);
								OverlayOptions option = new MarkerOptions().position(point).draggable(false).icon(mBd);
								Marker mk = (Marker) (mMap.addOverlay(option));
								Bundle bd = new Bundle();
								bd.putInt("id", -1);
								bd.putString("name", findadrress);
								bd.putDouble("jindu", findjindu);
								bd.putDouble("weidu", findweidu);
								double mytempjindu = MySession.getInstance().getMyCurCity().jindu;
								double mytempweidu = MySession.getInstance().getMyCurCity().weidu;
								double juli = getDistance(findjindu, findweidu, mytempjindu, mytempweidu);
						        BigDecimal b = new   BigDecimal(juli);
						        juli = b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
								bd.putString("distance", String.valueOf(juli));									
								mk.setExtraInfo(bd);
								
								Toast.makeText(ActivityMapSearchpio.this, "没有搜索到商家信息", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ActivityMapSearchpio.this, "获取商家列表错误："+ obj.getString("message"), Toast.LENGTH_SHORT).show();

						}
					} catch (JSONException e) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						// Markers added before a parse failure stay on the map, and the toast
						// reports the failure.
						e.printStackTrace();
						Toast.makeText(ActivityMapSearchpio.this, "解析商家列表json错误", Toast.LENGTH_SHORT).show();
					}

					break;
				}

				}
			}
		};
		private ListView mListLv;
		private EditText mEdittext;
		private SellerListAdapter mAdapter;
		private ArrayList<SellerDatasec> mDatasec = new ArrayList<SellerDatasec>();
		private LinearLayout mLinearLayout;
		private RelativeLayout mReturnBt;
		private ImageView mReturn;
		private SuggestionSearch mSuggestionSearch = null;
		private String mycitye = null;
		private String mSearchText;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Expects the extras findjindu, findweidu, findcityid and findadrress. The order below
			// matters: mBd2 and, through setmapInithua, mBd must exist before the first request is
			// posted at the end, because the handler uses both icons.
			super.onCreate(savedInstanceState);

			Intent it = getIntent();
			Bundle bd = it.getExtras();
			mcontext = this.getApplicationContext();
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.show();

			findjindu = bd.getDouble("findjindu");
			findweidu = bd.getDouble("findweidu");
			findcityid = bd.getInt("findcityid");
			findadrress = bd.getString("findadrress");
			mSuggestionSearch = SuggestionSearch.newInstance();
			mSuggestionSearch.setOnGetSuggestionResultListener(this);
			mycitye = MySession.getInstance().getCityInfo(mcontext).name;
			// Appends 市 when absent so the name matches suggestion cities, which
			// onGetSuggestionResult normalises the same way; e.g. 北京 becomes 北京市.
			if (mycitye.indexOf("市") < 0) {
				mycitye += "市";
			}
				
			// Initialises the map SDK before the layout holding the MapView is inflated.
			SDKInitializer.initialize(getApplicationContext());

			setContentView(R.layout.activity_map_searchpio);
			mMapView = (MapView) findViewById(R.id.bmapView);
			mListLv = (ListView) findViewById(R.id.search_lv);

			mLinearLayout = (LinearLayout) this.findViewById(R.id.search_linear);
			mLinearLayout.setBackgroundColor(Color.WHITE);
			// Starts in map mode, with the map visible and the suggestion list gone.
			setVisible(1);
			mBd2 = BitmapDescriptorFactory.fromResource(R.drawable.fxp);

			
			mMap = mMapView.getMap();
			mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			mMap.setMyLocationEnabled(true);			
			// Zoom 16 around the point from the extras; later list clicks use 13.
			setmapInithua(16);
			mReturnBt = (RelativeLayout) this.findViewById(R.id.return_bt);
			mReturnBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mEdittext = (EditText) this.findViewById(R.id.editText1);
			// Returning false leaves the editor action to its default handling.
			mEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					return false;
				}
			});

			mEdittext.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence cs, int start, int before, int count) {
					// Only non-empty text sends a request and updates mSearchText, so clearing the
					// box keeps the last query for the list's first row.
					if (cs.length() > 0) {
							/**
							 * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
							 */
							String city = mycitye;
							mSearchText = cs.toString();
							// Each non-empty change sends a new request; the reply arrives
							// asynchronously in onGetSuggestionResult.
							mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(mSearchText).city(city));	
					}
				}

			});
			// The adapter holds mDatasec itself, so changes to that list appear after
			// notifyDataSetChanged.
			mAdapter = new SellerListAdapter(mcontext, mDatasec, mListLv);
			mListLv.setAdapter(mAdapter);
			// 回调
			mListLv.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// setText("") fires onTextChanged with empty text, which sends nothing, so
					// mSearchText still holds the typed query used below.
					mEdittext.setText("");
					closejianpan();
					setVisible(1);
					// Row 0 is the adapter's extra search-engine row: the keyword search via
					// /shop/search runs from the user's current city position.
					if(position == 0) {
						findjindu = MySession.getInstance().getMyCurCity().jindu;
						findweidu = MySession.getInstance().getMyCurCity().weidu;
						findcityid = MySession.getInstance().getCityInfo(getApplicationContext()).id;
						findadrress = MySession.getInstance().getMyCurCity().name;
						setmapInithua(13);
						searchSeller(mSearchText);
					}else{
						// Other rows are shifted by that extra row, e.g. position 3 reads
						// mDatasec.get(2); the fixed-keyword request then runs around that
						// suggestion's coordinates.
						findjindu = mDatasec.get(position - 1).mJingdu;
						findweidu = mDatasec.get(position - 1).mWeidu;
						findadrress = mDatasec.get(position - 1).mingcheng;
						findcityid = MySession.getInstance().getCityInfo(mcontext).id;
						setmapInithua(13);
						getSellerListsearch5();
					}
					
					// Cleared only after the coordinates were copied out, since the index lookup
					// above needs the old entries.
					mDatasec.clear();

				}
			});

			// Returns true for every tap, marking it handled, and renders a Button into the info
			// window bitmap.
			mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(final Marker marker) {
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.popup);
					Bundle bd = marker.getExtraInfo();
					if (bd != null) {
						final int id = bd.getInt("id");
						String name = bd.getString("name");
						String distance = bd.getString("distance");
						
						// An id below zero marks the searched point and adds GO!!; a distance
						// below 1, such as the "0" on the highlighted seller, omits the distance
						// line.
						if (id < 0) {
							if (Double.valueOf(distance) < 1) {
								button.setText(name + "\n" + "GO!!" + "\n");
							} else {
								button.setText(name + "\n" + "距离:" + distance + "米\n" + "GO!!" + "\n");
							}
						} else {
							if (Double.valueOf(distance) < 1) {
								button.setText("\n" + name + "\n");
							} else {
								button.setText(name + "\n" + "距离:" + distance + "米\n");
							}
						}

						button.setTextColor(Color.rgb(0, 0, 0));
						InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
							public void onInfoWindowClick() {
								Bundle bd2 = new Bundle();
								// Ids above zero are sellers and open the detail screen; any other
								// id routes from the user's current city position to the
								// coordinates in the marker bundle.
								int shopid = ((Marker) marker).getExtraInfo().getInt("id");
								if (shopid > 0) {
									Intent intent = new Intent(mcontext, SellerDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("shopid", shopid);
									intent.putExtras(bundle);
									// The detail screen may return route endpoints, handled in
									// onActivityResult under REQUEST_DAOHANG.
									startActivityForResult(intent, REQUEST_DAOHANG);
									mMap.hideInfoWindow();
								} else {
									// 地图上没有商家
									CityInfo ci = MySession.getInstance().getMyCurCity();
									double st_j = ci.jindu;
									double st_w = ci.weidu;									
									String st_name = ci.name;
									double ed_j = marker.getExtraInfo().getDouble("jindu");
									double ed_w = marker.getExtraInfo().getDouble("weidu");
									String ed_name = marker.getExtraInfo().getString("name");
									mMap.hideInfoWindow();
									routeplanToNavi(st_j,st_w,st_name,ed_j,ed_w,ed_name);
								}

							}
						};
						LatLng ll = marker.getPosition();
						mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
						mMap.showInfoWindow(mInfoWindow);
					}
					return true;
				}
			});
			// First seller request, around the point from the extras.
			getSellerListsearch5();
		}
		/**
		 * Clears the map, draws the my_pos marker at the find point, centres on it and animates to
		 * zoom f. It also recreates mBd, which the handler reuses for the highlighted marker, so
		 * it must run before any reply is handled.
		 */
		private void setmapInithua(float f){
			mMap.clear();
			mBd = BitmapDescriptorFactory.fromResource(R.drawable.my_pos);
			point = new LatLng(findweidu, findjindu);
			OverlayOptions option = new MarkerOptions().position(point).draggable(false).icon(mBd);
			mMap.addOverlay(option);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
			mMap.setMapStatus(u);
			MapStatus ms = new MapStatus.Builder(mMap.getMapStatus()).zoom(f).build();
			MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms);
			mMap.animateMapStatus(u1);
			mMap.animateMapStatus(u);
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only an OK result under REQUEST_DAOHANG is used; the extras stj, stw, stname, edj,
			// edw and edname give the route's start and end, and navigation starts only once the
			// navigation manager is initialised.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case REQUEST_DAOHANG:
					Bundle bd = data.getExtras();
					double st_j = bd.getDouble("stj");
					double st_w = bd.getDouble("stw");
					String st_name = bd.getString("stname");
					double ed_j = bd.getDouble("edj");
					double ed_w = bd.getDouble("edw");
					String ed_name = bd.getString("edname");
					if (BaiduNaviManager.isNaviInited()) {
						routeplanToNavi(st_j,st_w,st_name,ed_j,ed_w,ed_name);
					}
					break;

				default:
					break;
				}
			}
		}
		
		/**
		 * Posts the typed keyword to /shop/search around the find point, page 1; the body carries
		 * a timestamp id, the caller and a sign derived from that id, with the search fields
		 * nested under data.
		 */
		void searchSeller(String text) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.show();
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String id = MySession.getTimeStamp();
			try {
				json.put("id", id);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(id));
				data.put("jingdu", findjindu);
				data.put("weidu", findweidu);
				data.put("cityId", findcityid);
				data.put("keyword", text);
				data.put("pageNumber", 1);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPost.postData("/shop/search", json, mHandler, 1);
		}
		
		/**
		 * Same body as searchSeller but with the fixed keyword ok and the /shop/search5pio path;
		 * it reshows the existing dialog instead of creating one.
		 */
		public void getSellerListsearch5() {
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String id = MySession.getTimeStamp();
			try {
				json.put("id", id);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(id));
				data.put("jingdu", findjindu);
				data.put("weidu", findweidu);
				data.put("cityId", findcityid);
				data.put("keyword", "ok");
				data.put("pageNumber", 1);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPost.postData("/shop/search5pio", json, mHandler, 1);
			mProgressDialog.show();
		}
		
		
		/**
		 * Icon of the searched-point and highlighted-seller markers, set in setmapInithua.
		 */
		BitmapDescriptor mBd;
		private LatLng point;
		/**
		 * Popup of the most recently tapped marker.
		 */
		private InfoWindow mInfoWindow;
		/**
		 * Icon of ordinary seller markers, set in onCreate.
		 */
		BitmapDescriptor mBd2;

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Releases the map view and the suggestion search with the activity.
			mMapView.onDestroy();
			mSuggestionSearch.destroy();

		}

		@Override
		protected void onResume() {
			super.onResume();

			// 在activity执行onResume时必须调用mMapView. onResume ()
			mMapView.onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
			// 在activity执行onPause时必须调用mMapView. onPause ()
			mMapView.onPause();
		}

		/**
		 * Lists suggestions behind an extra first row that offers a keyword search for
		 * mSearchText.
		 */
		class SellerListAdapter extends BaseAdapter {

			private Context mContext;
			private ListView mListView;
			private LayoutInflater mInflater;
			private ArrayList<SellerDatasec> mDatabb;

			SellerListAdapter(Context c, ArrayList<SellerDatasec> data, ListView lv) {
				mContext = c;
				mInflater = LayoutInflater.from(mContext);
				mDatabb = data;
				mListView = lv;
			}

			@Override
			public int getCount() {
				// One more than the suggestions for that fixed row, so an empty list still shows
				// one row.
				return mDatabb.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				// Returns a placeholder, as does getItemId; the click listener works from the
				// position alone.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SellerViewsec views;
				// Inflates a row only when none is recycled and caches its views in the tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.find_list_itempio, null);
					views = new SellerViewsec();
					views.mNameTv = (TextView) convertView.findViewById(R.id.find_item_shopname_tv);
					views.mAddress = (TextView) convertView.findViewById(R.id.find_item_address_tv);
					views.find_item_shoppic_iv = (RoundImageView) convertView.findViewById(R.id.find_item_shoppic_iv);
					convertView.setTag(views);
				} else {
					views = (SellerViewsec) convertView.getTag();
				}
				if(position == 0){
					views.mNameTv.setText(mSearchText);
					views.mAddress.setText("使用7车会搜索引擎");
					views.find_item_shoppic_iv.setImageResource(R.drawable.fxp);
				}else{
					// position - 1 skips the fixed first row.
					SellerDatasec data = mDatabb.get(position - 1);
					views.mNameTv.setText(data.mingcheng);
					views.mAddress.setText(data.dizhi + " "+data.julimishu);
					views.find_item_shoppic_iv.setImageResource(R.drawable.find_selected);
				}

				return convertView;
			}

		}

		private class SellerViewsec {

			public TextView mNameTv;
			public TextView mAddress;
			public RoundImageView find_item_shoppic_iv;

		}

		
		
		
		
		/**
		 * Equatorial radius in metres, so getDistance returns metres.
		 */
		private static final double EARTH_RADIUS = 6378137; // 赤道半径

		private static double rad(double d) {
			return d * Math.PI / 180.0;
		}

		/**
		 * 计算两点之间的距离 lat 纬度 lng 经度
		 */
		private static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
			// Haversine formula on a sphere, taking longitude before latitude: a and b are the
			// latitude and longitude differences in radians and s is the central angle. E.g. two
			// equator points 0.001 degrees of longitude apart give b ≈ 1.745e-5 and about 111.32
			// m.
			double Lat1 = rad(latitude1); // 纬度
			double Lat2 = rad(latitude2);
			double a = Lat1 - Lat2;// 两点纬度之差
			double b = rad(longitude1) -  rad(longitude2); // 经度之差

			double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));// 计算两点距离的公式
			s = s * EARTH_RADIUS;// 弧长乘地球半径（半径为米）
			// Rounds to four decimals of a metre.
			s = Math.round(s * 10000) / 10000.0;// 精确距离的数值
			return s;
		}
		
		/**
		 * Builds start and end nodes in BD09LL coordinates, longitude first, and launches route
		 * planning; the listener keeps the start node for the guide screen.
		 */
		private void routeplanToNavi(double st_j,double st_w, String st_name, double ed_j,double ed_w, String ed_name) {
			BNRoutePlanNode sNode = null;
			BNRoutePlanNode eNode = null;

			sNode = new BNRoutePlanNode(st_j, st_w, st_name, null, BNRoutePlanNode.CoordinateType.BD09LL);			
			eNode = new BNRoutePlanNode(ed_j, ed_w, ed_name, null, BNRoutePlanNode.CoordinateType.BD09LL);
			
			if (sNode != null && eNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				BaiduNaviManager.getInstance().launchNavigator(this, list, // 算路节点
						1, // 算路方式
						true, // 真实导航
						new DemoRoutePlanListener(sNode));
			}
		}
		/**
		 * On success opens BNDemoGuideActivity with the start node under routePlanNode; on failure
		 * shows a toast.
		 */
		private class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
			private BNRoutePlanNode mBNRoutePlanNode = null;

			public DemoRoutePlanListener(BNRoutePlanNode node) {
				mBNRoutePlanNode = node;
			}

			@Override
			public void onJumpToNavigator() {
				Intent intent = new Intent(ActivityMapSearchpio.this, BNDemoGuideActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("routePlanNode", (BNRoutePlanNode) mBNRoutePlanNode);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void onRoutePlanFailed() {
				Toast.makeText(ActivityMapSearchpio.this, "算路失败", Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Mode 1 shows the map and hides the list; any other value does the opposite.
		 */
		private void setVisible(int mode) {
			if (mode == 1) {
				mMapView.setVisibility(View.VISIBLE);
				mListLv.setVisibility(View.GONE);
			} else {
				mMapView.setVisibility(View.GONE);
				mListLv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onGetSuggestionResult(SuggestionResult res) {
			// A null reply or one without suggestions leaves the list and the view mode as they
			// were.
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}
			setVisible(2);
			mDatasec.clear();
			double  mytempjindu = MySession.getInstance().getMyCurCity().jindu;
			double  mytempweidu = MySession.getInstance().getMyCurCity().weidu;
			int i = 0;
			// Keeps only suggestions that have a point and lie in the user's city, comparing names
			// with 市 appended like mycitye and ignoring case.
			for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
				String tempcity = info.city;
				if (tempcity.indexOf("市") < 0) {
					tempcity += "市";
				}
				if( this.mycitye.equalsIgnoreCase(tempcity)  ){
					if(info.pt != null){
						SellerDatasec entry  = new SellerDatasec();
						entry.mingcheng = info.key;
						entry.dizhi = info.city + info.district ;
						// Converts microdegrees, e.g. longitudeE6 116404000 gives 116.404, then
						// rounds to seven decimals.
						double lng =(double) (info.pt.longitudeE6)/1000000;
						BigDecimal lngDecimal = new  BigDecimal(lng);
						lng =lngDecimal.setScale(7,   BigDecimal.ROUND_HALF_UP).doubleValue();
						double lat =(double) (info.pt.latitudeE6)/1000000;
						BigDecimal latDecimal = new  BigDecimal(lat);
						lat =latDecimal.setScale(7,   BigDecimal.ROUND_HALF_UP).doubleValue();
						entry.mJingdu = lng;
						entry.mWeidu = lat;
						// Distance from the user's current city position, rounded to whole metres,
						// is kept as the sort key.
						double juli = getDistance(lng, lat, mytempjindu, mytempweidu);
				        BigDecimal distanceDecimal = new   BigDecimal(juli);
				        juli = distanceDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
				        entry.julimishu_int = juli;
						// Below 1000 m the label shows metres, e.g. 850.0 gives (相距约850.0米);
						// otherwise kilometres to one decimal, e.g. 1534.0 becomes 1.534, rounded
						// to 1.5, giving (相距约1.5公里).
						if(juli < 1000){
							entry.julimishu = "(相距约" + String.valueOf(juli) + "米)";
						}else{
							BigDecimal kmDecimal = new  BigDecimal(juli*0.001);
							juli =kmDecimal.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();
							entry.julimishu = "(相距约" + String.valueOf(juli) + "公里)";
						}
						
						mDatasec.add(entry);
						// The check runs after the add and before the increment, so at most 41
						// entries are kept.
						if(i >= 40)break;
						i++;
					}
				}
			}
			// Sorts nearest first with compwugnag before the adapter refreshes.
			if (mDatasec.size() > 1) {
				Collections.sort(mDatasec, compwugnag);
			}
			mAdapter.notifyDataSetChanged();
		}
		/**
		 * Hides the soft keyboard for the window's decor view, if that view exists yet.
		 */
		void closejianpan() {
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		/**
		 * One suggestion row: name, city plus district, distance label, distance in whole metres
		 * for sorting, and coordinates.
		 */
		private class SellerDatasec {
			public String mingcheng;
			public String dizhi;
			public String julimishu;
			public double julimishu_int;
			public double mJingdu;
			public double mWeidu;
			
		}
		/**
		 * Orders by julimishu_int ascending, e.g. 300.0 sorts before 1200.0, and equal values
		 * compare as 0.
		 */
		Comparator compwugnag = new Comparator() {
			public int compare(Object o1, Object o2) {
				SellerDatasec p1 = (SellerDatasec) o1;
				SellerDatasec p2 = (SellerDatasec) o2;
				int i = 0;
				if (p1.julimishu_int < p2.julimishu_int) {
					i = -1;
				} else if (p1.julimishu_int == p2.julimishu_int) {
					i = 0;
				} else if (p1.julimishu_int > p2.julimishu_int) {
					i = 1;
				}
				return i;
			}
		};
	}
