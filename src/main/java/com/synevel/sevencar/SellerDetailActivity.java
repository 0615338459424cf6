/*
 * Shows one shop's details and services in three category tabs, lets the user pick services with
 * counts, and hands the picked set to OrderDetailsActivity. onCreate reads the "shopid" extra,
 * sets the favourite star from the local collection table, fills the car label from the session
 * and posts a detail request. mHandler's what==1 branch parses the reply into mShopDetails and
 * three ServiceDetails lists, inflates one row per service into three unattached LinearLayouts,
 * and shows the second tab. Every row image and button click goes through one shared MyOnclick,
 * which keeps mUserOrders, mSelectedServiceCount and each isselected flag in step; car, time and
 * price choices come back through onActivityResult.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.CityInfo;
import com.synevel.config.MyCarInfo;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerDetailActivity  extends Activity  {
	
	/**
	 * Request code for MycarsListActivity; onActivityResult compares requestCode with it to read
	 * back "carid" and "carname".
	 */
	public static final int GET_CAR=3;
	/**
	 * Request code for DateTimeActivity; onActivityResult stores the returned "datetime" string in
	 * mOrderDateTimeStr.
	 */
	public static final int GET_DATE_TIME=4;
	
	/**
	 * Code used when opening Activitychangeprice for a selected service whose oldpp is below
	 * 0.001.
	 */
	public static final int GET_LING_PRICE=6;
	/**
	 * Comes from the "shopid" extra and is used in the detail and favourite requests, the local
	 * collection queries and every child screen opened from here.
	 */
	int mShopId;
	ImageView mImageIv;
	TextView mSellerNameTv;
	TextView mSellerVolumeTv;
	TextView mSellerCommentTv;
	TextView mSellerAddressTv;
	TextView mCarNameTv;
	
	private RelativeLayout mOrderTimeBt;
	private TextView mOrderTimeTv;
	private RelativeLayout mChooseMyCarBt;
	
	/**
	 * -1 means no car is known; tijiaoshuju refuses to build an order while it is -1.
	 */
	int mCarId;
	String mCarName;
	
	RelativeLayout mReturnBt;
	RelativeLayout mSellerAddressBt;
	RelativeLayout mShopDetailsIv;
	/**
	 * Each of these holds the inflated rows of one category; only one at a time is attached to
	 * mServiceContainer, so rows and their selection state survive tab switches.
	 */
	LinearLayout mServiceContainer1;
	LinearLayout mServiceContainer2;
	LinearLayout mServiceContainer3;
	
	private RelativeLayout mTelBt; //拨叫电话
	
     /*
      * 服务数据结构
      */
	class ServiceDetails{
		int id;
		int categoryId;//所属服务分类ID
		String categoryName;//所属服务分类名称
		String name;//服务名称
		int vol;//历史成交量
		int mins;//预估服务时长：分钟
		double op;//原价
		/**
		 * Current price used for totals; Activitychangeprice can overwrite it, while oldpp keeps
		 * the value parsed from the server.
		 */
		double pp;//产品单价
		double danjia;//产品单价		
		/**
		 * Set to 1 on selection and moved up or down by 1 with the add and delete images;
		 * tijiaoshuju multiplies both pp and mins by it.
		 */
		int shuliang;
		boolean isselected=false;
		/**
		 * Copy of the parsed pp. It decides whether selecting must prompt for a price (below
		 * 0.001) and is the text restored when a row is deselected.
		 */
		double oldpp;
		
		 	
		//从json解析出来	
		public void getFromJson(JSONObject json)
		{
			// Each get call throws when its key is missing, so parsing stops at the first missing
			// key and later fields keep their defaults. Example: a missing "op" leaves op, pp and
			// oldpp at 0.0, so selecting that row then opens the price prompt.
			try {
				id=json.getInt("id");
				categoryId=json.getInt("categoryId");
				categoryName=json.getString("categoryName");
				name=json.getString("name");
				vol=json.getInt("vol");
				mins=json.getInt("mins");
				op=json.getDouble("op");
				pp=json.getDouble("pp");
				// Copied right after pp so oldpp keeps the server price even after pp is replaced.
				oldpp=pp;
				

			} catch (JSONException e) {
				e.printStackTrace();
				// getApplicationContext here resolves to the enclosing activity, since
				// ServiceDetails is an inner class.
				Toast.makeText(getApplicationContext(), "解析商家服务详情json对象出错", Toast.LENGTH_SHORT).show();
			}
			
		}
		
		
	}
	
	/*
	 * 用户选择的服务 
	 */
	private int mSelectedServiceCount=0;
	
	/**
	 * Hidden and given weight 0 in onCreate; MyOnclick sets weight 1 and makes it visible on the
	 * first selection.
	 */
	private Button mConfirmOrdersBt;
	
	/**
	 * Scales width from 10% to full over 500 ms and plays when the confirm button appears.
	 */
	private Animation mScaleAnimation;
	private Context mwContext;
	
	private LinearLayout mServiceBt1;
	private LinearLayout mServiceBt2;
	private LinearLayout mServiceBt3;
	
	
	private TextView mst1;
	private TextView mst2;
	private TextView mst3;
	
	/**
	 * The first avgGrade of these, at most five, get the lit star image once details arrive.
	 */
	ImageView[] mStarIvs=new ImageView[5];
	
	LinearLayout mServiceContainer;
	
	ImageView mScStar;
	
	RelativeLayout mCollectionBt;
	MyOnclick onclick;
	
	/**
	 * All three requests share this one object; each mHandler branch reads its reply through
	 * mPost.getResponse().
	 */
	MyHttpPost mPost=new MyHttpPost();
	/**
	 * Fields keep their defaults until what==1 parses "shopDetail": name and contact null,
	 * reservation false, coordinates 0.
	 */
	ShopDetails mShopDetails=new ShopDetails();
	Vector<ServiceDetails> mService1List=new Vector<ServiceDetails>();
	Vector<ServiceDetails> mService2List=new Vector<ServiceDetails>();		
	Vector<ServiceDetails> mService3List=new Vector<ServiceDetails>();
	
	private LayoutInflater mInflater;
	/**
	 * Selected services in selection order. Positions in this list are sent to Activitychangeprice
	 * as "suoyin" and used again in onActivityResult, so any reordering changes which entry a
	 * later index points to.
	 */
	private ArrayList<ServiceDetails> mUserOrders=new ArrayList<ServiceDetails>();
	
	/**
	 * From the "fromoc" extra; when true, a successful favourite removal returns RESULT_OK and
	 * closes this screen.
	 */
	private boolean mbFromOrderCollection; //是否来自我的收藏界面
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_service);
              
        mwContext=getApplicationContext();
        
        // X scales from 0.1 to 1.0 while Y stays at 1.0, so the button grows sideways only.
        mScaleAnimation=new ScaleAnimation(0.1f, 1.0f, 1.0f, 1.0f);
        mScaleAnimation.setDuration(500);
        
        mIt=getIntent();
        // The launching intent must carry extras; getInt returns 0 when "shopid" is absent.
        Bundle bundle=mIt.getExtras();
        mShopId=bundle.getInt("shopid");
        mbFromOrderCollection=bundle.getBoolean("fromoc", false);
        
        // One listener serves the static buttons and all row images; onClick dispatches on the
        // clicked view's id.
        onclick=new MyOnclick();
        
        mReturnBt=(RelativeLayout)findViewById(R.id.seller_list_return_bt);
        mReturnBt.setOnClickListener(onclick);
        mCollectionBt=(RelativeLayout)findViewById(R.id.seller_list_collection_bt);
        mCollectionBt.setOnClickListener(onclick);
        
        mImageIv=(ImageView)findViewById(R.id.seller_head_pic);
        mImageIv.setOnClickListener(onclick);
        mSellerNameTv=(TextView)findViewById(R.id.order_detail_seller_detail_name);
        mStarIvs[0]=(ImageView)findViewById(R.id.lstar1);
        mStarIvs[1]=(ImageView)findViewById(R.id.lstar2);
        mStarIvs[2]=(ImageView)findViewById(R.id.lstar3);
        mStarIvs[3]=(ImageView)findViewById(R.id.lstar4);
        mStarIvs[4]=(ImageView)findViewById(R.id.lstar5);        
        mSellerVolumeTv=(TextView)findViewById(R.id.seller_volume_tv);
        mSellerCommentTv=(TextView)findViewById(R.id.seller_comment_tv);
        mSellerAddressTv=(TextView)findViewById(R.id.seller_address_tv);
        mSellerAddressBt=(RelativeLayout)findViewById(R.id.seller_address_bt);
        mSellerAddressBt.setOnClickListener(onclick);
                
        mShopDetailsIv=(RelativeLayout)findViewById(R.id.shop_details_iv);
        mShopDetailsIv.setOnClickListener(onclick);
        
        //点击分类按钮
        mServiceBt1=(LinearLayout)findViewById(R.id.service_bt1);
        mServiceBt2=(LinearLayout)findViewById(R.id.service_bt2);
        mServiceBt3=(LinearLayout)findViewById(R.id.service_bt3);
        
        //分类标签，选中的标签背景变绿
        mst1 = (TextView)findViewById(R.id.name);
        mst2 = (TextView)findViewById(R.id.textView2);
        mst3 = (TextView)findViewById(R.id.textView3);
        
        // The second label starts green because the second category is the default tab.
        mst2.setBackgroundColor(Color.rgb(0x00, 0xff, 0x00));
        
        mServiceBt1.setOnClickListener(onclick);
        mServiceBt2.setOnClickListener(onclick);
        mServiceBt3.setOnClickListener(onclick);
        
        
        mServiceContainer=(LinearLayout)findViewById(R.id.container);
        
        // Built in code and filled by mHandler once the service lists are parsed.
        mServiceContainer1=new LinearLayout(SellerDetailActivity.this);
        mServiceContainer2=new LinearLayout(SellerDetailActivity.this);
        mServiceContainer3=new LinearLayout(SellerDetailActivity.this);
               
        mServiceContainer1.setOrientation(LinearLayout.VERTICAL);
        mServiceContainer2.setOrientation(LinearLayout.VERTICAL);
        mServiceContainer3.setOrientation(LinearLayout.VERTICAL);
            
        mInflater=LayoutInflater.from(this);
        
        //默认选中第二类服务
        mServiceBt1.setBackgroundColor(getResources().getColor(R.color.white));
        // Second tab starts gray, matching the container that mHandler attaches after parsing.
        mServiceBt2.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        mServiceBt3.setBackgroundColor(getResources().getColor(R.color.white));
        
        mConfirmOrdersBt=(Button)findViewById(R.id.order_ok_bt);
        mConfirmOrdersBt.setOnClickListener(onclick);
        // The cast needs the button's parent to be a LinearLayout. Weight 0 plus INVISIBLE keeps
        // the button from taking any share of the row's spare width until a service is chosen.
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)mConfirmOrdersBt.getLayoutParams();
        lp.weight=0;
        mConfirmOrdersBt.setLayoutParams(lp);
        mConfirmOrdersBt.setVisibility(View.INVISIBLE);
        
        mChooseMyCarBt=(RelativeLayout)findViewById(R.id.select_car_bt);
        mChooseMyCarBt.setOnClickListener(onclick);
        mCarNameTv=(TextView)findViewById(R.id.sd_mycar_name);
        
        mOrderTimeBt=(RelativeLayout)findViewById(R.id.order_time_rl);
        mOrderTimeBt.setOnClickListener(onclick);
        mOrderTimeTv=(TextView)findViewById(R.id.seller_order_time_tv);
  
        
        mScStar=(ImageView)findViewById(R.id.seller_sc_star_iv);
        //检测是否已经收藏此商家
        SQLiteDatabase db=new DatabaseHelper(SellerDetailActivity.this).getReadableDatabase();
        Cursor cursor=db.rawQuery("select * from collection where shopid=?;", new String[]{Integer.toString(mShopId)});
        if(cursor.moveToFirst())
        {
        	 mScStar.setImageResource(R.drawable.shoucang_real);
        }
        else
        {
        	mScStar.setImageResource(R.drawable.shoucang_empty);
        }
        cursor.close();
        db.close();
                
        // A car id of -1 from the session means none is set; the label joins two car fields with a
        // space.
        MyCarInfo mci=MySession.getInstance().getMyCarInfo(getApplicationContext());
		mCarId=mci.mId;
		mCarName=mci.mCarchexi+" "+mci.mCarchexing;
		
        if(mCarId!=-1)
        {
        	mCarNameTv.setText(mCarName);
        }
        else
        {
        	mCarNameTv.setText("确定您的爱车");
        }
        
        //拨叫电话按钮
        mTelBt=(RelativeLayout)findViewById(R.id.tel_bt);
        mTelBt.setOnClickListener(onclick);
        
        // Stays false until the detail reply is fully parsed; the address button does nothing
        // until then.
        mIsGetSellerDetailOk=false;
        // Called last so every view the handler touches has already been found.
        getSellerDetails();
                
	} //oncreate end
	
	
	
	/*
	 * 收藏某个商家
	 * 参数 shopid   要收藏的商家的id
	 */
	void collectThisSeller(int shopid)
	{
		
		
		//判断是否已经登陆
		if(!MySession.getInstance().getIsLogin())
        {
        	// Without login only a toast is shown. Otherwise the local collection table decides
        	// the direction: an existing row sends its stored collectionid to "/collect/myDelete",
        	// no row sends the shop id to "/collect/myAdd"; the table itself changes only when
        	// mHandler gets the reply.
        	Toast.makeText(getApplicationContext(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
        }
        else
        {
        	//判断是否已经收藏，
        	SQLiteDatabase db=new DatabaseHelper(SellerDetailActivity.this).getReadableDatabase();
        	Cursor cursor=db.rawQuery("select * from collection where shopid=?;", new String[]{Integer.toString(mShopId)});
        	if(cursor.moveToFirst())
        	{
        					
        		// collectionid was stored by the what==2 branch of mHandler when the add
        		// succeeded.
        		int index=cursor.getColumnIndex("collectionid");
        		String conid=cursor.getString(index);
        		// The id is already copied into conid, so cursor and database are closed before
        		// the request is built.
        		cursor.close();
        		db.close();
        		//取消收藏
        		
        		JSONObject json=new JSONObject();
            	JSONObject data=new JSONObject();
            	// Every request uses the same envelope: a timestamp id, caller, a sign computed
            	// from that id, and a "data" object.
            	String id=MySession.getTimeStamp();
            	try {
    				json.put("id", id);
    				json.put("caller", "UserAndroid");
    				json.put("sign",MySession.getSign(id));
    				data.put("usersn", MySession.getInstance().usersn);
    				// parseInt throws NumberFormatException on a non-numeric stored id, which the
    				// JSONException catch does not handle.
    				data.put("collectId", Integer.parseInt(conid));
    				json.put("data", data);    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}                  	
        		
            	// The last argument matches the what==3 branch of mHandler, which handles the
            	// removal reply.
            	mPost.postData("/collect/myDelete", json, mHandler, 3);         		
        		
        	}
        	else
        	{
        		//收藏
        		cursor.close();
        		db.close();
        		JSONObject json=new JSONObject();
            	JSONObject data=new JSONObject();
            	String id=MySession.getTimeStamp();
            	try {
    				json.put("id", id);
    				json.put("caller", "UserAndroid");
    				json.put("sign",MySession.getSign(id));
    				data.put("usersn", MySession.getInstance().usersn);
    				data.put("shopId", shopid);
    				json.put("data", data);    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}                  	
        		
            	// The last argument matches the what==2 branch of mHandler, which stores the new
            	// collection id.
            	mPost.postData("/collect/myAdd", json, mHandler, 2);   		        		
        	}        	
        }  //else end
	} 
	
	
    //获取商家详情
    void getSellerDetails()
    {
    	// Builds the envelope with data {shopId}; a JSONException is only printed, and the request
    	// is still posted with whatever was put before it.
    	JSONObject json=new JSONObject();
    	JSONObject data=new JSONObject();
    	String id=MySession.getTimeStamp();
    	try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(id));
			
			data.put("shopId", mShopId);
			
			json.put("data", data);
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        
                		
		
        	// The last argument matches the what==1 branch of mHandler, which parses details and
        	// builds all service rows.
        	mPost.postData("/shop/getDetail", json, mHandler, 1);        	
	
     }
    
    
    /**
     * The launching intent, kept so it can be handed back with setResult after a removal when
     * opened from the collection list.
     */
    Intent mIt;
    
    private boolean mIsGetSellerDetailOk=false;
    
    
    
    public void showShopDetails()
    {
    	
    	// A URL of one character or less is skipped, leaving the layout's default image.
    	if(mShopDetails.shopPicUrl!=null&&mShopDetails.shopPicUrl.length()>1)
        {
        	Picasso.with(SellerDetailActivity.this)
        	.load(mShopDetails.shopPicUrl)
        	.into(mImageIv);
        }
        if(mShopDetails.name!=null)
        	mSellerNameTv.setText(mShopDetails.name);
        if(mShopDetails.address!=null)
        	mSellerAddressTv.setText(mShopDetails.address);
        // orders and estimates show 0 if parsing stopped before reaching them.
        mSellerVolumeTv.setText("成交量"+mShopDetails.orders);
        mSellerCommentTv.setText(Integer.toString(mShopDetails.estimates)+" 人已评价");
        // When no booking is needed the time row shows a notice; MyOnclick then ignores taps on it
        // and tijiaoshuju accepts a missing time.
        if(mShopDetails.reservation==false)
        {
        	mOrderTimeTv.setText("本店无需预约");
        }
    }
    
    private void startNav()
    {
    	// Start point is the session's current city (jindu, weidu, name) and the end point is the
    	// shop's jingdu and weidu; both go back to the caller through routeplanToNavi, which
    	// closes this screen.
    	CityInfo ci=MySession.getInstance().getMyCurCity();
    	double curjd=ci.jindu;
    	double curwd=ci.weidu;
    	String sname=ci.name;
    	
    	routeplanToNavi(
    			curjd,
    			curwd,
    			sname,
    			mShopDetails.jingdu,
    			mShopDetails.weidu,
    			mShopDetails.name    			
    			);
    	 
    }
    
    private void tijiaoshuju()
    {
    	// Checks run in order: a car, then a chosen time or a shop without booking, then a total
    	// of at least 0.01.
    	if(mCarId==-1)
		{
			Toast.makeText(getApplicationContext(), "请选择车辆", Toast.LENGTH_SHORT).show();
		}
    	else if(mOrderDateTimeStr!=null||mShopDetails.reservation==false)
		{
			//填写数据到订单详情,传递过去的是某个商家的多个服务。所以这里下单的先
			//核对服务数据
			double total=0;
			// Parallel arrays: index i in each one describes the same entry of mUserOrders.
			int[] ids=new int[mUserOrders.size()];
			int[] shuliang=new int[mUserOrders.size()];
			int mins=0;
			double[] price=new double[mUserOrders.size()];
			String[] sns=new String[mUserOrders.size()];
			
			for(int i=0;i<ids.length;i++)
			{
				ids[i]=mUserOrders.get(i).id;
				shuliang[i]=mUserOrders.get(i).shuliang;
				price[i]=mUserOrders.get(i).pp;
				// Example: pp 30.0 with shuliang 2 plus pp 15.5 with shuliang 1 gives total 75.5;
				// mins 20 and 45 give 20*2+45*1 = 85, sent as "85分钟".
				total+=mUserOrders.get(i).pp*mUserOrders.get(i).shuliang;
				sns[i]=mUserOrders.get(i).name;
				int mins1=mUserOrders.get(i).mins;
				mins+=mUserOrders.get(i).shuliang*mins1;
			}
			// A total below 0.01, for instance every selected service still at pp 0, stops here
			// with a toast and no screen change.
			if(total<0.01)
			{
				Toast.makeText(getApplicationContext(), "没有设置价格", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent it=new Intent(SellerDetailActivity.this,OrderDetailsActivity.class);
			Bundle bd=new Bundle();
			
			bd.putString("sellername", mShopDetails.name);
			bd.putString("carname", mCarName);
			bd.putInt("shopid", mShopId);
			bd.putInt("carid",mCarId);
			//如果预计上门时间为空，自动设置为当前时间
			if(mOrderDateTimeStr==null)
			{
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
				String    date    =    sDateFormat.format(new    Date());
				mOrderDateTimeStr=date;
			}
			bd.putString("plantime", mOrderDateTimeStr);
			bd.putIntArray("serviceid",ids);
			bd.putDoubleArray("price",price);
			bd.putIntArray("shuliang",shuliang);
			
			bd.putString("servicetime", Integer.toString(mins)+"分钟");
			bd.putStringArray("servicename", sns);
			
			
			it.putExtras(bd);
			startActivity(it);
			// finish removes this screen from the back stack once the order screen is started.
			finish();			
		 }
		else
		{
			Toast.makeText(getApplicationContext(), "请选择到店时间", Toast.LENGTH_SHORT).show();
		}
    }
    class MyOnclick implements View.OnClickListener
    {

		@Override
		public void onClick(View v) {
			// Row images share their ids across all rows, so the view's tag is what identifies the
			// row being acted on.
			int id=v.getId();
			if(id==R.id.seller_list_return_bt)
			{
				finish();
			}
			else if(id==R.id.seller_list_collection_bt)
			{
				collectThisSeller(mShopId);
			}
			else if(id==R.id.seller_address_bt)
			{
				// Navigation needs parsed coordinates, so the tap is ignored until the detail
				// reply is done.
				if(mIsGetSellerDetailOk)
				startNav();
			}
			else if(id==R.id.shop_details_iv)
			{
				Intent it=new Intent(SellerDetailActivity.this,SellerIntroduceActivity.class);
				Bundle bd=new Bundle();
				bd.putInt("shopid", mShopId);
				it.putExtras(bd);
				startActivity(it);
			}
			else if(id==R.id.service_bt1)
			{
				// Swaps the attached container for this category; rows and their states stay in
				// their own containers, so switching tabs loses no selection.
				mServiceContainer.removeAllViews();
				mServiceContainer.addView(mServiceContainer1);
				//设置颜色
				mServiceBt1.setBackgroundColor(getResources().getColor(R.color.bg_gray));
				mServiceBt2.setBackgroundColor(getResources().getColor(R.color.white));
				mServiceBt3.setBackgroundColor(getResources().getColor(R.color.white));
				//---改变标签背景色
				mst1.setBackgroundColor(Color.rgb(0x00, 0xff, 0x00));
				mst2.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
				mst3.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			}
			else if(id==R.id.service_bt2)
			{
				
				mServiceContainer.removeAllViews();
				mServiceContainer.addView(mServiceContainer2);
				//设置颜色
				mServiceBt2.setBackgroundColor(getResources().getColor(R.color.bg_gray));
				mServiceBt1.setBackgroundColor(getResources().getColor(R.color.white));
				mServiceBt3.setBackgroundColor(getResources().getColor(R.color.white));
				//---改变标签背景色
				mst2.setBackgroundColor(Color.rgb(0x00, 0xff, 0x00));
				mst1.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
				mst3.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			}
			else if(id==R.id.service_bt3)
			{
				
				mServiceContainer.removeAllViews();
				mServiceContainer.addView(mServiceContainer3);
				//设置颜色
				mServiceBt3.setBackgroundColor(getResources().getColor(R.color.bg_gray));
				mServiceBt2.setBackgroundColor(getResources().getColor(R.color.white));
				mServiceBt1.setBackgroundColor(getResources().getColor(R.color.white));
				//---改变标签背景色
				mst3.setBackgroundColor(Color.rgb(0x00, 0xff, 0x00));
				mst2.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
				mst1.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			}
			else if(id==R.id.service_choice_iv)
			{
				//选择服务
				
				ServiceDetailViews views=(ServiceDetailViews)v.getTag();
				// choiceiv's tag is the row's ServiceDetailViews, and the row's ServiceDetails is
				// the tag of its name TextView; both were set when the row was built.
				ServiceDetails sd=(ServiceDetails)views.serviceName.getTag();
				if(sd.isselected)
				{
					((ImageView)v).setImageResource(R.drawable.gougray);
					// Deselect: drop from mUserOrders, lower the count and switch the row back to
					// the crossed-out original price and choice image.
					sd.isselected=false;
					mUserOrders.remove(sd);
					mSelectedServiceCount--;
					
					//还原服务数量
					views.imgadd.setVisibility(View.GONE);
					views.imgdelete.setVisibility(View.GONE);
					views.serviceshuliang.setVisibility(View.GONE);
					views.servicePriceop.setVisibility(View.VISIBLE);
					views.choiceiv.setVisibility(View.VISIBLE);
					
					// Zero selections hides the button and returns its weight to 0, the same state
					// onCreate sets.
					if(mSelectedServiceCount==0)
					{
						mConfirmOrdersBt.setVisibility(View.INVISIBLE);
				 		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)mConfirmOrdersBt.getLayoutParams();
				 		lp.weight=0;				 		
				 		mConfirmOrdersBt.setLayoutParams(lp);
					}
				}
				else
				{
					((ImageView)v).setImageResource(R.drawable.gougray);
					sd.isselected=true;
					// A new selection always starts at shuliang 1 whatever it held before.
					sd.shuliang=1;
					mUserOrders.add(sd);
					mSelectedServiceCount++;
					//改变服务数量
					views.imgadd.setVisibility(View.VISIBLE);
					views.imgdelete.setVisibility(View.VISIBLE);
					views.serviceshuliang.setVisibility(View.VISIBLE);
					views.serviceshuliang.setText(String.valueOf(sd.shuliang));
					
					views.choiceiv.setVisibility(View.GONE);
					views.servicePriceop.setVisibility(View.GONE);
					
					if(mSelectedServiceCount>0)
					{						
						// Only the hidden-to-shown change resizes and animates; later selections
						// leave the visible button alone.
						if(mConfirmOrdersBt.getVisibility()==View.INVISIBLE)
						{
							mConfirmOrdersBt.setVisibility(View.VISIBLE);
							LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)mConfirmOrdersBt.getLayoutParams();
					 		lp.weight=1;
					 		
					 		mConfirmOrdersBt.setLayoutParams(lp);
					 		
					 		mConfirmOrdersBt.startAnimation(mScaleAnimation);//开启动画
						}
					}
					//如果选择的服务没有单价，提示输入价格！
					if(sd.oldpp<0.001)
					{
						Intent it=new Intent(SellerDetailActivity.this,Activitychangeprice.class);
						Bundle bd=new Bundle();
						bd.putInt("suoyin", mUserOrders.indexOf(sd));
						it.putExtras(bd);
						startActivityForResult(it, GET_LING_PRICE);
					}
				} //else end					
			}
			else if(id==R.id.service_add||id==R.id.service_delete)
			{
				//改变数量
				
				ServiceDetailViews views=(ServiceDetailViews)v.getTag();
				ServiceDetails sd=(ServiceDetails)views.serviceName.getTag();
				// New count is old plus or minus one; at 1 or more the row updates, and a delete
				// from 1 to 0 deselects the row.
				int oldshuliang=sd.shuliang;
				if(id==R.id.service_add)
				{
					oldshuliang++;
				}
				else
				{
					oldshuliang--;
				}
				if(oldshuliang>=1)
				{
					views.imgadd.setVisibility(View.VISIBLE);
					views.imgdelete.setVisibility(View.VISIBLE);
					views.serviceshuliang.setVisibility(View.VISIBLE);
					views.servicePriceop.setVisibility(View.GONE);
					views.choiceiv.setVisibility(View.GONE);
					
					views.serviceshuliang.setText(String.valueOf(oldshuliang));
					sd.shuliang=oldshuliang;
					// Remove then add moves sd to the end of mUserOrders. Example: [A,B,C] and a
					// tap on A's add gives [B,C,A], shifting B and C down one place.
					mUserOrders.remove(sd);
					mUserOrders.add(sd);
					views.serviceName.setTag(sd);
				}
				else
				{//恢复到选择
					views.imgadd.setVisibility(View.GONE);
					views.imgdelete.setVisibility(View.GONE);
					views.serviceshuliang.setVisibility(View.GONE);
					views.servicePriceop.setVisibility(View.VISIBLE);
					views.choiceiv.setVisibility(View.VISIBLE);
					//还原价格，
					views.servicePricepp.setText(String.valueOf(Double.toString(sd.oldpp))+"元");
					sd.isselected=false;
					views.serviceName.setTag(sd);
					mUserOrders.remove(sd);	
					mSelectedServiceCount--;
				}
				// 如果服务数为0
				if(mSelectedServiceCount==0)
				{
					mConfirmOrdersBt.setVisibility(View.INVISIBLE);
			 		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)mConfirmOrdersBt.getLayoutParams();
			 		lp.weight=0;				 		
			 		mConfirmOrdersBt.setLayoutParams(lp);
				}
				
			}
			else if(id==R.id.order_ok_bt)
			{
				 tijiaoshuju();
			}
			else if(id==R.id.select_car_bt)
			{
				//选择车辆
				Intent it=new Intent(SellerDetailActivity.this,MycarsListActivity.class);
				Bundle bd=new Bundle();
				bd.putBoolean("b", true);
				it.putExtras(bd);
				startActivityForResult(it, GET_CAR);
			}
			else if(id==R.id.order_time_rl)
			{
				//设预约时间
				if(mShopDetails.reservation==true)
				{
					Intent it=new Intent(SellerDetailActivity.this,DateTimeActivity.class);
					Bundle bd=new Bundle();
					bd.putString("biaoqian", "预约时间");
					bd.putString("flag", "1");
					it.putExtras(bd);
					startActivityForResult(it, GET_DATE_TIME);
				}
			}
			else if(id==R.id.seller_head_pic)
			{
				Intent it=new Intent(SellerDetailActivity.this,ActivityLookImg.class);
				Bundle bd=new Bundle();
				bd.putBoolean("sellerpic", true);
				bd.putInt("shopid", mShopId);
				it.putExtras(bd);
				startActivity(it);
			}
			else if(id==R.id.tel_bt)
			{
				// contact is null until details arrive, so the tap does nothing before then;
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				if(mShopDetails.contact!=null)
				{
					Uri uri=Uri.parse("tel:"+mShopDetails.contact);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			}
			
			
		}
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode==GET_CAR)
    	{
    		// data is null when the child closes without a result intent, so the old car stays.
    		if(data!=null)
    		{
    			Bundle b=data.getExtras();    			
    			// Replaces the car for this screen only; the session's car is left as is.
    			mCarId=b.getInt("carid");
    			mCarName=b.getString("carname");
    			mCarNameTv.setText(mCarName);
    		}    		
    	}
    	else if(requestCode==GET_DATE_TIME)
    	{
    		if(data!=null)
    		{
    			Bundle bd=data.getExtras();
    			String dateTimeStr=bd.getString("datetime");
    			// Stored as returned and passed on unchanged as "plantime" by tijiaoshuju.
    			mOrderDateTimeStr=dateTimeStr;
    			mOrderTimeTv.setText(dateTimeStr);
    		}  
    	}
    	else if(resultCode==GET_LING_PRICE)
    	{
    		// "suoyin" is the mUserOrders index sent when Activitychangeprice was opened; the
    		// entry's pp is overwritten before the row is updated.
    		if(data!=null)
    		{
    			Bundle b=data.getExtras();    			
    			double prc=b.getDouble("price");
    			int suoyin=b.getInt("suoyin");
	    		mUserOrders.get(suoyin).pp=prc;
	    		
	    		ServiceDetails sd=mUserOrders.get(suoyin);
    			
	    		// The row is found through its root tag, the same ServiceDetails object; the
	    		// search covers only the container attached to mServiceContainer right now.
	    		View v1=(View)mServiceContainer.findViewWithTag(sd);
    			((TextView)v1.findViewById(R.id.service_pp_tv)).setText(String.valueOf(Double.toString(prc))+"元");
    			// A returned price below 0.01 counts as no price: the row shows oldpp again, its
    			// count controls collapse and a selected service is dropped, just as in
    			// MyOnclick's deselect path.
    			if(prc<0.01)
    			{
    				((TextView) v1.findViewById(R.id.service_pp_tv)).setText(String.valueOf(Double.toString(sd.oldpp))+"元");
    				
    				((ImageView) v1.findViewById(R.id.service_add)).setVisibility(View.GONE);
    				((TextView) v1.findViewById(R.id.service_shuliang)).setVisibility(View.GONE);
    				((ImageView) v1.findViewById(R.id.service_delete)).setVisibility(View.GONE);
    				((TextView) v1.findViewById(R.id.service_op_tv)).setVisibility(View.VISIBLE);
    				((ImageView) v1.findViewById(R.id.service_choice_iv)).setVisibility(View.VISIBLE);
    				
    				((ImageView) v1.findViewById(R.id.service_choice_iv)).setImageResource(R.drawable.gougray);
    				if(sd.isselected)
    	    		{
    		
    	    			((ImageView) v1.findViewById(R.id.service_choice_iv)).setImageResource(R.drawable.gougray);
    	    			sd.isselected=false;
    	    			//还原服务数量
    	    			
    	    			mUserOrders.remove(sd);
    	    			mSelectedServiceCount--;
    	    			
    	    			if(mSelectedServiceCount==0)
    					{
    						mConfirmOrdersBt.setVisibility(View.INVISIBLE);
    				 		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)mConfirmOrdersBt.getLayoutParams();
    				 		lp.weight=0;				 		
    				 		mConfirmOrdersBt.setLayoutParams(lp);
    					}
    	    		}
    			}

    		}
    	}
    }

    /**
     * Header data for the shop, filled from "shopDetail" by the what==1 branch and read by
     * showShopDetails, startNav, tijiaoshuju and the dial and time buttons.
     */
    class ShopDetails
    {
    	int id;
    	String name;
    	String address;
    	int cityId;//所在城市ID
    	int regionId;//所在区域ID
    	String contact;
    	String manager;
    	String officeHours;
    	String introduce;
    	String serviceNames;
    	String shopPicUrl;//首页图片url
    	boolean certification;
    	/**
    	 * Defaults to false, so before parsing, or if parsing stops before this key, the time
    	 * picker stays disabled and no time is required.
    	 */
    	boolean reservation=false;
    	int avgGrade;//平均评分
    	int goods;//好评数量
    	int generals;//中评数量
    	int bads;//差评数量
    	int estimates;//总评价数量
    	int orders;//历史成交量
    	double jingdu;//位置经度
    	double weidu;//位置纬度
		String scapeDesc;
		
		public void getFromJson(JSONObject json)
		{
			// Same early-stop rule as ServiceDetails: a missing key ends parsing, so if
			// "reservation" is absent, avgGrade, the counts and both coordinates stay 0.
			try {
				id=json.getInt("id");
				name=json.getString("name");
				manager=json.getString("manager");
				contact=json.getString("contact");
				address=json.getString("address");
				cityId=json.getInt("cityId");
				regionId=json.getInt("regionId");
				officeHours=json.getString("officeHours");
				introduce=json.getString("introduce");
				shopPicUrl=json.getString("shopPicUrl");
				certification=json.getBoolean("certification");
				reservation=json.getBoolean("reservation");
				avgGrade=json.getInt("avgGrade");	
				goods=json.getInt("goods");	
				estimates=json.getInt("estimates");	
				orders=json.getInt("orders");	
				jingdu=json.getDouble("jingdu");	
				weidu=json.getDouble("weidu");	
				scapeDesc=json.getString("scapeDesc");
				serviceNames=json.getString("serviceNames");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "解析商家详情json对象出错", Toast.LENGTH_SHORT).show();
			}
			
		}
    	
    }
    
    
	/**
	 * Created as a field on the thread that builds the activity, so its handleMessage runs there
	 * and can touch views. msg.what 1, 2 and 3 match the last argument of the three postData
	 * calls; each branch parses mPost.getResponse() and takes its success path only when "code"
	 * equals "200000".
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1) {
				JSONObject obj;
				try {
					
					// Bad JSON or a missing key anywhere below jumps to the catch: the flag stays
					// false and the default tab container is never attached.
					obj = new JSONObject(mPost.getResponse());					
					String code=obj.getString("code");
					
					if(code.equals("200000"))
					{
						JSONObject op=obj.getJSONObject("data");
						JSONObject shopDetail=op.getJSONObject("shopDetail");
						//解析商家详情
						mShopDetails.getFromJson(shopDetail);
						
						//按平均评分点亮星星
						for(int i=0;i<mShopDetails.avgGrade&&i<5;i++)
						{
							mStarIvs[i].setImageResource(R.drawable.lstar_good);
						}
						
						//解析商家服务
						JSONArray s1=op.getJSONArray("category1Services");
						for(int i=0;i<s1.length();i++)
						{
							JSONObject service1=s1.getJSONObject(i);
							
							ServiceDetails  sd=new ServiceDetails();
							// Parse errors inside one service are caught there, so a bad entry
							// still gets a row with default values.
							sd.getFromJson(service1);
							//add to list
							mService1List.add(sd);
							
							
							//add to ui
					        View v=mInflater.inflate(R.layout.shop_service_listitem, null);
					        ServiceDetailViews views=new ServiceDetailViews();
					        
					        TextView tv=(TextView)v.findViewById(R.id.service_name_tv);
					        tv.setText(sd.name);
					        views.serviceName=(TextView)v.findViewById(R.id.service_name_tv);
					        views.serviceVolume=(TextView)v.findViewById(R.id.server_volume_tv);
					        views.servicePricepp=(TextView)v.findViewById(R.id.service_pp_tv);
					        views.servicePriceop=(TextView)v.findViewById(R.id.service_op_tv);
					        views.choiceiv=(ImageView)v.findViewById(R.id.service_choice_iv);
					        views.imgadd=(ImageView)v.findViewById(R.id.service_add);
					        views.imgdelete=(ImageView)v.findViewById(R.id.service_delete);
					        views.serviceshuliang=(TextView)v.findViewById(R.id.service_shuliang);
					        
					        views.serviceName.setText(sd.name);
					        views.serviceVolume.setText("成交量  "+sd.vol);
					        views.servicePricepp.setText(Double.toString(sd.pp)+"元");
					        views.servicePriceop.setText(Double.toString(sd.op));
					        
				        
					        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
				        	int width = wm.getDefaultDisplay().getWidth();
				        	ViewGroup.LayoutParams lp=views.serviceName.getLayoutParams();
				        	lp=views.serviceName.getLayoutParams();
				        	// The name column gets half the screen width plus 30 px: on a 1080 px
				        	// screen that is 570 px.
				        	lp.width=(width/2)+30;
				        	views.serviceName.setLayoutParams(lp);
					        
					        // This wiring is what MyOnclick and onActivityResult rely on:
					        // serviceName and the row root carry the ServiceDetails, and the three
					        // images carry the holder.
					        views.serviceName.setTag(sd);
					        views.choiceiv.setTag(views);
					        views.imgadd.setTag(views);
					        views.imgdelete.setTag(views);
					        // setFlags replaces all of the paint's flags with just strike-through,
					        // crossing out the original price.
					        views.servicePriceop.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							
							views.choiceiv.setOnClickListener(onclick);
							views.imgadd.setOnClickListener(onclick);
							views.imgdelete.setOnClickListener(onclick);
							v.setTag(sd);
							//右半屏的触摸由本条目消费
							v.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									int tx=(int)event.getX();
									int ty=(int)event.getY();
									
									WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
						        	int width = wm.getDefaultDisplay().getWidth();
									
									if(tx>width/2)
									{
										return true;
									}
									return false;
								}
							});
					        
							// Opens ActivityWebview with "name" "service" and the id of the
							// ServiceDetails tagged on the row root.
							v.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int[] location = new int[2];
									v.getLocationOnScreen(location); 
									
									ServiceDetails sd=(ServiceDetails)v.getTag();
									Intent it=new Intent(SellerDetailActivity.this,ActivityWebview.class);
									Bundle bd=new Bundle();
									bd.putString("name", "service");
									bd.putInt("id", sd.id);
									it.putExtras(bd);
									startActivity(it);
									
								}
							});
							mServiceContainer1.addView(v);
						}
						
						JSONArray s2=op.getJSONArray("category2Services");
						for(int i=0;i<s2.length();i++)
						{
							JSONObject service2=s2.getJSONObject(i);
							
							ServiceDetails  sd=new ServiceDetails();
							sd.getFromJson(service2);
							//add to list
							mService2List.add(sd);
							
							
							//add to ui
					        View v=mInflater.inflate(R.layout.shop_service_listitem, null);
					        ServiceDetailViews views=new ServiceDetailViews();
					        
					        TextView tv=(TextView)v.findViewById(R.id.service_name_tv);
					        tv.setText(sd.name);
					        views.serviceName=(TextView)v.findViewById(R.id.service_name_tv);
					        views.serviceVolume=(TextView)v.findViewById(R.id.server_volume_tv);
					        views.servicePricepp=(TextView)v.findViewById(R.id.service_pp_tv);
					        views.servicePriceop=(TextView)v.findViewById(R.id.service_op_tv);
					        views.choiceiv=(ImageView)v.findViewById(R.id.service_choice_iv);
					        views.imgadd=(ImageView)v.findViewById(R.id.service_add);
					        views.imgdelete=(ImageView)v.findViewById(R.id.service_delete);
					        views.serviceshuliang=(TextView)v.findViewById(R.id.service_shuliang);
					        
					        views.serviceName.setText(sd.name);
					        views.serviceVolume.setText("成交量  "+sd.vol);
					        views.servicePricepp.setText(Double.toString(sd.pp)+"元");
					        views.servicePriceop.setText(Double.toString(sd.op));
					        views.serviceName.setTag(sd);
					        views.choiceiv.setTag(views);
					        views.imgadd.setTag(views);
					        views.imgdelete.setTag(views);
					        
							// 设置宽度
							WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
				        	int width = wm.getDefaultDisplay().getWidth();
				        	ViewGroup.LayoutParams lp=views.serviceName.getLayoutParams();
				        	lp=views.serviceName.getLayoutParams();
				        	lp.width=(width/2)+30;
				        	views.serviceName.setLayoutParams(lp);
				        	
				        	views.servicePriceop.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							views.choiceiv.setOnClickListener(onclick);
							views.imgadd.setOnClickListener(onclick);
							views.imgdelete.setOnClickListener(onclick);
							
							v.setTag(sd);
							
							//右半屏的触摸由本条目消费
							v.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									int tx=(int)event.getX();
									int ty=(int)event.getY();
									
									WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
						        	int width = wm.getDefaultDisplay().getWidth();
									
									if(tx>width/2)
									{
										return true;
									}
									return false;
								}
							});
							
							v.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int[] location = new int[2];
									v.getLocationInWindow(location);  					
									
									ServiceDetails sd=(ServiceDetails)v.getTag();
									Intent it=new Intent(SellerDetailActivity.this,ActivityWebview.class);
									Bundle bd=new Bundle();
									bd.putString("name", "service");
									bd.putInt("id", sd.id);
									it.putExtras(bd);
									startActivity(it);
									
								}
							});
							mServiceContainer2.addView(v);
						}
						
						JSONArray s3=op.getJSONArray("category3Services");
						for(int i=0;i<s3.length();i++)
						{
							JSONObject service3=s3.getJSONObject(i);
							
							ServiceDetails  sd=new ServiceDetails();
							sd.getFromJson(service3);
							//add to list
							mService3List.add(sd);
							
							
							//add to ui
					        View v=mInflater.inflate(R.layout.shop_service_listitem, null);
					        ServiceDetailViews views=new ServiceDetailViews();
					        
					        TextView tv=(TextView)v.findViewById(R.id.service_name_tv);
					        tv.setText(sd.name);
					        views.serviceName=(TextView)v.findViewById(R.id.service_name_tv);
					        views.serviceVolume=(TextView)v.findViewById(R.id.server_volume_tv);
					        views.servicePricepp=(TextView)v.findViewById(R.id.service_pp_tv);
					        views.servicePriceop=(TextView)v.findViewById(R.id.service_op_tv);
					        views.choiceiv=(ImageView)v.findViewById(R.id.service_choice_iv);
					        views.imgadd=(ImageView)v.findViewById(R.id.service_add);
					        views.imgdelete=(ImageView)v.findViewById(R.id.service_delete);
					        views.serviceshuliang=(TextView)v.findViewById(R.id.service_shuliang);
					        
					        views.serviceName.setText(sd.name);
					        views.serviceVolume.setText("成交量  "+sd.vol);
					        views.servicePricepp.setText(Double.toString(sd.pp)+"元");
					        views.servicePriceop.setText(Double.toString(sd.op));
					        views.serviceName.setTag(sd);
					        views.choiceiv.setTag(views);
					        views.imgadd.setTag(views);
					        views.imgdelete.setTag(views);
					        
							// 设置宽度
					        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
				        	int width = wm.getDefaultDisplay().getWidth();
				        	ViewGroup.LayoutParams lp=views.serviceName.getLayoutParams();
				        	lp=views.serviceName.getLayoutParams();
				        	lp.width=(width/2)+30;
				        	views.serviceName.setLayoutParams(lp);
				        	views.servicePriceop.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							views.choiceiv.setOnClickListener(onclick);
							views.imgadd.setOnClickListener(onclick);
							views.imgdelete.setOnClickListener(onclick);
							
							v.setTag(sd);
							
							//右半屏的触摸由本条目消费
							v.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									int tx=(int)event.getX();
									int ty=(int)event.getY();
									
									WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
						        	int width = wm.getDefaultDisplay().getWidth();
									
									if(tx>width/2)
									{
										return true;
									}
									return false;
								}
							});
							
							v.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int[] location = new int[2];
									v.getLocationOnScreen(location); 
									
									ServiceDetails sd=(ServiceDetails)v.getTag();
									Intent it=new Intent(SellerDetailActivity.this,ActivityWebview.class);
									Bundle bd=new Bundle();
									bd.putString("name", "service");
									bd.putInt("id", sd.id);
									it.putExtras(bd);
									startActivity(it);
									
								}
							});
							mServiceContainer3.addView(v);
						}
						
						
						//解析完毕
						mIsGetSellerDetailOk=true;
						// Attached only after all three containers are filled; this is the default
						// second tab that onCreate colors, and showShopDetails then fills the
						// header.
						mServiceContainer.addView(mServiceContainer2);
						showShopDetails();
						
			        }//商家详情
					else
					{
						// On any other code the server's "message" is shown and no tab container
						// is attached.
						Toast.makeText(getApplicationContext(), "获取商家详情错误："+obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "解析商家详情json错误", Toast.LENGTH_SHORT).show();
				}
				
							            
			}
			else if(msg.what==2)
			{
				//收藏
				try {
					JSONObject obj=new JSONObject(mPost.getResponse());					
					String code=obj.getString("code");
					
					if(code.equals("200000"))
					{
						// "data" holds the new collection id; it is stored with the shop id so a
						// later removal can send it to "/collect/myDelete".
						int collectid=obj.getInt("data");
						Toast.makeText(getApplicationContext(), "添加收藏成功", Toast.LENGTH_SHORT).show();
						mScStar.setImageResource(R.drawable.shoucang_real);
						
						SQLiteDatabase db=new DatabaseHelper(SellerDetailActivity.this).getReadableDatabase();
						StringBuffer sql=new StringBuffer("insert into collection(shopid,collectionid) values(");
						sql.append(mShopId).append(",").append(collectid).append(");");
						
						db.execSQL(sql.toString());
						db.close();
						
						//收藏数加一
						MySession.getInstance().collects=MySession.getInstance().collects+1;
					}
					else
					{
						Toast.makeText(getApplicationContext(), "添加收藏错误："+obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "解析商家详情json错误", Toast.LENGTH_SHORT).show();
				}
			}
			else if(msg.what==3)
			{
				try {
					JSONObject obj=new JSONObject(mPost.getResponse());					
					String code=obj.getString("code");
					
					if(code.equals("200000"))
					{
						Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
						
						//标记为空心
						mScStar.setImageResource(R.drawable.shoucang_empty);
						SQLiteDatabase db=new DatabaseHelper(SellerDetailActivity.this).getReadableDatabase();
						
						// The count is clamped at 0 so repeated removals cannot take it negative.
						MySession.getInstance().collects=MySession.getInstance().collects-1;
						if(MySession.getInstance().collects<0)
						{
							MySession.getInstance().collects=0;
						}
						//删除收藏记录
						String sql="delete from collection where shopid="+mShopId+";";
						db.execSQL(sql);
						db.close();
						// When opened from the collection list, RESULT_OK and the launching intent
						// go back to that screen, and this one closes.
						if(mbFromOrderCollection)
						{
							setResult(RESULT_OK, mIt);
							finish();
							
						}
					}
					else
					{
						
						//即便服务器没删除，本地删除！
						try{
							// Even on a non-matching code the local row is deleted and the count
							// lowered; this branch leaves the star image and shows no toast, and
							// an SQLException is swallowed.
							SQLiteDatabase db=new DatabaseHelper(SellerDetailActivity.this).getReadableDatabase();												
							MySession.getInstance().collects=MySession.getInstance().collects-1;
							if(MySession.getInstance().collects<0)
							{
								MySession.getInstance().collects=0;
							}
							//删除收藏记录
							String sql="delete from collection where shopid="+mShopId+";";
							db.execSQL(sql);
							db.close();
						}
						catch(SQLException sqle){}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "解析取消收藏json错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Holds one row's views. The same instance is the tag of the choice, add and delete images, so
	 * a click on one can reach its sibling views and, through serviceName's tag, the row's
	 * ServiceDetails.
	 */
	class ServiceDetailViews
	{
		TextView serviceName;
		TextView serviceVolume;
		TextView servicePricepp;
		TextView servicePriceop;
		
		ImageView choiceiv;
		
		ImageView imgadd;
		TextView serviceshuliang;
		ImageView imgdelete;
	}
	

    
    /**
     * Null until DateTimeActivity returns a value or tijiaoshuju fills in the current time.
     */
    private String mOrderDateTimeStr; //用户选择的预约时间
    private String mSellerPhoneNum; //商家电话
    
    
    
    class ServiceListAdapter extends BaseAdapter
    {
    	/**
    	 * Only 1, 2 and 3 pick a list; any other value leaves mCurListData unchanged and getCount
    	 * returns 0.
    	 */
    	int mCurService;//1，2，3
    	public ServiceListAdapter(Context context,Vector<ServiceDetails> list1,Vector<ServiceDetails> list2,Vector<ServiceDetails> list3)
    	{
    		mContext=context;
    		mListData1=list1;
    		mListData2=list2;
    		mListData3=list3;
    		
    		// Assigns the adapter's own mInflater field, which hides the activity's field of the
    		// same name.
    		mInflater=LayoutInflater.from(mContext);
    	}
    	/**
    	 * Must be called before getView, since getView reads mCurListData, which is null until a
    	 * list is chosen.
    	 */
    	void setCurService(int service)
    	{
    		mCurService=service;
    		if(mCurService==1)
    		{
    			mCurListData=mListData1;
    		}
    		else if(mCurService==2)
    		{
    			mCurListData=mListData2;
    		}
    		else if(mCurService==3)
    		{
    			mCurListData=mListData3;
    		}
    	}
    	public Vector<ServiceDetails> mCurListData;
		private Context mContext;
		private Vector<ServiceDetails> mListData1;
		private Vector<ServiceDetails> mListData2;
		private Vector<ServiceDetails> mListData3;
		private LayoutInflater mInflater;
		
		
		@Override
		public int getCount() {
			int count=0;
			if(mCurService==1)
			{
				count=mListData1.size();
			}
			else if(mCurService==2)
			{
				count=mListData2.size();
			}
			else if(mCurService==3)
			{
				count=mListData3.size();
			}
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			// No item object or id is exposed: every position gives null and 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ServiceDetailViews views;  
	        if(convertView==null)
	        {
	        	convertView=mInflater.inflate(R.layout.shop_service_listitem, null);
	        	
	        	views=new ServiceDetailViews();
	        	views.serviceName=(TextView)convertView.findViewById(R.id.service_name_tv);
	        	views.serviceVolume=(TextView)convertView.findViewById(R.id.server_volume_tv);
	        	views.servicePricepp=(TextView)convertView.findViewById(R.id.service_pp_tv);
	        	views.servicePriceop=(TextView)convertView.findViewById(R.id.service_op_tv);
	        	views.choiceiv=(ImageView)convertView.findViewById(R.id.service_choice_iv);
	        	views.imgadd=(ImageView)convertView.findViewById(R.id.service_add);
	        	views.imgdelete=(ImageView)convertView.findViewById(R.id.service_delete);
	        	views.serviceshuliang=(TextView)convertView.findViewById(R.id.service_shuliang);
	        	
	        	
	        	// The holder lives in the recycled view's tag, so findViewById runs once per
	        	// inflated row.
	        	convertView.setTag(views);
	        	
	        	views.choiceiv.setOnClickListener(onclick);
				views.imgadd.setOnClickListener(onclick);
				views.imgdelete.setOnClickListener(onclick);
				
	        }
	        else
	        {
	        	views=(ServiceDetailViews)convertView.getTag();
	        }
	        
	        ServiceDetails sd=mCurListData.get(position);
	        // Tags are reset on each call, because a recycled row may now show a different service
	        // and MyOnclick reads the current one through them.
	        views.serviceName.setTag(sd);
	        views.choiceiv.setTag(views);
	        views.imgadd.setTag(views);
	        views.imgdelete.setTag(views);
	        
	        views.serviceName.setText(sd.name);
	        views.serviceVolume.setText("成交量  "+sd.vol);
	        views.servicePricepp.setText(Double.toString(sd.pp)+"元");
	        views.servicePriceop.setText(Double.toString(sd.op));
	        views.servicePriceop.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	        
	        // Selected rows show the count controls and hide the crossed-out price and choice
	        // image, the same states MyOnclick sets.
	        if(sd.isselected)
	        {
	        	views.choiceiv.setImageResource(R.drawable.gougreen);
	        	
	        	
	        	views.choiceiv.setVisibility(View.GONE);
				views.imgadd.setVisibility(View.VISIBLE);
				views.imgdelete.setVisibility(View.VISIBLE);
				views.serviceshuliang.setVisibility(View.VISIBLE);
				views.servicePriceop.setVisibility(View.GONE);
	        }
	        else
	        {
	        	views.choiceiv.setImageResource(R.drawable.gougray);
	        	
	        	views.choiceiv.setVisibility(View.VISIBLE);
				views.imgadd.setVisibility(View.GONE);
				views.imgdelete.setVisibility(View.GONE);
				views.serviceshuliang.setVisibility(View.GONE);
				views.servicePriceop.setVisibility(View.VISIBLE);
	        }
	        
	        
			return convertView;
		}
    	
    } //adapter end
    
    /**
     * 把起点和终点的坐标及名称返回给调用方，然后结束本界面
     */
    private void routeplanToNavi(double st_j,double st_w,String st_name,double ed_j,double ed_w,String ed_name) {
        
    	// Hands the coordinates back instead of navigating: the extras stj, stw, stname, edj, edw
    	// and edname go on the launching intent, returned with RESULT_OK before this screen
    	// closes.
    	Intent it=getIntent();
    	Bundle bd=new Bundle();
    	bd.putDouble("stj", st_j);
    	bd.putDouble("stw",st_w);
    	bd.putString("stname", st_name);
    	
    	bd.putDouble("edj", ed_j);
    	bd.putDouble("edw", ed_w);
    	bd.putString("edname", ed_name);
    	
    	it.putExtras(bd);
    	setResult(RESULT_OK, it);
    	finish();    
    }
    
}
