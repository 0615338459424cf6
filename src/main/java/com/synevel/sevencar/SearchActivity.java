/*
 * Shows a paged, pull-to-refresh list of nearby sellers. The list comes from a distance-ordered
 * filter endpoint until the user submits a keyword, and from a search endpoint after that. Both
 * request builders post through one MyHttpPost with message code 1, and the shared handler parses
 * the stored response, replaces or appends to mData, and notifies the adapter that wraps that same
 * list. mCurPage, mbLoadMore and mbNoMore are set by the editor action and the list listener
 * before each request, and the handler reads them when the reply arrives. Tapping a row opens the
 * seller detail screen for a result, and a returned start and end point starts Baidu route
 * planning and then a guidance screen.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManager.RoutePlanListener;
import com.synevel.adapter.SellerView;
import com.synevel.config.MySession;
import com.synevel.config.SellerData;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity{
	private RelativeLayout mReturnIv;
	private XListView mListLv;
	private EditText mEdittext;
	private String mSearchText;
	private Context mcontext;
	private SellerListAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so the handler changes it in place and then
	 * calls notifyDataSetChanged; assigning a new list here would leave the adapter showing the
	 * old one.
	 */
	private ArrayList<SellerData> mData = new ArrayList<SellerData>();
	/**
	 * One poster serves every request; the handler reads the reply from this object through
	 * getResponse rather than from the message.
	 */
	private MyHttpPost mPost = new MyHttpPost();
	/**
	 * One-based page number sent as pageNumber; search and refresh reset it to 1, and load-more
	 * raises it before posting.
	 */
	private int mCurPage = 1;
	private boolean mbLoadMore = false; // 为true，表示本次请求是加载更多，结果追加到列表
	private boolean mbNoMore = false; // 为true，表示已经没有更多数据了
	private RelativeLayout mIv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mcontext = this.getApplicationContext();
		mReturnIv = (RelativeLayout) findViewById(R.id.ser_return_bt);		
		mListLv = (XListView) findViewById(R.id.search_lv);
		mListLv.setXListViewListener(new XListViewListener());
		mListLv.setPullLoadEnable(true);
		mIv = (RelativeLayout) findViewById(R.id.map_rl);
		mIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(SearchActivity.this, ActivityMapSearch.class);
				startActivity(it);
			}
		});
		mReturnIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mEdittext = (EditText) findViewById(R.id.editText1);	
		mEdittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		
		mEdittext.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
			    // getText().toString() is never null, so every editor action searches. Once a
			    // search is made, mSearchText stays set, and refresh and load-more then use the
			    // keyword search instead of the filter. A new search starts again from page 1.
			    mSearchText = mEdittext.getText().toString() ;
			    mCurPage = 1;
			    mbNoMore = false;
			    mListLv.setNoMore(mbNoMore);
			    mbLoadMore = false;
				if(mSearchText != null) {
					searchSeller(mSearchText) ;
				}
				return false;
			}
		});
		mAdapter = new SellerListAdapter(this, mData, mListLv);
		mListLv.setAdapter(mAdapter);
		mListLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SearchActivity.this, SellerDetailActivity.class);
				Bundle bundle = new Bundle();
				// The list position is reduced by one before indexing mData, so the first data row
				// is read at position 1.
				bundle.putInt("shopid", mData.get(arg2-1).mId);
				intent.putExtras(bundle);
				// Request code 12 is the one onActivityResult checks to read the route endpoints.
				startActivityForResult(intent, 12);
			}
		});
		// mSearchText is still null here, so the first page always comes from the filter endpoint.
		getSellerList();
	}

	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{
		@Override
        public void handleMessage(Message msg)
        {
			super.handleMessage(msg);
			// Both searchSeller and getSellerList post with what set to 1, so this branch handles
			// replies to both.
			if(msg.what == 1) {
				JSONObject obj;
				try{
					obj = new JSONObject(mPost.getResponse());
					// Any code other than "200000" shows the server's message field instead of
					// touching the list.
					if (obj.getString("code").equals(new String("200000"))) {
						// A new query replaces the list, while a load-more appends to it.
						// mbLoadMore is cleared after every load-more response, whether it
						// succeeds or fails.
						if(mbLoadMore==false) { // 不是LoadMore的话，说明是新的查询
							mData.clear() ;
						} else {
							mbLoadMore = false ;
						}
						JSONArray allSellers = (JSONArray) obj.get("data");
						// An empty page marks the end of data. mbNoMore is cleared again by
						// onRefresh or by a new search.
						if (allSellers.length() == 0) {
							mbNoMore = true;
							mListLv.setNoMore(mbNoMore);
							Toast.makeText(SearchActivity.this, "没有搜索到商家信息",
									Toast.LENGTH_SHORT).show();
						}
						DecimalFormat doubleFormat = new DecimalFormat("#.##");
						for (int i = 0; i < allSellers.length(); i++) {
							// A missing or mistyped field makes the getter throw JSONException,
							// which jumps to the catch below; rows already added stay in mData.
							JSONObject seller = allSellers.getJSONObject(i);
							SellerData sd = new SellerData();
							sd.mId = seller.getInt("id");
							sd.mName = seller.getString("name");
							sd.mImageUrl = seller.getString("shopPicUrl");
							sd.mRegionName = seller.getString("regionName");
							sd.mAddress = seller.getString("address");
							sd.mIsCertification = seller
									.getBoolean("certification");
							sd.mIsreservation = seller.getBoolean("reservation");
							sd.mGrade = seller.getInt("avgGrade");
							sd.mGoods = seller.getInt("goods");
							sd.mTotalEstimates = seller.getInt("estimates");
							sd.mTotalOrders = seller.getInt("orders");
							sd.mDistance = seller.getString("distance");
							// The value is treated as metres: "850" gives "850m", "1534.7" becomes
							// 1.5347 and shows as "1.53km", and 1000000 or more shows ">1000km".
							float dis = Float.parseFloat(sd.mDistance);
							if ((dis) >= 1000 && dis < 1000000) {
								dis = dis / 1000;
								sd.mDistance = doubleFormat.format(dis) + "km";
							} else if (dis < 1000) {
								sd.mDistance = doubleFormat.format(dis) + "m";
							} else {
								sd.mDistance = ">1000km";
							}
							mData.add(sd);
						}
						// Ends whichever indicator is running, pull-to-refresh or load-more, since
						// the handler does not know which one started the request.
						stopLoad() ;
						mAdapter.notifyDataSetChanged();
					} else {
						mbLoadMore = false ;
						stopLoad() ;
						Toast.makeText(SearchActivity.this,
								"获取商家列表错误：" + obj.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e) {
					e.printStackTrace() ;
					mbLoadMore = false ;
					stopLoad() ;
					Toast.makeText(SearchActivity.this, "解析商家列表json错误", Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	};
	/**
	 * Builds the common envelope, a timestamp id with a sign derived from it, plus current
	 * coordinates, city id, keyword and page, and posts it to /shop/search; the reply arrives
	 * later in mHandler.
	 */
	void searchSeller(String text) {
		
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			
			data.put("jingdu", MySession.getInstance().getMyCurCity().jindu);
			data.put("weidu", MySession.getInstance().getMyCurCity().weidu);
			data.put("cityId", MySession.getInstance().getCityInfo(this.getApplicationContext()).id);
			data.put("keyword", text);
			data.put("pageNumber", mCurPage);
			json.put("data",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/shop/search", json, mHandler, 1);
	}

	/**
	 * Sends the same envelope and location to /shop/filter, sorted by distance. With org.json, put
	 * with a null value removes the key, so categoryId and regionId are left out of the body
	 * rather than sent as null.
	 */
	public void getSellerList() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			
			data.put("jingdu", MySession.getInstance().getMyCurCity().jindu);
			data.put("weidu", MySession.getInstance().getMyCurCity().weidu);
			data.put("cityId", MySession.getInstance().getCityInfo(this.getApplicationContext()).id);
			data.put("categoryId", null);
			data.put("regionId", null);
			data.put("orderBy", "distance");
			data.put("pageNumber", mCurPage);
			json.put("data",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/shop/filter", json, mHandler,1);
	}
	
	/**
	 * Called on every reply path, success, server error and parse error, so the list never stays
	 * stuck in a loading state.
	 */
	private void stopLoad()
	{
		mListLv.stopRefresh();
		mListLv.stopLoadMore();
		mListLv.setRefreshTime("刚刚");
	}

	/**
	 * Chooses the endpoint on each pull from mSearchText: once a keyword was submitted, both
	 * refresh and load-more keep searching.
	 */
	class XListViewListener implements XListView.IXListViewListener {
		public void onRefresh() {
			mbLoadMore = false; // 下拉刷新
			mbNoMore = false;
			mCurPage = 1; // 重新记页号
			// Refresh resets the page and clears mbLoadMore, so the handler replaces the list with
			// the first page.
			if(mSearchText!=null) {
				searchSeller(mSearchText);
			} else {
				getSellerList();
			}
		}

		public void onLoadMore() {
			// Once an empty page has set mbNoMore, further pulls send nothing; otherwise the next
			// page is requested and its rows are appended.
			if (!mbNoMore) {
				mCurPage++;
				mbLoadMore = true; // 上拉加载更多
				if(mSearchText!=null) {
					searchSeller(mSearchText);
				} else {
					getSellerList();
				}
			}
		}
	}

	/**
	 * Reads from the activity's own seller list, so it shows whatever the handler last put there.
	 */
	class SellerListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<SellerData> mData ;
		private ListView mListView ;

		SellerListAdapter(Context c, ArrayList<SellerData> data, ListView lv) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			mData = data;
			mListView = lv ;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * getItem and getItemId give fixed values; the click handler reads mData directly instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			final SellerData data = mData.get(arg0);
			SellerView views;
			// Looks up the child views once per inflated row and keeps them in a SellerView tag;
			// recycled rows reuse it, so every field below must be set again each time.
			if (arg1 == null) {
				arg1 = mInflater.inflate(R.layout.find_list_item, null);
				views = new SellerView();
				views.mImageIv = (ImageView) arg1
						.findViewById(R.id.find_item_shoppic_iv);
				views.mCreditImageIv = (ImageView) arg1
						.findViewById(R.id.find_item_credit_iv);
				views.mNameTv = (TextView) arg1
						.findViewById(R.id.find_item_shopname_tv);
				views.mCountTv = (TextView) arg1
						.findViewById(R.id.find_item_volumns_tv);
				views.mDistanceTv = (TextView) arg1
						.findViewById(R.id.find_item_distance_tv);
				views.mAddress = (TextView) arg1
						.findViewById(R.id.find_item_address_tv);
				views.mNeedYyIv = (ImageView) arg1
						.findViewById(R.id.need_yy_iv);
				views.mImageIv.setTag(data.mImageUrl);
				views.mStarIvs[0] = (ImageView) arg1
						.findViewById(R.id.lstar1);
				views.mStarIvs[1] = (ImageView) arg1
						.findViewById(R.id.lstar2);
				views.mStarIvs[2] = (ImageView) arg1
						.findViewById(R.id.lstar3);
				views.mStarIvs[3] = (ImageView) arg1
						.findViewById(R.id.lstar4);
				views.mStarIvs[4] = (ImageView) arg1
						.findViewById(R.id.lstar5);
				arg1.setTag(views);
			} else {
				views = (SellerView) arg1.getTag();
			}
		
			views.mNameTv.setText(data.mName);
			views.mCountTv.setText("成交量 " + data.mTotalOrders);
			views.mAddress.setText("【"+data.mRegionName+"】" + data.mAddress);
			views.mDistanceTv.setText(data.mDistance);
			if(data.mIsreservation) {
				views.mNeedYyIv.setImageResource(R.drawable.find_need_order);
			} else {
				views.mNeedYyIv.setImageDrawable(null);
			}
			// Grades above five are capped to the five star views; the rest go gray, as a
			// recycled row may hold another shop's stars.
			for (int i = 0; i < data.mGrade && i < 5; i++) {
				views.mStarIvs[i].setImageResource(R.drawable.lstar_good);
			}
			// Starting from the grade paints the rest gray: a grade of 3 lights stars 0 to 2 and
			// grays 3 and 4.
			for (int i = data.mGrade; i < 5; i++) {
				views.mStarIvs[i].setImageResource(R.drawable.lstar_gray);
			}
			// A null or one-character URL shows the default picture, and the pending Picasso load
			// for this recycled view is cancelled first so it cannot later overwrite that picture.
			if(data.mImageUrl!=null&&data.mImageUrl.length()>1)
				Picasso.with(SearchActivity.this).load(data.mImageUrl).into(views.mImageIv);
			else {
				Picasso.with(SearchActivity.this).cancelRequest(views.mImageIv);
				views.mImageIv.setImageResource(R.drawable.my_headpic_default);
			}
			
			return arg1;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful returns are handled; for request 12 the detail screen supplies start and
		// end coordinates and names under the stj/stw/stname and edj/edw/edname keys.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode){
			case 12:
				Bundle bd = data.getExtras();
				double st_j=bd.getDouble("stj");
				double st_w=bd.getDouble("stw");
				String st_name=bd.getString("stname");
				double ed_j=bd.getDouble("edj");
				double ed_w=bd.getDouble("edw");
				String ed_name=bd.getString("edname");
				routeplanToNavi(st_j, st_w, st_name, ed_j, ed_w, ed_name);
				break;
			default:
			}
			
		}
	}
	/**
	 * Wraps both points as BD09LL nodes, Baidu's coordinate type, and passes them as a
	 * start-then-end list to launchNavigator with a listener that keeps the start node.
	 */
	private void routeplanToNavi(double st_j,double st_w,String st_name,double ed_j,double ed_w,String ed_name){
        BNRoutePlanNode sNode = new BNRoutePlanNode(st_j,
        		st_w, st_name, null, CoordinateType.BD09LL); 
        BNRoutePlanNode eNode = new BNRoutePlanNode(ed_j,
        		ed_w, ed_name, null, CoordinateType.BD09LL); 
        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
        }
    }
	/**
	 * Receives the planning result; on success it opens the guidance screen with the start node as
	 * a serializable extra, and on failure it only shows a toast.
	 */
	public class DemoRoutePlanListener implements RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) { // 用的是百度的路线规划
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(SearchActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routePlanNode", (BNRoutePlanNode) mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent); // 启动导航引擎界面
        }

        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(SearchActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
        }
    }
}
