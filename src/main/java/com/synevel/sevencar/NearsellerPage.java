/*
 * Drives a seller-list screen for a MainActivity context. A bottom XListView shows sellers fetched
 * page by page from /shop/filter. Three header buttons each toggle a drawer of two side lists, for
 * picking a service category, a city region or a sort order. Button clicks and drawer picks go
 * through pushHeadMenu, which tracks the open drawer in mbCar, mbQuyu, mbNearme and mCurPushed and
 * swaps the shared mCategoryAdapter. Every request names mHandler as its target, and the reply
 * returns as message 1 (regions), 2 (sellers) or 3 (categories), where its JSON is parsed into
 * list data. A filter choice resets paging to page 1 and reloads, while pulling up requests the
 * next page and appends it.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.adapter.CategoryListAdapter;
import com.synevel.adapter.SellerView;
import com.synevel.config.CategoryListData;
import com.synevel.config.CityInfo;
import com.synevel.config.CityQuyu;
import com.synevel.config.MySession;
import com.synevel.config.SellerData;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearsellerPage {
	//数据请求完毕前不允许点击第一行的任何菜单按钮
	private boolean mbIsLoadingData = false;
	/**
	 * Which drawer is open; opening one in pushHeadMenu clears the other two, so at most one of
	 * these three is true.
	 */
	private boolean mbCar=false;
	private boolean mbQuyu=false;
	private boolean mbNearme=false;
	/**
	 * Left-list adapter shared by all three drawers and rebuilt whenever one opens; its mCategory
	 * value (1 categories, 2 regions, 3 sort options) tells which data it holds.
	 */
	private CategoryListAdapter mCategoryAdapter=null;
	private int mNearmeId=0;                 //更多菜单那,当前列表中选择的id的索引
	/**
	 * Right-list adapter, built from one entry of mCategoryChildData when a category row is
	 * picked.
	 */
	private CategoryListAdapter mCategoryChildAdapter=null;
	private ArrayList<CategoryListData> mCategoryData = new ArrayList<CategoryListData>();  
	/**
	 * Top-level categories, with a "全部" entry at index 0 ahead of the server's entries; filled
	 * once by message 3 and reused on later opens.
	 */
	private ArrayList<CategoryListData> mCategoryData_RCS = new ArrayList<CategoryListData>();  
	/**
	 * Service lists per category; entry i holds the services of mCategoryData_RCS entry i+1,
	 * because index 0 there is the extra "全部" row.
	 */
	private ArrayList<ArrayList<CategoryListData>> mCategoryChildData = new ArrayList<ArrayList<CategoryListData>> ();
	/**
	 * Region rows for the left list, with "全部" (id -1) first; null until a region reply arrives,
	 * and set back to null when the region drawer must request again.
	 */
	private ArrayList<CategoryListData> mQuyuListData;
	/**
	 * Sort key sent as orderBy; replaced from the sort drawer's adapter when that drawer closes.
	 */
	private String mOrderBy = "distance";
	
	//==================================================================
	//下面是商家列表界面的变量
	private SellerListAdapter mSellerAdapter=null;
	private ArrayList<SellerData> mSellerData = null;
	/**
	 * mPost carries category and seller requests and mPost1 carries region requests; mHandler
	 * reads each reply from the poster matching the message.
	 */
	private MyHttpPost mPost=null;
	private  MyHttpPost mPost1=new MyHttpPost();
	private Context mContext;
	private View mViewNearseller;
	/**
	 * City id that mQuyuListData was loaded for; starts at 0 and is compared with the session's
	 * city each time the region drawer opens.
	 */
	private int mPreCity = 0;
	/**
	 * Page number sent as pageNumber; set to 1 on refresh or any filter change and raised by
	 * load-more.
	 */
	private int mCurPage = 1;
	/**
	 * -1 means no service filter here and no region filter in mRegionId.
	 */
	private int mServiceId = -1;
	private int mRegionId = -1;
	/**
	 * True while the pending seller request is a load-more, so its reply is appended instead of
	 * replacing the list.
	 */
	private boolean mbLoadMore = false;
	/**
	 * Set when a seller reply has no entries and passed to the list view; cleared on refresh and
	 * on each filter change.
	 */
	private boolean mbNoMore = false;
	private int mCurPushed = 0; //当前抽屉的编号，当这个变量为0表示没有抽屉
	/**
	 * Cleared when a seller request is sent and set again once its reply is handled, parsed or
	 * not.
	 */
	private boolean mIsSearchOver = true;           //搜索是否完毕
	
	//主页面view
	private RelativeLayout mNearsellerReturn, mCarbt, mQuyubt, mNearmebt;
	private ImageView mCarpic1, mCarpic2, mQuyupic1, mQuyupic2, mNearmepic1, mNearmepic2;
	private TextView mCartv, mQuyutv, mNearmetv;
	private LinearLayout mLRContainer;
	private ListView mLeftlv, mRightlv;
	private XListView mBottomlv;
	private RelativeLayout mIv;

	/**
	 * Pull-down and pull-up callbacks of the seller list.
	 */
	class XListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
			// A refresh always restarts at page 1 and replaces the list.
			mbLoadMore = false;
			mbNoMore = false;
			mCurPage=1;
			mBottomlv.setNoMore(mbNoMore);
			getSellerList(mOrderBy);
        }

        @Override
        public void onLoadMore() {
			// The page is raised only while more data is expected; after an empty reply the same
			// page number is sent again.
			if(!mbNoMore) mCurPage++;
			mbLoadMore = true;
			getSellerList(mOrderBy);
        }
    }
	
	/**
	 * Clears the filters and paging without sending a request; the category label and the sort
	 * order keep their current values.
	 */
	public void resetState(){
		mCurPage = 1;
		mServiceId = -1;
		mRegionId = -1;
		mbLoadMore = false;
		mbNoMore = false;
		if(mQuyutv!=null) mQuyutv.setText("全部");
	}
	
	/**
	 * Looks up every header button, both drawer lists and the seller list in v, so v must contain
	 * each id used here; the constructor itself sends no request, so the seller list starts empty.
	 */
	public NearsellerPage(Context context, View v){
		mContext = context;
    	mViewNearseller = v;
    	mPost = new MyHttpPost();                       //服务器请求1
    	MyBtOnClick onclick = new MyBtOnClick();
    	mNearsellerReturn = (RelativeLayout)mViewNearseller.findViewById(R.id.return_rl);
    	mNearsellerReturn.setOnClickListener(onclick);
    	mCarbt = (RelativeLayout)mViewNearseller.findViewById(R.id.nearseller_car_bt);
    	mCarpic1 = (ImageView)mViewNearseller.findViewById(R.id.nearseller_car_iv1);
    	mCarpic2 = (ImageView)mViewNearseller.findViewById(R.id.search_nearseller_iv);
    	mCartv = (TextView)mViewNearseller.findViewById(R.id.nearseller_car_tv);
    	mCarbt.setOnClickListener(onclick);
    	mCartv.setText("全部");
    	mQuyubt = (RelativeLayout)mViewNearseller.findViewById(R.id.nearseller_quyu_bt);
    	mQuyupic1 = (ImageView)mViewNearseller.findViewById(R.id.nearseller_quyu_iv1);
    	mQuyupic2 = (ImageView)mViewNearseller.findViewById(R.id.nearseller_quyu_iv2);
    	mQuyutv = (TextView)mViewNearseller.findViewById(R.id.nearseller_quyu_tv);
    	mQuyubt.setOnClickListener(onclick);
    	mQuyutv.setText("全部");
    	mNearmebt = (RelativeLayout)mViewNearseller.findViewById(R.id.nearseller_nearme_bt);
    	mNearmepic1 = (ImageView)mViewNearseller.findViewById(R.id.nearseller_nearme_iv1);
    	mNearmepic2 = (ImageView)mViewNearseller.findViewById(R.id.nearseller_nearme_iv2);
    	mNearmetv = (TextView)mViewNearseller.findViewById(R.id.nearseller_nearme_tv);
    	mNearmebt.setOnClickListener(onclick);
    	mLRContainer = (LinearLayout)mViewNearseller.findViewById(R.id.nearseller_left_right_container);
    	// The drawer area starts hidden; pushHeadMenu shows it and hides the seller list in its
    	// place.
    	mLRContainer.setVisibility(View.INVISIBLE);
    	mLeftlv = (ListView)mViewNearseller.findViewById(R.id.nearseller_left_list);
    	mRightlv = (ListView)mViewNearseller.findViewById(R.id.nearseller_right_list);
    	mBottomlv = (XListView)mViewNearseller.findViewById(R.id.nearseller_bottom_list);
    	mBottomlv.setXListViewListener(new XListViewListener());
    	mBottomlv.setPullLoadEnable(true);      //允许加载更多
    	mLeftlv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			if(mCategoryAdapter == null) return;   //抽屉内容还没有加载出来时直接退出
    			if(mbCar){ //所有车型对应界面
    				// Row 0 is the "全部" entry: it clears the service filter, reloads page 1 and
    				// closes the drawer, since pushHeadMenu(1, ...) toggles an open category
    				// drawer shut.
    				if(position == 0){
    					mServiceId = -1;
    					mbNoMore = false;
    					mCurPage = 1;
    					mBottomlv.setNoMore(mbNoMore);
    					setRefreshState();
    					getSellerList(mOrderBy);
    					pushHeadMenu(1, "miaoshuString1");
        				mCartv.setText(mCategoryData_RCS.get(position).name);
    				}else{
    					// Other rows only fill the right list with their services; the sellers
    					// reload once a service is picked there. Example: position 3 uses
    					// mCategoryChildData.get(2), the services of the third category from the
    					// server.
    					mCategoryAdapter.setSelectedPos(position);
        				ArrayList<CategoryListData> datatemp = mCategoryChildData.get(position-1);
        				mCategoryChildAdapter = new CategoryListAdapter(mContext, datatemp, 2);
        				mRightlv.setAdapter(mCategoryChildAdapter);
        				mCategoryChildAdapter.notifyDataSetChanged();
        				mCartv.setText(mCategoryData_RCS.get(position).name);
    				}
    			}else if(mbQuyu){  //更多城市区域对应界面
    				// The region id comes from the adapter's own rows; the leading "全部" row has id
    				// -1, which drops the region filter in getSellerList.
    				mRegionId = mCategoryAdapter.mData.get(position).id;
    				mbNoMore = false;
					mCurPage = 1;
					mBottomlv.setNoMore(mbNoMore);
					setRefreshState();
    				getSellerList(mOrderBy);
    				pushHeadMenu(2, "miaoshuString2");
    				mQuyutv.setText(mQuyuListData.get(position).name);
    			}else if(mbNearme){   //离我最近、智能排序、more
    				// Picking a sort row only marks it; the new order is read and sent when
    				// pushHeadMenu(3, ...) below closes the drawer.
    				mCategoryAdapter.changeItemViewStatus(position);
    				mNearmeId = mCategoryAdapter.getNearmeId();
    				String nmstr = mCategoryAdapter.getNearmeStr();
    				if(nmstr!=null) mNearmetv.setText(nmstr);
    				else mNearmetv.setText("离我最近");
    				pushHeadMenu(3, "miaoshuString3");
    			}
    		}	
    	});
    	
    	mRightlv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// Only a type 2 right-list adapter is acted on, which is the kind built from a
    			// category's services.
    			if(mCategoryChildAdapter.mCategory == 2){
    				// Choosing a service resets paging, reloads with that service and closes the
    				// category drawer.
    				mServiceId = mCategoryChildAdapter.mData.get(position).id;
    				mbNoMore = false;
    				mCurPage = 1;
    				mBottomlv.setNoMore(mbNoMore);
    				setRefreshState();
					getSellerList(mOrderBy);
    				pushHeadMenu(1, "miaoshuString4");
    			}
    		}
    	});
    	
    	mSellerData = new ArrayList<SellerData>();  
    	mSellerAdapter = new SellerListAdapter(mContext, mSellerData, mBottomlv);
    	mBottomlv.setAdapter(mSellerAdapter);
    	mBottomlv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// Seller positions are offset by one: row 0 is skipped and position 1 maps to
    			// mSellerData index 0.
    			if(position>0){
    				Intent intent = new Intent(mContext, SellerDetailActivity.class);
                	Bundle bundle = new Bundle();
        			bundle.putInt("shopid", mSellerData.get(position-1).mId);
        			intent.putExtras(bundle);
    				((MainActivity)mContext).startActivityForResult(intent, 12);
    			}
    		}
    	});
    	// The map button opens the map search screen with the current location's coordinates and
    	// name and the session city's id.
    	mIv = (RelativeLayout)mViewNearseller.findViewById(R.id.map_rl);
        mIv.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {

        Intent searchc=new Intent(mContext,ActivityMapSearchpio.class);

        Bundle b = new Bundle();

        b.putDouble("findjindu", MySession.getInstance().getMyCurCity().jindu);

        b.putDouble("findweidu", MySession.getInstance().getMyCurCity().weidu);

        b.putInt("findcityid", MySession.getInstance().getCityInfo(mContext).id);

        b.putString("findadrress", MySession.getInstance().getMyCurCity().name);

        searchc.putExtras(b);

        mContext.startActivity(searchc);

        }

        });    	

	}
	
	//Handler
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		JSONObject obj; 
		// Runs on the thread that created the page; every reply of any kind first clears
		// mbIsLoadingData so the header buttons respond again.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mbIsLoadingData = false;
			if(msg.what == 1){     //获得每个城市的区名称
				try {					
					// Region replies are read from mPost1, the poster getCityQuyu uses.
					obj = new JSONObject(mPost1.getResponse());
					if(obj.getString("code").equals("200000")){
						JSONArray quyu = (JSONArray) obj.get("data");
						
						MySession.getInstance().mCityQuyu = new ArrayList<CityQuyu> ();//这个是全局的，把服务器请求得到的数据保存到这里，以免多次请求。
						
						CityQuyu qy = new CityQuyu();
						qy.cityId= MySession.getInstance().getCityInfo(mContext).id;
						qy.name= "全部";
						qy.id= -1;
		               	MySession.getInstance().mCityQuyu.add(qy);         //添加一个全部区，其id为-1，其cityID为当前的CITYID
		               	
						for(int i = 0; i < quyu.length(); i++){
							JSONObject tempjs = (JSONObject)quyu.get(i);
							CityQuyu qy1 = new CityQuyu();
							qy1.id= tempjs.getInt("id");
							qy1.cityId= tempjs.getInt("cityId");
							qy1.name= tempjs.getString("name");
							MySession.getInstance().mCityQuyu.add(qy1);   //将获得的js放到quyud这个内部数据结构里面
						}
						
						ArrayList<CityQuyu> quyud = MySession.getInstance().mCityQuyu;
				    	mQuyuListData = new ArrayList<CategoryListData> ();
				    	for (int j = 0; j < quyud.size(); j++) {         //将上面quyud类的name id 拷贝到 mQuyuListData
				    		CategoryListData cdd = new CategoryListData();
				    		cdd.name = quyud.get(j).name;
				    		cdd.id = quyud.get(j).id;
				    		mQuyuListData.add(cdd);
						}
						// Regions have no second level, so the right list is emptied.
						mCategoryAdapter = new CategoryListAdapter(mContext, (ArrayList<CategoryListData>) mQuyuListData, 2);
						mLeftlv.setAdapter(mCategoryAdapter);                                         //左侧列表设置上面得到的数据
						mCategoryAdapter.notifyDataSetChanged();
						mRightlv.setAdapter(null);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}else if(msg.what == 2){  //获得商家的数据
				// The flag is copied and cleared before parsing, so it ends up cleared even when
				// parsing fails.
				boolean loadMore = mbLoadMore;
				mbLoadMore = false;
				try {
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						// A load-more reply appends to the current list. Any other reply replaces
						// the list. mbLoadMore is cleared when any seller reply arrives.
						if(!loadMore){
							mSellerData.clear();			//先清空该类数据	
						}
						JSONArray allSellers = (JSONArray) obj.get("data");
						// An empty page marks the end of the data; the toast below shows in the
						// same case, including an empty first page.
						if(allSellers.length() == 0){
							mbNoMore = true;
							mBottomlv.setNoMore(mbNoMore);
						}
						
						if(allSellers.length()==0){
							//没有找到
							Toast.makeText(mContext, "没有搜索到商家信息", Toast.LENGTH_SHORT).show();
						}
						// Distances arrive as metres in text and show with at most two decimals.
						// Example: "1534" becomes 1.534 and shows "1.53km", "850.5" shows
						// "850.5m", and 1000000 or more shows ">1000km".
						DecimalFormat doubleFormat = new DecimalFormat("#.##");
						for(int i=0; i < allSellers.length(); i++){
							JSONObject seller = allSellers.getJSONObject(i);
							SellerData sd = new SellerData();
							sd.mId = seller.getInt("id");
							sd.mName = seller.getString("name");
							sd.mImageUrl = seller.getString("shopPicUrl");
							sd.mRegionName = seller.getString("regionName");
							sd.mAddress = seller.getString("address");
							sd.mIsCertification = seller.getBoolean("certification");
							sd.mIsreservation  = seller.getBoolean("reservation");
							sd.mGrade = seller.getInt("avgGrade");
							sd.mGoods = seller.getInt("goods");
							sd.mTotalEstimates = seller.getInt("estimates");
							sd.mTotalOrders = seller.getInt("orders");
							sd.mDistance = seller.getString("distance");  //单位是m
							float dis = Float.parseFloat(sd.mDistance);
							if(dis >= 1000 && dis < 1000000){
								dis = dis/1000.0f;
								sd.mDistance = doubleFormat.format(dis)+"km";
							}else if(dis < 1000){
								sd.mDistance = doubleFormat.format(dis)+"m";
							}else{
								sd.mDistance = ">1000km";   //超过1000km
							}
							mSellerData.add(sd);
						}
						mSellerAdapter.notifyDataSetChanged();
					}
					// The search is marked finished and the refresh and load-more indicators are
					// stopped after any parsed reply, even when the code is not the success code.
					stopListViewLoad();
					mIsSearchOver = true;
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error, the rows added before the failure stay in the list, the
					// view refreshes and loading ends the same way as on success.
					mSellerAdapter.notifyDataSetChanged();
					stopListViewLoad();
					mIsSearchOver = true;
				}
				
					
			}else if(msg.what == 3){//获得分类的数据
				try {
					// Category replies are read from mPost, the same poster that seller requests
					// use.
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						
						JSONArray all = (JSONArray) obj.get("data");
						//处理“全部项”
						CategoryListData cdd = new CategoryListData();
						cdd.id = -1;
						cdd.name="全部";
						// The "全部" row goes in first, so each category row position is one ahead
						// of its child list index.
						mCategoryData_RCS.add(cdd);
						//处理所有的一级菜单和二级菜单
						for(int i=0; i < all.length(); i++){
							JSONObject tjs = all.getJSONObject(i);
							CategoryListData cd = new CategoryListData();
							cd.id = tjs.getInt("id");
							cd.name = tjs.getString("name");
							mCategoryData_RCS.add(cd);
							//处理二级菜单
							ArrayList<CategoryListData> tempArray = new ArrayList<CategoryListData>();
							JSONArray childArray = tjs.getJSONArray("services");
							for(int j = 0; j < childArray.length(); j++)
							{
								CategoryListData cld = new CategoryListData();
								JSONObject childjs = childArray.getJSONObject(j);
								cld.id = childjs.getInt("id");
								cld.name = childjs.getString("name");
								tempArray.add(cld);
							}
						   // Inserting at i keeps child list i paired with category row i+1.
						   mCategoryChildData.add(i, tempArray);
						}

						// The left list shows categories at once, and the right list stays empty
						// until a category row is picked.
						mCategoryAdapter = new CategoryListAdapter(mContext,(ArrayList<CategoryListData>) mCategoryData_RCS, 1);
						mLeftlv.setAdapter(mCategoryAdapter);
						mRightlv.setVisibility(View.VISIBLE);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "解析人车生活json错误", Toast.LENGTH_SHORT).show();
				}
			}
		}		
	};
	
	//获得地点的各个区域
	private void getCityQuyu(){
		// A non-empty held list is shown without a request, and the loading flag is cleared here
		// because no reply will come. pushHeadMenu sets mQuyuListData to null before calling, so
		// from there a request is always sent.
		if(mQuyuListData!=null && mQuyuListData.size()>0){
			mCategoryAdapter = new CategoryListAdapter(mContext, (ArrayList<CategoryListData>) mQuyuListData, 2);
			mLeftlv.setAdapter(mCategoryAdapter);
			mCategoryAdapter.notifyDataSetChanged();
			mRightlv.setAdapter(null);
			mbIsLoadingData = false;    	
		}else{
			// Each request body uses the same envelope: a timestamp id, a caller tag and a sign
			// made from that id, with the call's parameters under data.
			JSONObject json = new JSONObject();
	    	JSONObject data = new JSONObject();
	    	String id = MySession.getTimeStamp();
	    	try {
				json.put("id", id);
		    	json.put("caller", "UserAndroid");
		    	json.put("sign", MySession.getSign(id));
		    	data.put("devicesn", MySession.getInstance().devicesn);
		    	//获取cityInfo
		    	data.put("cityId", MySession.getInstance().getCityInfo(mContext).id);
		    	json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The reply arrives on mHandler as message 1.
			mPost1.postData("/city/region", json, mHandler, 1);
		}
	}
	
	//获取分类数据
	private void getCategory(){
		// Categories are fetched once per page object; later opens rebuild the adapter from
		// mCategoryData_RCS and clear the loading flag directly.
		if(mCategoryData_RCS.size()>0){//说明mCategoryData_RCS里面有数据
			mbIsLoadingData = false;
			mCategoryAdapter = new CategoryListAdapter(mContext, (ArrayList<CategoryListData>) mCategoryData_RCS, 1);
			mLeftlv.setAdapter(mCategoryAdapter);
			mRightlv.setVisibility(View.VISIBLE);
			mCategoryAdapter.notifyDataSetChanged();
			if(mCategoryChildAdapter!=null)mCategoryChildAdapter.notifyDataSetChanged();
		}else{
			// Both lists are emptied before the request, so the drawer shows no stale rows while
			// the reply is pending.
			mCategoryData_RCS.clear();
			mCategoryChildData.clear();
			if(mCategoryAdapter!=null)mCategoryAdapter.notifyDataSetChanged();
			if(mCategoryChildAdapter!=null)mCategoryChildAdapter.notifyDataSetChanged();
			JSONObject json = new JSONObject();
	    	JSONObject data = new JSONObject();
	    	String id = MySession.getTimeStamp();
	    	try {
				json.put("id", id);
		    	json.put("caller", "UserAndroid");
		    	json.put("sign", MySession.getSign(id));
		    	data.put("devicesn", MySession.getInstance().devicesn);
		    	json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The reply arrives on mHandler as message 3.
			mPost.postData("/category/getAll", json, mHandler, 3);
		}
	}
	
	/**
	 * Called before a filter-driven reload, so the next reply replaces the list while the list
	 * shows its refreshing indicator.
	 */
	public void setRefreshState(){
		mbLoadMore = false;
		mBottomlv.setRefreshingState();
	}
	
	//获得商家列表
	public void getSellerList(String orderBy){
		// Sends one page for the current filters; the reply comes back as message 2, and
		// mbLoadMore decides whether it is appended.
		mIsSearchOver = false;
		JSONObject json = new JSONObject();
    	JSONObject data = new JSONObject();
    	String id = MySession.getTimeStamp();
    	try {
			json.put("id", id);
	    	json.put("caller", "UserAndroid");
	    	json.put("sign", MySession.getSign(id));
	    	CityInfo ci = MySession.getInstance().getCityInfo(mContext);
	    	CityInfo myCurCity = MySession.getInstance().getMyCurCity();
	    	// The coordinates come from the current location, while cityId comes from the
	    	// session's selected city.
	    	data.put("jingdu", myCurCity.jindu);
	    	data.put("weidu", myCurCity.weidu);
	    	data.put("cityId", ci.id);
	    	// In org.json, put with a null value removes the key, so an unset filter is absent
	    	// from data.
	    	if(mServiceId!=-1) data.put("serviceId", mServiceId);
			else data.put("categoryId", null);
	    	if(mRegionId!=-1) data.put("regionId", mRegionId);
	    	else data.put("regionId", null);
	    	data.put("orderBy", orderBy);
	    	data.put("pageNumber", mCurPage);
	    	json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/shop/filter", json, mHandler, 2);
	}
	
	public boolean onReturnKeyDown(){
    	return false;
    }
	
	/**
	 * Toggles one header drawer: type 1 categories, 2 regions, 3 sort order. For the open drawer
	 * it closes it; for a closed one it opens it and resets the other two buttons. The string
	 * argument is not read. Every call is ignored while mbIsLoadingData is true, including closing
	 * calls from list clicks and the back key.
	 */
	private void pushHeadMenu(int type, String miaoshuString){
		if(mbIsLoadingData) return;  //数据没请求完 不允许管理左边的多级菜单
		if(type == 1){         //所有车型
			if(!mbCar){
				mCurPushed = 1;
				mCarpic1.setImageResource(R.drawable.find_head1_selected);
				mCarpic2.setImageResource(R.drawable.arrow_down);
	    		mCartv.setTextColor(mContext.getResources().getColor(R.color.menuitem_pressed_color));
				mbCar = true;
	    		mLRContainer.setVisibility(View.VISIBLE);
				mBottomlv.setVisibility(View.INVISIBLE);
				// A left adapter of another type is dropped, so the list shows nothing instead of
				// region or sort rows while categories load.
				if(mCategoryAdapter!=null && mCategoryAdapter.mCategory != 1) mCategoryAdapter = null;
				mLeftlv.setAdapter(mCategoryAdapter);  //把以前的分类列表设置到左侧列表上
				// Set before getCategory, which clears it itself when the categories are already
				// held.
				mbIsLoadingData = true;
				getCategory();          //获取分类，然后设置到mLeftlv
	    		if(mbQuyu){
	    			mQuyupic1.setImageResource(R.drawable.find_quyu_normal);
	    			mQuyupic2.setImageResource(R.drawable.arrow_up);
	    	    	mQuyutv.setTextColor(mContext.getResources().getColor(R.color.menuitem_normal_color));
	    			mbQuyu = false;
	    		}
	    		if(mbNearme){
	    			mNearmepic1.setImageResource(R.drawable.find_near_normal);
    				mNearmepic2.setImageResource(R.drawable.arrow_up);
    		    	mNearmetv.setTextColor(mContext.getResources().getColor(R.color.menuitem_normal_color));
	    			mbNearme = false;
	    		}
			}else{
				mCarpic1.setImageResource(R.drawable.find_head1_normal);
				mCarpic2.setImageResource(R.drawable.arrow_up);
	    		mCartv.setTextColor(mContext.getResources().getColor(R.color.menuitem_normal_color));
				mbCar = false;
	    		mLRContainer.setVisibility(View.INVISIBLE);
				mBottomlv.setVisibility(View.VISIBLE);	
				mCurPushed = 0;
			}
		}else if(type == 2){  //更多城市  
			if(!mbQuyu){
				mCurPushed = 2;
				mQuyupic1.setImageResource(R.drawable.find_quyu_selected);
				mQuyupic2.setImageResource(R.drawable.arrow_down);
	    		mQuyutv.setTextColor(mContext.getResources().getColor(R.color.menuitem_pressed_color));		
				mbQuyu = true;
	    		mLRContainer.setVisibility(View.VISIBLE);
				mBottomlv.setVisibility(View.INVISIBLE);		
				int curcity = MySession.getInstance().getCityInfo(mContext).id;  //当前城市
				// The first open requests the regions. Later opens show this page's own region list
				// until the city changes or a region request has not succeeded.
				if(curcity == mPreCity && mQuyuListData != null) {      //点击的时候如果和之前的城市没变，就直接把以前的数据设置到逻辑里即可
					mCategoryAdapter = new CategoryListAdapter(mContext, mQuyuListData, 2);
					mLeftlv.setAdapter(mCategoryAdapter);
					mCategoryAdapter.notifyDataSetChanged();
					mRightlv.setAdapter(null);
					mRightlv.setVisibility(View.INVISIBLE);
				}else{    //城市变了，重新请求区域
					mQuyuListData = null;	// The regions kept are the old city's.
					mLeftlv.setAdapter(null);
					mRightlv.setAdapter(null);
					mbIsLoadingData = true;
					getCityQuyu();
					// Recorded right away, so a later open for the same city reuses mQuyuListData
					// only once message 1 has filled it.
					mPreCity = curcity;
				}
				if(mbCar){
					mCarpic1.setImageResource(R.drawable.find_head1_normal);
					mCarpic2.setImageResource(R.drawable.arrow_up);
					mCartv.setTextColor(mContext.getResources().getColor(R.color.menuitem_normal_color));
					mbCar = false;
				}
	    		if(mbNearme){
	    			mNearmepic1.setImageResource(R.drawable.find_near_normal);
    				mNearmepic2.setImageResource(R.drawable.arrow_up);
    		    	mNearmetv.setTextColor(mContext.getResources().getColor(R.color.menuitem_normal_color));
	    			mbNearme = false;
	    		}
			}else{
				mQuyupic1.setImageResource(R.drawable.find_quyu_normal);
				mQuyupic2.setImageResource(R.drawable.arrow_up);
	    		mQuyutv.setTextColor(mContext.getResources().getColor(R.color.menuitem_normal_color));
				mbQuyu = false;
	    		mLRContainer.setVisibility(View.INVISIBLE);
				mBottomlv.setVisibility(View.VISIBLE);
				mCurPushed = 0;
			}
		}else if(type == 3){  //附近、智能、销量、价格、星级、搜索的更多菜单
			if(!mbNearme){
				mCurPushed = 3;
				mNearmepic1.setImageResource(R.drawable.find_near_selected);
				mNearmepic2.setImageResource(R.drawable.arrow_down);
	    		mNearmetv.setTextColor(mContext.getResources().getColor(R.color.menuitem_pressed_color));
				mbNearme = true;
	    		mLRContainer.setVisibility(View.VISIBLE);
				mBottomlv.setVisibility(View.INVISIBLE);
				// The sort adapter is built with type 3 over an empty list, then marks the row
				// saved in mNearmeId.
				ArrayList<CategoryListData> tempStrData = new ArrayList<CategoryListData>();
				mCategoryAdapter = new CategoryListAdapter(mContext, (ArrayList<CategoryListData>) tempStrData, 3);
				mCategoryAdapter.changeItemViewStatus(mNearmeId);
				mLeftlv.setAdapter(mCategoryAdapter);                //左侧列表设置上面得到的数据
				mRightlv.setAdapter(null);
				if(mbCar){
					mCarpic1.setImageResource(R.drawable.find_head1_normal);
					mCarpic2.setImageResource(R.drawable.arrow_up);
					mCartv.setTextColor(mContext.getResources().getColor(R.color.menuitem_normal_color));
					mbCar = false;
				}
	    		if(mbQuyu){
	    			mQuyupic1.setImageResource(R.drawable.find_quyu_normal);
	    			mQuyupic2.setImageResource(R.drawable.arrow_up);
	    	    	mQuyutv.setTextColor(mContext.getResources().getColor(R.color.menuitem_normal_color));
	    			mbQuyu = false;
	    		}
			}else{                  //重复点击更多菜单，将在左侧出现的菜单抽回 
				mNearmepic1.setImageResource(R.drawable.find_near_normal);
				mNearmepic2.setImageResource(R.drawable.arrow_up);
	    		mNearmetv.setTextColor(mContext.getResources().getColor(R.color.menuitem_normal_color));
				mbNearme = false;
	    		mLRContainer.setVisibility(View.INVISIBLE);
				mBottomlv.setVisibility(View.VISIBLE);
				// Closing the sort drawer always reloads page 1 with the order read from the
				// adapter, and blocks the header buttons until that reply arrives.
				mbNoMore = false;
				mCurPage = 1;
				mBottomlv.setNoMore(mbNoMore);
				mbIsLoadingData = true;	
				setRefreshState();
				mOrderBy = mCategoryAdapter.getNearmeStrForPost();
				getSellerList(mOrderBy);   //重新获取商商家列表，mOrderBy表明排序类型
				mCurPushed = 0;
			}
		}
	}
	
	/**
	 * Routes the return button and the three header buttons.
	 */
	class MyBtOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.return_rl){
				// The return button first closes an open drawer; only when none is open does it
				// call setHomepageView(0).
				if(!onBackKey()){
		        	((MainActivity)mContext).setHomepageView(0);
				}
	        }else if(id == R.id.nearseller_car_bt){  //所有车型菜单
	        	pushHeadMenu(1,"miaoshuString5");
	        }else if(id == R.id.nearseller_quyu_bt){  //更多城市
	        	pushHeadMenu(2,"miaoshuString6");
	        }else if(id == R.id.nearseller_nearme_bt){ //离我最近
	        	pushHeadMenu(3,"miaoshuStrin7");
	        }
        }
		
	}
	
	protected void startActivity(int requestCode, Intent intent) {
	}
	
	/**
	 * Closes the open drawer by toggling it through pushHeadMenu and returns true, or returns
	 * false when mCurPushed is 0. While data loads pushHeadMenu does nothing, yet true is still
	 * returned.
	 */
	public boolean onBackKey(){  //true表示收回了打开的抽屉，false表示没有抽屉
		boolean b=false;
		if(mCurPushed==0) b = false; 
		else {	
			b = true;
			pushHeadMenu(mCurPushed, "onBackKey");
		}
		return b;
	}
	
	//商家家列表
	class SellerListAdapter  extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<SellerData> mData;
		private ListView mListView;
		
		/**
		 * Keeps the list passed in, so rows that mHandler adds to mSellerData appear after
		 * notifyDataSetChanged.
		 */
		SellerListAdapter(Context context, ArrayList<SellerData> data, ListView listView){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mData = data;
			mListView = listView;
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused: a new row is inflated and its child views kept in a SellerView tag,
			// while a recycled row reads that tag back.
			SellerData data = mData.get(position);
			SellerView views;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.find_list_item, null);
				views = new SellerView();
				views.mImageIv = (ImageView)convertView.findViewById(R.id.find_item_shoppic_iv);
				views.mCreditImageIv = (ImageView)convertView.findViewById(R.id.find_item_credit_iv);
				views.mNameTv = (TextView)convertView.findViewById(R.id.find_item_shopname_tv);
				views.mCountTv = (TextView)convertView.findViewById(R.id.find_item_volumns_tv);
				views.mDistanceTv = (TextView)convertView.findViewById(R.id.find_item_distance_tv);
				views.mAddress = (TextView)convertView.findViewById(R.id.find_item_address_tv);
				views.mNeedYyIv = (ImageView)convertView.findViewById(R.id.need_yy_iv);
				views.mStarIvs[0] = (ImageView)convertView.findViewById(R.id.lstar1);
				views.mStarIvs[1] = (ImageView)convertView.findViewById(R.id.lstar2);
				views.mStarIvs[2] = (ImageView)convertView.findViewById(R.id.lstar3);
				views.mStarIvs[3] = (ImageView)convertView.findViewById(R.id.lstar4);
				views.mStarIvs[4] = (ImageView)convertView.findViewById(R.id.lstar5);
				views.mImageIv.setTag(data.mImageUrl);
				convertView.setTag(views);
			}else{
				views = (SellerView)convertView.getTag();
			}
			
			views.mNameTv.setText(data.mName);
			views.mCountTv.setText("成交量 "+data.mTotalOrders);
			views.mAddress.setText("【"+data.mRegionName+"】"+data.mAddress);
			views.mDistanceTv.setText(data.mDistance);
			if(data.mIsreservation) views.mNeedYyIv.setImageResource(R.drawable.find_need_order);
			else views.mNeedYyIv.setImageDrawable(null);
			// Stars show the grade out of five. Example: grade 3 makes stars 0 to 2 good and 3 to
			// 4 gray; a grade above 5 fills all five and skips the second loop.
			int i = 0;
			for( i = 0; i < data.mGrade && i < 5; i++){
				views.mStarIvs[i].setImageResource(R.drawable.lstar_good);
			}
			for( i = data.mGrade; i < 5 && i < 5; i++){
				views.mStarIvs[i].setImageResource(R.drawable.lstar_gray);
			}
			// A URL that is null, empty or one character long falls back to the default picture;
			// otherwise Picasso loads it into the row.
			if(data.mImageUrl==null || data.mImageUrl.isEmpty() || data.mImageUrl.length()<=1)
				views.mImageIv.setImageResource(R.drawable.my_headpic_default);
			else
				Picasso.with(mContext).load(data.mImageUrl).into(views.mImageIv);
			return convertView;
		}		
	}
	
	    /**
	     * Stops both the pull-down and the pull-up indicator, whichever was running, and sets the
	     * refresh time label.
	     */
	    private void stopListViewLoad(){   //xlistview停止刷新
		    mBottomlv.stopRefresh();
	        mBottomlv.stopLoadMore();
	        mBottomlv.setRefreshTime("刚刚");
	}

	class ManCarListItemData{
		int id;
		String servicename;
	}
}
