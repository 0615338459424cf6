/*
 * Shows a filterable, paged list of buy, sell and 呼唤 messages inside a host view. It builds signed
 * JSON requests, sends them through one shared MyHttpPost, and handles every reply in mHandle by
 * its msg.what code: 1 public list, 2 my posts, 3 unshelve, 4 delete, 5 regions, 6 like. Three
 * drop-down containers (type, region, my posts) each hold a ListView, and all of them draw from
 * the shared mCategoryListData. Picking an entry sets the filter and page state, clears mData and
 * sends a fresh request. The list adapter holds the same mData reference, so the handler changes
 * mData and then calls notifyDataSetChanged.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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

import com.synevel.config.CityQuyu;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindMmhhPage {
	private Context mContext;
	private View mView;
	private RelativeLayout mReturnBt,mAddBt,mMaibt,mMyPublishbt,mQuyubt;
	
	private XListView mListview;
	private MmhhListItemAdapter mAdapter;
	private MyOnclick onclick = new MyOnclick();
	private ItemClickListener onitemclick = new ItemClickListener();
	private ArrayList<ItemData> mData = new ArrayList<ItemData>();
	private MyHttpPost mPost = new MyHttpPost();
	private TextView mMaitv,mMyPublishtv,mQuyutv;
	/**
	 * Read only by the public-list reply handler: values 1 to 3 keep only entries whose dataType
	 * ends with BUY, SELL or CHANGE, and 0 keeps every entry.
	 */
	private int buyOrSell = 0;//0显示所有，1买，2卖，3呼唤
	private ImageView mMaipic1,mMaipic2,mMyPublishpic1;
	private LinearLayout mContainer,mContainerb,mContainerc;;
	private ListView mLv1,mLv1b,mLv1c;
	/**
	 * mbBuy, mbMyPublish and mbQuyu record which drop-down is open. Opening one sets the other two
	 * false, and clicking the same button again closes it.
	 */
	boolean mbBuy = false;
	boolean mbMyPublish = false;
	private boolean mbQuyu = false;
	private ArrayList<CategoryItemData> mCategoryListData = new ArrayList<CategoryItemData>();
	private MmhhCategoryItemAdapter mCategoryAdapter = null;
	/**
	 * Chooses whether refresh and load-more call postGetMyPublish or postGetMmhhList, and whether
	 * getView shows the per-row delete icon.
	 */
	boolean mIsShowMyPublish = false;
	/**
	 * A value of -1 means that filter is sent as null instead of an id. Only mQuyuId starts at -1;
	 * the constructor sets mCityId from the session city.
	 */
	int mCityId,mQuyuId = -1;
	/**
	 * Sent as dataType in both list requests. null means all types, otherwise it holds BUY, SELL
	 * or CHANGE, copied from the chosen CategoryItemData.
	 */
	String mDataType;
	/**
	 * mCurType is 0 for all, or 1 to 3 for 买, 卖 and 呼唤, from the public type menu, and it decides
	 * the type passed to the publish screen. mCurMyType does the same for the my-posts menu.
	 */
	int mCurType = 0,mCurMyType = 0;
	/**
	 * Page numbers for the two endpoints start at 1. onLoadMore raises them and a refresh or a new
	 * filter sets them back to 1.
	 */
	int mCurBuyPage = 1,mCurMePage = 1;
	boolean mbNoMore = false;//，所有数据加载完毕，没有更多的数据可以加载
	boolean mbLoadMore = false;//是否是加载更多
	/**
	 * Message ids this device has liked: loaded from the zan table at construction and added to
	 * after each successful like.
	 */
	private ArrayList<Integer> mZanList = new ArrayList<Integer>();
	/**
	 * Allows only one like request in flight. postZan sets it and the what==6 reply clears it.
	 */
	private boolean mIsZaning = false;
	/**
	 * Binds the buttons and the three drop-down lists to shared listeners and hides every
	 * container. It fills the category list with the public labels and loads the liked ids. No
	 * list request is sent from here.
	 */
	public FindMmhhPage(Context c,View v){
		mContext = c;
		mView = v;
		mReturnBt = (RelativeLayout)mView.findViewById(R.id.mmhh_return_bt);
		mReturnBt.setOnClickListener(onclick);
		mAddBt = (RelativeLayout)mView.findViewById(R.id.mmhh_add_bt);
		mAddBt.setOnClickListener(onclick);
		
		mListview = (XListView)mView.findViewById(R.id.mmhh_lv);
		mListview.setXListViewListener(new XListViewListener());
		mListview.setPullLoadEnable(true);
		
		mAdapter = new MmhhListItemAdapter(mContext,mData);
		mListview.setAdapter(mAdapter);
		mMaibt = (RelativeLayout)mView.findViewById(R.id.mmhh_buy_bt);
		mMaipic1 = (ImageView)mView.findViewById(R.id.imageView3);
		mMaipic2 = (ImageView)mView.findViewById(R.id.seller_sc_star_iv);
		mMaitv = (TextView)mView.findViewById(R.id.unorder_seller_name);
		mMaibt.setOnClickListener(onclick);
		mMaitv.setText("全部");
		
		mMyPublishbt = (RelativeLayout)mView.findViewById(R.id.mmhh_publish_bt);
		mMyPublishpic1 = (ImageView)mView.findViewById(R.id.imageView7);
		mMyPublishtv = (TextView)mView.findViewById(R.id.textView4);
		mMyPublishtv.setText("我的\n全部");
		mMyPublishbt.setOnClickListener(onclick);
		
		mQuyubt = (RelativeLayout)mView.findViewById(R.id.mmhh_quyu_bt);
		mQuyutv = (TextView)mView.findViewById(R.id.quyu_tv);
		mQuyubt.setOnClickListener(onclick);
		
		mCityId = MySession.getInstance().getCityInfo(mContext).id;
		mContainer = (LinearLayout)mView.findViewById(R.id.container);
		mContainerb = (LinearLayout)mView.findViewById(R.id.containerb);
		mContainerc = (LinearLayout)mView.findViewById(R.id.containerc);
		mLv1 = (ListView)mView.findViewById(R.id.listView1);
		mLv1b = (ListView)mView.findViewById(R.id.listView1b);
		mLv1c = (ListView)mView.findViewById(R.id.listView1c);
		mLv1.setOnItemClickListener(onitemclick);
		mLv1b.setOnItemClickListener(onitemclick);
		mLv1c.setOnItemClickListener(onitemclick);
		mContainer.setVisibility(View.INVISIBLE);
		mContainerb.setVisibility(View.INVISIBLE);
		mContainerc.setVisibility(View.INVISIBLE);
		setBuyItemData(0);
		initZanList();
	}
	/**
	 * Copies each msgid row of the zan table into mZanList. On an empty table moveToFirst returns
	 * false and the list stays empty.
	 */
	private void initZanList(){
		SQLiteDatabase db = new DatabaseHelper(mContext).getReadableDatabase();
    	Cursor cursor = db.query("zan", new String[] {"msgid"}, null, null, null, null, null);
    	if(cursor.moveToFirst()){
    		do{
    			int temp =cursor.getInt(0);
    			mZanList.add(Integer.valueOf(temp));
    		}while (cursor.moveToNext());
    	}
    	cursor.close();
    	db.close();
	}
	/**
	 * A logged-out user is never treated as having liked. getView calls this only while logged in.
	 */
	private boolean isAlreadyZan(int msgid){
		boolean ret = false;
		if(!MySession.getInstance().getIsLogin()){
			Toast.makeText(mContext, "您还没有登录,请先登陆", Toast.LENGTH_SHORT).show();
			return ret;
		}
		// The int is boxed to an Integer, so contains compares by value and does not treat msgid
		// as an index.
		ret = mZanList.contains(msgid);
		return ret;
	}
	/**
	 * Records a like both in memory, for the rows drawn now, and in the zan table, so initZanList
	 * restores it when the page is next built. The id is stored as a string value.
	 */
	private void doZan(int msgid){
		mZanList.add(Integer.valueOf(msgid));
		SQLiteDatabase db = new DatabaseHelper(mContext).getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("msgid", Integer.toString(msgid));
		db.insert("zan", null, cv);
		db.close();
	}
	/**
	 * A second call while a like is pending returns at once. The msgid is passed on to
	 * postDataWithInt, and the what==6 handler reads it back from the message bundle under the key
	 * "int".
	 */
	void postZan(int msgid){
		if(!mIsZaning){
			mIsZaning = true;
		}else{
			return;
		}
		
		JSONObject json=new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", msgid);
			data.put("devicesn", MySession.getInstance().devicesn);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postDataWithInt("/message/doLike", json, mHandle, 6,msgid);
		
	}
	/**
	 * Clears only the type filter and the paging flags. The city and region filters,
	 * mIsShowMyPublish and the rows in mData are kept.
	 */
	public void resetMmhhPage(){
		mDataType = null;
		mCurType = 0;
		mCurBuyPage = 1;
		mCurMePage = 1;
		mbNoMore = false;//，所有数据加载完毕，没有更多的数据可以加载
		mbLoadMore = false;//是否是加载更多
	}
	/**
	 * Builds a new list instead of clearing the old one, so an adapter made earlier still points
	 * at the old list. This is why the region reply creates a fresh adapter after calling this. A
	 * null session region list gives an empty menu.
	 */
	void setQuyuItemData(){
		mCategoryListData = new ArrayList<CategoryItemData>();
		ArrayList<CityQuyu> cq = MySession.getInstance().mCityQuyu;
		if(cq != null){
			int count = MySession.getInstance().mCityQuyu.size();
			for(int i = 0;i < count;i++){
				CategoryItemData cid = new CategoryItemData();
				cid.Id = cq.get(i).id;
				cid.name = cq.get(i).name;
				mCategoryListData.add(cid);
			}
		}
	}
	/**
	 * Reuses the same list object by clearing it in place, and builds four entries whose dataType
	 * order is null, BUY, SELL, CHANGE. ItemClickListener reads the entry by its clicked position,
	 * so the order decides what each row means.
	 */
	void setBuyItemData(int mine){
		mCityId = MySession.getInstance().getCityInfo(mContext).id;
		if(mCategoryListData == null){
			mCategoryListData = new ArrayList<CategoryItemData>();
		}else{
			mCategoryListData.clear();
		}
		CategoryItemData qb = new CategoryItemData();
		// mine == 0 builds the public labels and any other value builds the 我的 labels. Both lists
		// keep the same dataType order.
		if(mine == 0){ //所有买卖信息		
			//全部
			qb.dataType = null;
			qb.name = "全部";
			mCategoryListData.add(qb);
			
			//买
			CategoryItemData buy = new CategoryItemData();
			buy.dataType = "BUY";
			buy.name = "买";
			mCategoryListData.add(buy);
	
			//卖
			CategoryItemData sell = new CategoryItemData();
			sell.dataType = "SELL";
			sell.name = "卖";
			mCategoryListData.add(sell);
	
			//呼唤
			CategoryItemData hh = new CategoryItemData();
			hh.dataType = "CHANGE";
			hh.name = "呼唤";
			mCategoryListData.add(hh);
		}else{
			qb.dataType = null;
			qb.name = "我的全部";
			mCategoryListData.add(qb);
			CategoryItemData buy = new CategoryItemData();
			buy.dataType = "BUY";
			buy.name = "我的 买";
			mCategoryListData.add(buy);
			
			CategoryItemData sell = new CategoryItemData();
			sell.dataType = "SELL";
			sell.name = "我的 卖";
			mCategoryListData.add(sell);
			
			CategoryItemData hh = new CategoryItemData();
			hh.dataType = "CHANGE";
			hh.name = "我的 呼唤";
			mCategoryListData.add(hh);
		}
	}

	/**
	 * Shows the list's pull-to-refresh indicator without sending anything.
	 */
	public void setRefreshState(){
		mListview.setRefreshingState();
	}
	/**
	 * Requests one page of public messages, filtered by the city, region and type state, with
	 * pageNumber mCurBuyPage. The outer envelope carries a timestamp id and a sign derived from
	 * it. The reply arrives as what==1.
	 */
	public void postGetMmhhList(){
		if(mListview != null){
			mListview.setRefreshingState();
		}
		JSONObject json=new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(idd));
			// -1 for the city comes from the 全国 region entry. With -1 the id is replaced by null.
			if(mCityId == -1){
				data.put("cityId", null);
			}else{
				data.put("cityId", mCityId);
			}
			
			data.put("dataType", mDataType);
			if(mQuyuId == -1){
				data.put("regionId", null);
			}else{
				data.put("regionId", mQuyuId);
			}
			
			data.put("pageNumber", mCurBuyPage);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/message/filter", json, mHandle, 1);	
	}
	/**
	 * Requests one page of the user's own posts by usersn and type, with pageNumber mCurMePage.
	 * City and region are not sent. The reply arrives as what==2.
	 */
	public void postGetMyPublish(){
		if(mListview != null){
			mListview.setRefreshingState();
		}
		JSONObject json=new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("dataType", mDataType);
			data.put("pageNumber", mCurMePage);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/message/myList", json, mHandle, 2);	
	}
	/**
	 * Asks the server to unshelve one of the user's messages. The what==3 reply only shows a toast
	 * and leaves mData unchanged.
	 */
	void postDownMyPublish(int msgid){
		JSONObject json=new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", msgid);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/message/unShelve", json, mHandle, 3);		
	}
	/**
	 * Sends the delete for a message that MyOnclick has already removed from mData. The what==4
	 * reply only shows a toast.
	 */
	void postDelMyPublish(int msgid){
		JSONObject json=new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", msgid);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/message/myDelete", json, mHandle, 4);	
	}
	/**
	 * Asks for the regions of the current session city. The what==5 reply rebuilds the region
	 * menu, which MyOnclick emptied before sending.
	 */
	private void getCityQuyu(){
		JSONObject json=new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().devicesn);
			data.put("cityId", MySession.getInstance().getCityInfo(mContext).id);
			json.put("data", data);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/city/region", json, mHandle, 5);
		
		
	}
	/**
	 * Every branch parses mPost.getResponse(), the body held by the single shared MyHttpPost, and
	 * treats only code "200000" as success.
	 */
	Handler mHandle = new Handler(){
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Handles a public-list page. A new filter or a refresh replaces mData. A load-more
			// appends to it, and an empty page marks the end of the list.
			if(msg.what == 1){//买卖，呼唤信息
				try{
					JSONObject obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						JSONArray objdata = obj.getJSONArray("data");						
						int datacount = 0;
						// Setting mbNoMore stops onLoadMore from raising mCurBuyPage, and
						// setNoMore tells the list view the end was reached.
						if(mbLoadMore){
							datacount = mData.size() - 1;
							if(objdata.length() == 0){//服务器返回没有数据，表示没有更多
								mbNoMore = true;
								mListview.setNoMore(mbNoMore);
							}
						}else{
							mData.clear();
						}
						
						for(int i = 0;i < objdata.length();i++){
							JSONObject tobj = objdata.getJSONObject(i);
							// With buyOrSell at 0 no entry is skipped. For example, buyOrSell 2
							// skips a BUY entry and keeps a SELL entry.
							if(buyOrSell == 1){
								if(!(tobj.getString("dataType") .endsWith("BUY"))){
									continue;
								}
							}else if(buyOrSell == 2){
								if(!(tobj.getString("dataType") .endsWith("SELL"))){
									continue;
								}
							}else if(buyOrSell == 3){
								if(!(tobj.getString("dataType") .endsWith("CHANGE"))){
									continue;
								}
							}
							
							ItemData dd = new ItemData();
							dd.id = tobj.getInt("id");
							dd.type = tobj.getString("dataType");
							// Any dataType other than BUY or SELL is shown as 【呼唤】.
							if(dd.type.equals("BUY")){
								dd.type = "【买】";
							}else if(dd.type.equals("SELL")){
								dd.type = "【卖】";
							}else{
								dd.type = "【呼唤】";
							}
							dd.name = tobj.getString("pubUsername");
							dd.content = tobj.getString("content");
							dd.imgurl = tobj.getString("avatarUrl");
							dd.imgCount = tobj.getInt("imageSize");
							dd.createTime = tobj.getString("createTime");
							dd.cmtNum = tobj.getInt("comments");
							dd.commentNum = Integer.toString(dd.cmtNum);
							dd.zanNum = tobj.getInt("likes");
							dd.zanStr = Integer.toString(dd.zanNum);
							// An empty images array is stored as null instead of a zero-length
							// array. getView treats null as "remove all image rows".
							JSONArray ar = tobj.getJSONArray("images");
							int len = ar.length();
							if(len > 0){
								dd.mImageArray = new String[len];
								for(int j = 0;j < len;j++){
									JSONObject oo = ar.getJSONObject(j);
									dd.mImageArray[j] = oo.getString("ossUrl");
								}
							}else{
								dd.mImageArray = null;
							}
							
							
							mData.add(dd);
						}
					}
					// Reached for any reply code, so the refresh and load-more indicators stop
					// even when the server reports a failure.
					stopListViewLoad();
					mAdapter.notifyDataSetChanged();
					
					// Cleared after the reply so the next reply, without a new load-more, replaces
					// the rows.
					if(mbLoadMore){
						mbLoadMore = false;
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}else if(msg.what == 2){//我的发布
				try{
					JSONObject obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						JSONObject objdata = obj.getJSONObject("data");
						
						int datacount = 0;
						if(mbLoadMore){
							datacount = mData.size() - 1;
							if(objdata.getJSONArray("messages").length() == 0){//服务器返回没有数据，表示没有更多
								mbNoMore = true;
								mListview.setNoMore(mbNoMore);
							}
						}else{
							mData.clear();
						}
						
						JSONArray array = objdata.getJSONArray("messages");
						// The hint toast appears only when the first page is empty. An empty later
						// page only sets the end-of-list flag.
						if(array.length() == 0 && !mbLoadMore){
							Toast.makeText(mContext, "没有发现买卖呼唤信息，发布一条吧", Toast.LENGTH_SHORT).show();
						}
						for(int i = 0;i < array.length();i++){
							JSONObject o = array.getJSONObject(i);
							ItemData dd = new ItemData();
							dd.id = o.getInt("id");
							dd.type = o.getString("dataType");
							if(dd.type.equals("BUY")){
								dd.type = "【买】";
							}else if(dd.type.equals("SELL")){
								dd.type = "【卖】";
							}else{
								dd.type = "【呼唤】";
							}
							dd.name = o.getString("pubUsername");
							dd.content = o.getString("content");
							dd.imgurl = o.getString("avatarUrl");
							dd.imgCount = o.getInt("imageSize");
							dd.createTime = o.getString("createTime");
							dd.cmtNum = o.getInt("comments");
							dd.commentNum = Integer.toString(dd.cmtNum);
							dd.zanNum = o.getInt("likes");
							dd.zanStr = Integer.toString(dd.zanNum);
							JSONArray ar = o.getJSONArray("images");
							int len = ar.length();
							if(len > 0){
								dd.mImageArray = new String[len];
								for(int j = 0;j < len;j++){
									JSONObject oo = ar.getJSONObject(j);
									dd.mImageArray[j] = oo.getString("ossUrl");
								}
							}else{
								dd.mImageArray = null;
							}
							
							
							mData.add(dd);
						}
						stopListViewLoad();
						mAdapter.notifyDataSetChanged();
						
						if(mbLoadMore){
							mbLoadMore = false;
						}
					}else{
						stopListViewLoad();
						mbLoadMore = false;
					}
				}catch(JSONException e){
					e.printStackTrace();
					stopListViewLoad();
					mbLoadMore = false;
				}
			}else if(msg.what == 3){//我的发布 下架
				try{
					JSONObject obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						Toast.makeText(mContext, "成功下架", Toast.LENGTH_SHORT).show();
					}					 
				}catch(JSONException e){
					e.printStackTrace();
				}
			}else if(msg.what == 4){//我的发布 删除
				try{
					JSONObject obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						Toast.makeText(mContext, "成功删除", Toast.LENGTH_SHORT).show();
					}					 
				}catch(JSONException e){
					e.printStackTrace();
				}
			}else if(msg.what == 5){
				try{
					JSONObject obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						JSONArray quyu = (JSONArray)obj.get("data");
						// This list is stored on the MySession singleton, which setQuyuItemData
						// then reads.
						MySession.getInstance().mCityQuyu = new ArrayList<CityQuyu>();
						CityQuyu qy = new CityQuyu();
						qy.cityId = -1;
						qy.name = "全国";
						qy.id = -1;
						MySession.getInstance().mCityQuyu.add(qy);
						CityQuyu qy1 = new CityQuyu();
						qy1.cityId = MySession.getInstance().getCityInfo(mContext).id;
						qy1.name = "全市";
						qy1.id = -1;
						MySession.getInstance().mCityQuyu.add(qy1);
						for(int i = 0;i < quyu.length();i++){
							JSONObject tempjs = (JSONObject)quyu.get(i);
							CityQuyu qy2 = new CityQuyu();
							qy2.id = tempjs.getInt("id");
							qy2.cityId = tempjs.getInt("cityId");
							qy2.name = tempjs.getString("name");
							MySession.getInstance().mCityQuyu.add(qy2);
						}
						setQuyuItemData();
						mCategoryAdapter = new MmhhCategoryItemAdapter(mContext,mCategoryListData);
						mLv1b.setAdapter(mCategoryAdapter);
						mCategoryAdapter.notifyDataSetChanged();
					}					 
				}catch(JSONException e){
					e.printStackTrace();
				}
			}else if(msg.what == 6){
				// Cleared before parsing, so a failed or unreadable like reply still allows the
				// user to try again.
				mIsZaning = false;
				try{
					JSONObject obj = new JSONObject(mPost.getResponse());
					// Only a successful like is recorded in mZanList and the zan table. The row's
					// count and red icon were already updated when the click was made.
					if(obj.getString("code").equals("200000")){
						//记录已经赞过的button
						Bundle bd = msg.getData();
						int msgid = bd.getInt("int");
						doZan(msgid);
						Toast.makeText(mContext, "已赞", Toast.LENGTH_SHORT).show();
					}					 
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Stops both the refresh and the load-more indicators, since either pull may have started the
	 * request, and sets the shown refresh time to "刚刚".
	 */
	private void stopListViewLoad(){
		mListview.stopRefresh();
		mListview.stopLoadMore();
		mListview.setRefreshTime("刚刚");
	}
	/**
	 * One message row. commentNum and zanStr are the string forms of cmtNum and zanNum used by
	 * setText, and the like click keeps zanStr in step with zanNum.
	 */
	static class ItemData{
		String[] mImageArray;
		String content;
		String type;
		int id;
		String name;
		String commentNum;
		int cmtNum;
		int zanNum;
		String zanStr;
		String imgurl;
		int imgCount;
		String createTime;
	}
	/**
	 * Holds the views of one inflated row. The nine image slots are laid out in rows ll1 to ll3,
	 * which getView removes according to the image count.
	 */
	static class ItemView{
		TextView name;
		TextView content;
		ImageView[] imgs = new ImageView[9];
		ImageView headpic;
		LinearLayout ll;
		TextView zanTv;
		ImageView removeRl;
		ImageView commentBt;
		TextView commentNumTv;
		TextView typeTv;
		ImageView zanBt;
		TextView createTime;
		LinearLayout imgBt;
	}
	/**
	 * Renders mData. It holds the same list object as the page, so changes made by the handler
	 * show after notifyDataSetChanged.
	 */
	class MmhhListItemAdapter extends BaseAdapter{
		private ArrayList<ItemData> mData;
		private Context mContext;
		private LayoutInflater mInflater;
		public MmhhListItemAdapter(Context context,ArrayList<ItemData> data){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mData = data;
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
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			ItemData idata = mData.get(arg0);
			arg1 = mInflater.inflate(R.layout.mmhh_list_item, null);
			final ItemView view = new ItemView();
			view.headpic = (ImageView)arg1.findViewById(R.id.mmhh_head_pic);
			view.name = (TextView)arg1.findViewById(R.id.mmhh_name_tv);
			view.content = (TextView)arg1.findViewById(R.id.mmhh_content_tv);
			view.createTime = (TextView)arg1.findViewById(R.id.textView2);
			view.typeTv = (TextView)arg1.findViewById(R.id.type_tv);
			view.typeTv.setText(idata.type);
			view.imgs[0] = (ImageView)arg1.findViewById(R.id.imageView1);	
			view.imgs[1] = (ImageView)arg1.findViewById(R.id.imageView2);
			view.imgs[2] = (ImageView)arg1.findViewById(R.id.imageView3);
			view.imgs[3] = (ImageView)arg1.findViewById(R.id.imageView4);
			view.imgs[4] = (ImageView)arg1.findViewById(R.id.imageView5);
			view.imgs[5] = (ImageView)arg1.findViewById(R.id.imageView6);
			view.imgs[6] = (ImageView)arg1.findViewById(R.id.imageView7);
			view.imgs[7] = (ImageView)arg1.findViewById(R.id.imageView8);
			view.imgs[8] = (ImageView)arg1.findViewById(R.id.imageView9);
			view.ll = (LinearLayout)arg1.findViewById(R.id.lll);
			view.zanTv = (TextView)arg1.findViewById(R.id.zan_tv);
			view.zanTv.setText(idata.zanStr);
			view.removeRl = (ImageView)arg1.findViewById(R.id.del_mmhh_bt);
			
			view.commentBt = (ImageView)arg1.findViewById(R.id.comment_bt);
			view.commentBt.setTag(mData.get(arg0));
			view.commentNumTv = (TextView)arg1.findViewById(R.id.comment_num_tv);
			view.zanBt = (ImageView)arg1.findViewById(R.id.zan_iv);
			// Checking login first keeps isAlreadyZan's not-logged-in toast from showing for every
			// row drawn.
			if(MySession.getInstance().getIsLogin() && isAlreadyZan(idata.id)){
				view.zanBt.setImageResource(R.drawable.zan_red);
			}
			view.zanTv = (TextView)arg1.findViewById(R.id.zan_tv);
			// Carries the message id, starting count, item and count view to the shared click
			// handler through the button tag.
			ZanData zdata = new ZanData();
			zdata.count = idata.zanNum;
			zdata.msgid = idata.id;
			zdata.itemdata = idata;
			zdata.tv = view.zanTv;
			view.zanBt.setTag(zdata);
			// When a like is sent, the count and red icon update at once, before the server
			// replies. The item's zanNum is raised too, so a redrawn row keeps the new count.
			view.zanBt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ZanData zdata = (ZanData)v.getTag();
					// For a logged-out user this shows the login toast and returns false. The next
					// branch then does nothing, because getIsLogin is false.
					if(isAlreadyZan(zdata.msgid)){
						Toast.makeText(mContext, "已赞", Toast.LENGTH_SHORT).show();
					}else if(MySession.getInstance().getIsLogin() && !mIsZaning){
						// Shown count is the count at draw time plus one. For example, 4 likes
						// shows 5, while the item's zanNum also goes from 4 to 5.
						postZan(zdata.msgid);
						zdata.tv.setText(Integer.toString(zdata.count + 1));
						zdata.itemdata.zanNum++;
						zdata.itemdata.zanStr = Integer.toString(zdata.itemdata.zanNum);
						if(v instanceof ImageView){
							((ImageView)v).setImageResource(R.drawable.zan_red);
						}
					}
				}
				
			});
			// The delete icon appears only in my-posts mode. Its tag is the ItemData that
			// MyOnclick removes and whose id it sends.
			if(mIsShowMyPublish){
				view.removeRl.setVisibility(View.VISIBLE);
				view.removeRl.setTag(idata);
				view.removeRl.setOnClickListener(onclick);
			}else{
				view.removeRl.setVisibility(View.INVISIBLE);
			}
			if(idata.mImageArray != null){
				int imgcount = idata.mImageArray.length;
				for(int i = 0;i < imgcount;i++){
					view.imgs[i].setTag(idata.mImageArray[i]);
					// Each image opens ActivityLookImg with its own URL taken from the tag. The
					// cast requires the host Context to be a MainActivity.
					view.imgs[i].setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View arg0) {
							String url = (String)arg0.getTag();
							
							Intent it = new Intent(mContext,ActivityLookImg.class);
							Bundle bd = new Bundle();
							bd.putString("url", url);
							it.putExtras(bd);
							mContext.startActivity(it);
							((MainActivity)mContext).overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
						}
					});
				}
			}
			// The comment button's tag is this row's ItemData, set above.
			view.commentBt.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A logged-in user opens the comment screen with request code 9. A logged-out
					// user is sent to LoginActivity with request code 1.
					if(MySession.getInstance().getIsLogin()){
						ItemData item = (ItemData)v.getTag();
						Intent it = new Intent(mContext,ActivityMmhhComment.class);
						Bundle bd = new Bundle();
						bd.putInt("msgid", item.id);
						bd.putString("imgurl", item.imgurl);
						bd.putString("name", item.name);
						bd.putInt("cmtnum", item.cmtNum);
						bd.putInt("zannum", item.zanNum);
						bd.putString("content", item.content);
						bd.putString("createtime", item.createTime);
						bd.putInt("imgcount", item.imgCount);
						// Image URLs are passed under the keys "0", "1" and so on, up to the
						// server's imageSize count, next to imgcount, so the receiver knows how
						// many keys to read.
						for(int i =0;i < item.imgCount;i++){
							bd.putString(Integer.toString(i), item.mImageArray[i]);
						}
						it.putExtras(bd);
						((MainActivity)mContext).startActivityForResult(it, 9);
						
					}else{
						Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(mContext,LoginActivity.class);
						((MainActivity)mContext).startActivityForResult(intent, 1);
					}
				}				
			});
			
			view.commentNumTv.setText(mData.get(arg0).commentNum);
			view.zanTv.setText(idata.zanStr);
			// 按图片数量去掉多余的图片行
			if(idata.mImageArray == null){
				// Example: 5 images are not under 4 but are under 7, so only ll3 is removed and
				// the first two rows of three slots stay.
				view.ll.removeView(arg1.findViewById(R.id.ll3));
				view.ll.removeView(arg1.findViewById(R.id.ll2));
				view.ll.removeView(arg1.findViewById(R.id.ll1));
			}else if(idata.mImageArray.length < 4){
				view.ll.removeView(arg1.findViewById(R.id.ll3));
				view.ll.removeView(arg1.findViewById(R.id.ll2));
			}else if(idata.mImageArray.length < 7){
				view.ll.removeView(arg1.findViewById(R.id.ll3));
			}
			view.name.setText(idata.name);
			view.content.setText(idata.content);
			view.createTime.setText(idata.createTime);

			// A missing, empty or literal "null" avatar URL falls back to the default picture.
			if (idata.imgurl==null || idata.imgurl.isEmpty() || idata.imgurl.equals("null") || idata.imgurl.length()<1) {
				view.headpic.setImageResource(R.drawable.my_headpic_default);
			}else {
				Picasso.with(mContext).load(idata.imgurl).into(view.headpic);
			}
			
			// Each image slot starts as a white placeholder. A URL of one character or less is
			// skipped, so that slot stays white while the remaining slots up to nine are hidden.
			if(idata.mImageArray != null){
				int len = idata.mImageArray.length;
				for(int i = 0;i < len;i++){
					view.imgs[i].setVisibility(View.VISIBLE);
					view.imgs[i].setImageResource(R.color.white);
					if(idata.mImageArray[i] == null || idata.mImageArray[i].length() <= 1){
						continue;
					}else{
						Picasso.with(mContext).load(idata.mImageArray[i]).into(view.imgs[i]);
					}
					
				}
				for(int i = len;i < 9;i++){
					view.imgs[i].setVisibility(View.INVISIBLE);
				}
			}
			return arg1;
		}
		
	}
	/**
	 * Id is filled only for region entries and dataType only for type entries. The type entries
	 * keep Id at 0 and the region entries keep dataType null.
	 */
	class CategoryItemData{
		int Id;
		String name;
		String dataType;
	}
	/**
	 * The position indexes the shared mCategoryListData, which holds the entries of the drop-down
	 * opened last. The open-flag checks together with the source list make sure the click is
	 * matched to the menu shown.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			CategoryItemData cid = mCategoryListData.get(arg2);
			// The public type branch sets the type filter, resets the public page and leaves
			// my-posts mode. It then falls through to the shared tail, which clears rows and
			// requests the public list.
			if(mbBuy && arg0 == mLv1){
				if(cid.dataType == null){
					mCurType = 0;
					mbMyPublish = false;
					mMaitv.setText("全部");
				}else{
					if((cid.dataType).equals("BUY")){
						mCurType = 1;
						mbMyPublish = false;
						mMaitv.setText("买");
					}else if((cid.dataType).equals("SELL")){
						mCurType = 2;
						mbMyPublish = false;
						mMaitv.setText("卖");
					}else{
						mCurType = 3;
						mbMyPublish = false;
						mMaitv.setText("呼唤");
					}
				}
				mListview.setVisibility(View.VISIBLE);
				mDataType = cid.dataType;
				mCurBuyPage = 1;
				mContainer.setVisibility(View.INVISIBLE);
				mContainerb.setVisibility(View.INVISIBLE);
				mContainerc.setVisibility(View.INVISIBLE);
				mbBuy = false;
				mIsShowMyPublish = false;
			}else if(mbQuyu && arg0 == mLv1b){
				// Index 0 is the 全国 entry, so it also drops the city filter. Index 1, 全市, uses
				// the session city and only drops regionId, since both entries have id -1.
				if(arg2 == 0){
					mCityId = -1;
				}else{
					mCityId = MySession.getInstance().getCityInfo(mContext).id;
				}
				// Both 全国 and 全市 carry id -1, so either one clears the region filter, and any
				// other entry filters by its region id.
				mQuyuId = cid.Id;
				mQuyutv.setText(cid.name);
				mListview.setVisibility(View.VISIBLE);
				mContainer.setVisibility(View.INVISIBLE);
				mContainerb.setVisibility(View.INVISIBLE);
				mContainerc.setVisibility(View.INVISIBLE);
				mbQuyu = false;
				mIsShowMyPublish = false;
			}else if(mbMyPublish && arg0 == mLv1c){
				// The my-posts branch resets its own paging and sends postGetMyPublish. It returns
				// before the shared tail, so no public request is sent.
				mbMyPublish = false;
				if(cid.dataType == null){
					mCurMyType = 0;
					mMyPublishtv.setText("我的\n全部");
				}else{
					if((cid.dataType).equals("BUY")){
						mCurMyType = 1;
						mMyPublishtv.setText("我的买");
					}else if((cid.dataType).equals("SELL")){
						mCurMyType = 2;
						mMyPublishtv.setText("我的卖");
					}else{
						mCurMyType = 3;
						mMyPublishtv.setText("我的\n呼唤");
					}
				}
				mListview.setVisibility(View.VISIBLE);
				mDataType = cid.dataType;
				mContainer.setVisibility(View.INVISIBLE);
				mContainerb.setVisibility(View.INVISIBLE);
				mContainerc.setVisibility(View.INVISIBLE);
				mbBuy = false;
				mCurMePage = 1;
				mbNoMore = false;
				mbLoadMore = false;
				mData.clear();
				
				// A new adapter over the emptied mData is set before the request, so the old rows
				// disappear while the reply is pending.
				mAdapter = new MmhhListItemAdapter(mContext,mData);
				mListview.setAdapter(mAdapter);
				setRefreshState();
				postGetMyPublish();
				mIsShowMyPublish = true;
				return;
			}
			// Shared tail for the type and region branches. It clears the end and append flags and
			// the rows, then requests page mCurBuyPage of the public list.
			mbNoMore = false;
			mbLoadMore = false;
			mData.clear();
			mAdapter = new MmhhListItemAdapter(mContext,mData);
			mListview.setAdapter(mAdapter);
			setRefreshState();
			postGetMmhhList();
		}
		
	}
	/**
	 * Renders the drop-down entries by name. It reuses rows, keeping the TextView in the row's
	 * tag.
	 */
	class MmhhCategoryItemAdapter extends BaseAdapter{
		private ArrayList<CategoryItemData> mData;
		private Context mContext;
		private LayoutInflater mInflater;
		public MmhhCategoryItemAdapter(Context c,ArrayList<CategoryItemData> data){
			mContext = c;
			mData = data;
			mInflater = LayoutInflater.from(mContext);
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
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			TextView tv;
			// The gravity and alignment are set again after a reused row is fetched, so every row
			// is left-aligned whichever branch ran.
			if(arg1 == null){
				arg1 = mInflater.inflate(R.layout.city_item, null);
				tv = (TextView)arg1.findViewById(R.id.city_item_tv);
				tv.setGravity(Gravity.LEFT);
				tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
				arg1.setTag(tv);
			}else{
				tv = (TextView)arg1.getTag();
			}
			tv.setGravity(Gravity.LEFT);
			tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
			tv.setText(mData.get(arg0).name);
			return arg1;
		}
		
	}
	static class QuyuData{
		String name;
		int id;
	}
	class XListViewListener implements XListView.IXListViewListener{

		@Override
		public void onRefresh() {
			// A refresh resets both page counters to 1 and the end flag. mbLoadMore false makes
			// the reply replace the rows.
			mbNoMore = false;
			mCurBuyPage = 1;
			mCurMePage = 1;
			mbLoadMore = false;
			if(mIsShowMyPublish){
				postGetMyPublish();
			}else{
				postGetMmhhList();
			}
		}

		@Override
		public void onLoadMore() {
			// Marks the reply as an append. The page number is raised only while more data may
			// exist. Once an empty page has set mbNoMore, further pulls ask for the same page
			// number again.
			mbLoadMore = true;
			if(!mIsShowMyPublish){
				if(!mbNoMore){
					mCurBuyPage++;
				}
				postGetMmhhList();
			}else{
				if(!mbNoMore){
					mCurMePage++;
				}
				postGetMyPublish();
			}
		}
		
	}
	/**
	 * Handles the header buttons, the three drop-down toggles and the row delete icons, all of
	 * which share this one listener.
	 */
	class MyOnclick implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();
			if(id == R.id.mmhh_return_bt){
				((MainActivity)mContext).setFindpageView(0);
			}else if(id == R.id.mmhh_add_bt){
				mContainer.setVisibility(View.INVISIBLE);
				mContainerb.setVisibility(View.INVISIBLE);
				mContainerc.setVisibility(View.INVISIBLE);
				//跳转到发布页面，type为当前类型（1买，2卖，3呼唤），全部时为1
				Intent it = new Intent(mContext,ActivityPublish.class);
				Bundle bd = new Bundle();
				// mCurType 0, meaning all, is sent to the publish screen as type 1. The request
				// code is 8.
				if(mCurType == 0){
					bd.putInt("type", 1);
				}else{
					bd.putInt("type", mCurType);
				}
				
				bd.putString("usersn", MySession.getInstance().usersn);
				it.putExtras(bd);
				((MainActivity)mContext).startActivityForResult(it, 8);
				
			}else if(id == R.id.mmhh_buy_bt){
				// A second click closes the menu. The first click rebuilds the public labels into
				// the shared list and sets a new adapter on mLv1 before marking this menu as open.
				if(mbBuy){
					mbBuy = false;
					mContainer.setVisibility(View.INVISIBLE);
					mContainerb.setVisibility(View.INVISIBLE);
					mContainerc.setVisibility(View.INVISIBLE);
					mListview.setVisibility(View.VISIBLE);
				}else{
					mListview.setVisibility(View.VISIBLE);
					mContainer.setVisibility(View.VISIBLE);
					mContainerb.setVisibility(View.INVISIBLE);
					mContainerc.setVisibility(View.INVISIBLE);
					// An alpha of 230 out of 255 leaves the menu background slightly see-through
					// over the list.
					mContainer.getBackground().setAlpha(230);
					mContainer.invalidate();
					setBuyItemData(0);
					mCategoryAdapter = new MmhhCategoryItemAdapter(mContext,mCategoryListData);
					mLv1.setAdapter(mCategoryAdapter);
					mbBuy = true;
					mbQuyu = false;
					mbMyPublish = false;
				}
			}else if(id == R.id.mmhh_quyu_bt){
				// Opening the region menu empties the shared list and asks the server for regions.
				// The menu is filled only in the what==5 handler.
				if(mbQuyu){
					mbQuyu = false;
					mContainer.setVisibility(View.INVISIBLE);
					mContainerb.setVisibility(View.INVISIBLE);
					mContainerc.setVisibility(View.INVISIBLE);
					mListview.setVisibility(View.VISIBLE);
				}else{
					mbBuy = false;
					mbQuyu = true;
					mbMyPublish = false;
					mListview.setVisibility(View.VISIBLE);
					mContainer.setVisibility(View.INVISIBLE);
					mContainerb.setVisibility(View.VISIBLE);
					mContainerc.setVisibility(View.INVISIBLE);
					mContainerb.getBackground().setAlpha(230);
					mContainerb.invalidate();
					mCategoryListData.clear();
					getCityQuyu();
				}
			}else if(id == R.id.mmhh_publish_bt){
				// Opening the my-posts menu fills the shared list with the 我的 labels, which keep
				// the same dataType order as the public menu.
				if(mbMyPublish){
					mbMyPublish = false;
					mContainer.setVisibility(View.INVISIBLE);
					mContainerb.setVisibility(View.INVISIBLE);
					mContainerc.setVisibility(View.INVISIBLE);
					mListview.setVisibility(View.VISIBLE);
				}else{
					mListview.setVisibility(View.VISIBLE);
					mContainer.setVisibility(View.INVISIBLE);
					mContainerb.setVisibility(View.INVISIBLE);
					mContainerc.setVisibility(View.VISIBLE);
					mContainerc.getBackground().setAlpha(230);
					mContainerc.invalidate();
					// 1 selects the 我的 labels, and any non-zero value would do the same.
					setBuyItemData(1);
					mCategoryAdapter = new MmhhCategoryItemAdapter(mContext,mCategoryListData);
					mLv1c.setAdapter(mCategoryAdapter);
					mbMyPublish = true;
					mbQuyu = false;
					mbBuy = false;
					
				}
			}else if(id == R.id.del_mmhh_bt){
				// The row is removed locally before the delete request is sent, by the same
				// ItemData object stored in the icon's tag. It is matched by reference, since
				// ItemData does not override equals.
				mData.remove((ItemData)arg0.getTag());
				mAdapter.notifyDataSetChanged();
				postDelMyPublish(((ItemData)arg0.getTag()).id);
			}
		}
		
	}
	/**
	 * Tag object for a like button. count is the like count when the row was drawn and is not
	 * raised by a click.
	 */
	static class ZanData{
		ItemData itemdata;
		TextView tv;
		int msgid;
		int count;
	}

}
