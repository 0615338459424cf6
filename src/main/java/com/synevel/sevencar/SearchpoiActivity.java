/*
 * Lets the user type a place name and lists map suggestions from the user's session city, nearest
 * first, each with a distance label. Each keystroke sends a suggestion request, and the SDK
 * answers through onGetSuggestionResult, which rebuilds the mData list that SellerListAdapter
 * draws. Tapping a row or the map bar opens ActivityMapSearchpio with coordinates. A separate path
 * starts in onActivityResult with request code 12: it plans a route between two points and
 * launches Baidu turn-by-turn navigation.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchpoiActivity extends Activity implements OnGetPoiSearchResultListener,OnGetSuggestionResultListener {
	private ListView mListLv;
	private RelativeLayout mReturnIv;
	private SellerListAdapter mAdapter;
	
	private Context mcontext;
	private EditText mEdittext;
	private SuggestionSearch mSuggestionSearch = null;
	
	private RelativeLayout mIv;
	
	/**
	 * Shared by reference with SellerListAdapter, so the rows on screen are read from this very
	 * list; changes show only after notifyDataSetChanged.
	 */
	private ArrayList<SellerDatasec> mData = new ArrayList<SellerDatasec>();
	private MyHttpPost mPost = new MyHttpPost();
	
	private int mCurPage = 1;
	private boolean mbLoadMore = false;
	private boolean mbNoMore = false;
	Handler mHandler = new Handler(){
	};
	
	//排序用的比较器
	Comparator compwugnag = new Comparator() {
	    // Orders rows by rounded distance in meters, nearest first. The final else is reached only
	    // when a value is NaN, since every comparison with NaN is false, and such rows compare as
	    // equal.
	    public int compare(Object o1, Object o2) {
	    	SellerDatasec p1 = (SellerDatasec) o1;
	    	SellerDatasec p2 = (SellerDatasec) o2;
	        if(p1.julimishu_int < p2.julimishu_int){
	        	 return -1;
	        }else if(p1.julimishu_int == p2.julimishu_int){
	        	 return 0;
	        }else if(p1.julimishu_int > p2.julimishu_int){
	        	 return 1;
	        }else{
	        	 return 0;
	        }
	    }
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);
		
		mcontext = getApplicationContext();
		
		mReturnIv = (RelativeLayout) findViewById(R.id.ser_return_bt);
		mListLv = (ListView) findViewById(R.id.search_lv);

		// A trailing 市 is added when missing so this name can be compared with suggestion city
		// names normalized the same way in onGetSuggestionResult; both 北京 and 北京市 end up as 北京市.
		mycitye = MySession.getInstance().getCityInfo(mcontext).name;
		if(mycitye.indexOf("市") < 0){
			mycitye = mycitye+"市";
		}
		mIv = (RelativeLayout) findViewById(R.id.map_rl);
		
		
		// One suggestion search lives as long as the activity and is destroyed in onDestroy; its
		// results come back through this activity's onGetSuggestionResult.
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		
		mIv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The map bar opens the map page at the user's current location from the session,
				// along with the session city id.
				Intent in = new Intent(SearchpoiActivity.this,ActivityMapSearchpio.class);
				Bundle bdc = new Bundle();
				bdc.putDouble("findjindu", MySession.getInstance().getMyCurCity().jindu);
				bdc.putDouble("findweidu", MySession.getInstance().getMyCurCity().weidu);
				bdc.putInt("findcityid", MySession.getInstance().getCityInfo(getApplicationContext()).id);
				bdc.putString("findadrress", MySession.getInstance().getMyCurCity().name);
				in.putExtras(bdc);
				startActivity(in);
			}});
		mReturnIv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		
		mEdittext = (EditText)findViewById(R.id.editText1);
		mEdittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mAdapter = new SellerListAdapter(mcontext, mData, mListLv);
		mListLv.setAdapter(mAdapter);
	
		mListLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent(SearchpoiActivity.this,ActivityMapSearchpio.class);
				Bundle bdc = new Bundle();
				// position indexes mData directly, which works because the adapter draws the same
				// list in the same order, including after sorting.
				bdc.putDouble("findjindu", mData.get(position).mJingdu);
				bdc.putDouble("findweidu", mData.get(position).mWeidu);
				bdc.putString("findadrress", mData.get(position).mingcheng);
				bdc.putInt("findcityid", MySession.getInstance().getCityInfo(mcontext).id);
				in.putExtras(bdc);
				startActivity(in);
		}});

		mEdittext.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {	}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{}

			// Every non-empty change sends a new request limited to the session city; clearing the
			// text sends nothing, so the last results stay on screen.
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
					if(cs.length() <= 0){
						
					}else{
						String city = mycitye;
						mSearchText = cs.toString();
						
						mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
								.keyword(cs.toString()).city(city));
					}
			}});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the suggestion search created in onCreate before the activity is torn down.
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult res) {
		
	}

	@Override
	public void onGetPoiResult(PoiResult res) {
	}
	private String mSearchText;
	private String mycitye;
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		
		// A null result, or one without a suggestion list, leaves the current rows untouched.
		if (res == null || res.getAllSuggestions() == null) {
            return;
		}

		// The list is rebuilt for each answer, so rows from the previous answer are dropped.
		mData.clear();
		
		//用户当前位置经纬度
		double mytempjindu = MySession.getInstance().getMyCurCity().jindu;
		double mytempweidu = MySession.getInstance().getMyCurCity().weidu;
		//最多41条记录
		int  i =0;
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
        	String tempcity =  info.city;
        	if(tempcity.indexOf("市") < 0){
        		tempcity = tempcity+"市";
        	}
        	// Only suggestions in the session city are kept, and only those with a point, because
        	// the distance below needs coordinates.
        	if(mycitye.equalsIgnoreCase(tempcity)){
        		if(info.pt == null){
        			 continue;
        		}
        		SellerDatasec entry  = new SellerDatasec();
            	entry.mingcheng = info.key;
            	entry.dizhi = info.city+info.district;
            	// The SDK gives coordinates as integer millionths of a degree. Dividing by 1e6
            	// gives degrees, so 116404000 becomes 116.404, and BigDecimal then rounds half up
            	// to 7 decimals.
            	double lng = (double)info.pt.longitudeE6 / 1e6;
            	BigDecimal lngDecimal=new   BigDecimal(lng);
                double lngRounded  =  lngDecimal.setScale(7,BigDecimal.ROUND_HALF_UP).doubleValue();
            	
            	double lat = (double)info.pt.latitudeE6 / 1e6;
            	
            	BigDecimal latDecimal=new   BigDecimal(lat);
                double latRounded  =  latDecimal.setScale(7,BigDecimal.ROUND_HALF_UP).doubleValue();
                
            	entry.mJingdu  = lngRounded;
            	entry.mWeidu = latRounded;
            	// Distance in meters from the user's current location. It is rounded to a whole
            	// meter and stored in julimishu_int, which the comparator sorts on.
            	double juli =getDistance(lngRounded,latRounded, mytempjindu, mytempweidu);
            	
            	BigDecimal distanceDecimal=new  BigDecimal(juli);
                double ccjuli  =  distanceDecimal.setScale(0,BigDecimal.ROUND_HALF_UP).doubleValue();	
                entry.julimishu_int = ccjuli;
                // Under 1000 m the label shows meters: 850 gives (相距约850.0米), because
                // String.valueOf on a double keeps a decimal. Otherwise 2460 becomes 2.46 km,
                // which rounds half up to 2.5 and gives (相距约2.5公里).
                if(ccjuli  < 1000){
                	entry.julimishu = "(相距约"+String.valueOf(ccjuli)+"米)";
                }else{
                	ccjuli = ccjuli *0.001 ;
                	BigDecimal kmDecimal=new  BigDecimal(ccjuli);
                    double ccjulid  =  kmDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();	
                    entry.julimishu = "(相距约"+String.valueOf(ccjulid)+"公里)";
                }
            	mData.add(entry);
            	// The check runs after adding and before incrementing, so the loop stops once 41
            	// rows have been added.
            	if(i >= 40){
            		break;
            	}
            	i++;
        	}	
        }
        // 按距离由近到远排序
        if(mData.size() > 1){
        	// Collections.sort is stable, so rows at equal distance keep the order the SDK
        	// returned them in.
        	Collections.sort(mData, compwugnag);
        }    
        // Redraws from the rebuilt mData, including the case where no suggestion matched and the
        // list is now empty.
        mAdapter.notifyDataSetChanged();
	}

	void searchSeller(String text){
		
	}
	
	/**
	 * 获取车行列表
	 */
	@SuppressWarnings("unused")
	public void getSellerList(){
		
	}
	
	
	/********************************************************************************/
	//百度导航
	private static final double EARTH_RADIUS = 6378137.0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 12 is handled; its extras carry the start and
		// end coordinates and names under the keys read below.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 12:
				Bundle bd = data.getExtras();
				double st_j  = bd.getDouble("stj");
				double st_w  = bd.getDouble("stw");
				String st_name = bd.getString("stname");
				
				double ed_j  = bd.getDouble("edj");
				double ed_w  = bd.getDouble("edw");
				String ed_name = bd.getString("edname");
				
				routeplanToNavi(st_j,st_w,st_name,ed_j,ed_w,ed_name);
				break;
			}
			
		}
	}
	private void routeplanToNavi(double st_j,double st_w,String st_name,double ed_j,double ed_w,String ed_name) {
		// Both nodes are built as BD09LL, so the incoming values are taken as Baidu longitude and
		// latitude in degrees; adding start before end fixes the route's direction.
		BNRoutePlanNode sNode = new BNRoutePlanNode(st_j, st_w, st_name, null, BNRoutePlanNode.CoordinateType.BD09LL);
		BNRoutePlanNode eNode = new BNRoutePlanNode(ed_j, ed_w, ed_name, null, BNRoutePlanNode.CoordinateType.BD09LL);
        if (sNode != null && eNode != null) {
        	List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // Starts route planning; the listener is given the start node so it can forward it
            // once planning succeeds.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
        }
	}
	
    /**
     * 算路设置开始、终点的监听器，设置相应的算路结果处理
     *
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        /**
         * Keeps the start node for onJumpToNavigator.
         */
        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }
        @Override
        public void onJumpToNavigator() {
            // Opens the guidance activity, passing the start node as a serializable extra under
            // routePlanNode.
            Intent intent = new Intent(SearchpoiActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routePlanNode", (BNRoutePlanNode) mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
             
        }
        @Override
        public void onRoutePlanFailed() {
        	// A failed plan only shows a short toast and stays on this screen.
        	Toast.makeText(SearchpoiActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
        }
    }
	/**
	 * Draws rows from the list passed in, which is the activity's mData itself. getItem and
	 * getItemId return placeholders, so callers read mData by position instead.
	 */
	class SellerListAdapter extends BaseAdapter {
		private Context mContext;
		private ListView mListView;
		private LayoutInflater mInflater;
		private ArrayList<SellerDatasec> mData;

		SellerListAdapter(Context c, ArrayList<SellerDatasec> data, ListView lv){
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			mData = data;
			mListView = lv;
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			
			SellerDatasec data = mData.get(position);
			SellerViewsec views;
            // A row is inflated only when no recycled view is given; the holder kept in the view's
            // tag spares repeated findViewById calls on reuse.
            if(convertView == null){
            	convertView = mInflater.inflate(R.layout.find_list_itempio, null);
            	views = new SellerViewsec();
            	views.mNameTv = (TextView)convertView.findViewById(R.id.find_item_shopname_tv);
            	views.mAddress = (TextView)convertView.findViewById(R.id.find_item_address_tv);
            	convertView.setTag(views);
            }else{
            	views = (SellerViewsec)convertView.getTag();
            }
            views.mNameTv.setText(data.mingcheng);
            // The second line joins the city and district text with the distance label built in
            // onGetSuggestionResult.
            views.mAddress.setText(data.dizhi+" "+data.julimishu);
            
            return convertView;
		}
	}
	/**
	 * One suggestion row holds: the name; city plus district; longitude in mJingdu and latitude in
	 * mWeidu, both rounded to 7 decimals; the distance label; and the distance in whole meters,
	 * kept as a double for the comparator.
	 */
	private class SellerDatasec{
		public String mingcheng;
		public String dizhi;
		public double mJingdu;
		public double mWeidu;
		public String julimishu;
		public double julimishu_int;
	}
	private class SellerViewsec{
		public TextView mNameTv;
		public TextView mAddress;
	}
	
	//两个经纬度之间距离（米），半正矢公式
	private static double getDistance(double longitude1, double latitude1,
			double longitude2, double latitude2) {
			// 纬度
			double lat1 = rad(latitude1);
			// a is the latitude difference and b below the longitude difference, both in radians.
			double lat2 = rad(latitude2);
			double a = lat1 - lat2;

			// 经度差
			double b = rad(longitude1) - rad(longitude2);

			// Central angle from the half-angle sines, times the radius in meters; two points 0.01
			// degree of latitude apart come out at about 1113 m.
			double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)))
					* EARTH_RADIUS;

			// Keeps four decimals: 1234.56789 becomes 12345678.9, rounds to 12345679, then divides
			// back to 1234.5679.
			return (Math.round(s * 10000) / 10000.0);
			}
	private static double rad(double degree) {
		 // Degrees to radians, so 180 gives π.
		 return Math.PI * degree / 180.0;
	}
	 
}
