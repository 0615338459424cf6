/*
 * Shows one other user's posts, fetched page by page from the server, either as a pull-to-refresh
 * list or as markers on a Baidu map. The user comes from intent extras read in onCreate. Each
 * request is built by a post method and sent through the single mPost object. Its reply comes back
 * to mHandle under its own message code, where the rows are parsed into the shared mData list.
 * MmhhListItemAdapter draws mData in list mode and showToMap draws it in map mode. Liked post ids
 * are kept both in mZanList and in the local "zan" SQLite table.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.synevel.config.Distancecalcu;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityhuhuangenduoMouren extends Activity
{
   
	private MyOnclick onclick=new MyOnclick();;
	private ItemClickListener onitemclick =new ItemClickListener();
	public XListView mListview;
	public MmhhListItemAdapter mAdapter;
	public ItemData choosetodelete=null;
	
	private Context mContext;
	private RelativeLayout mReturnBt;
	private RelativeLayout mMaibt;
	private TextView mMaitv;
	private RelativeLayout mMyPublishbt;
	private TextView mMyPublishtv;
	private RelativeLayout mQuyubt;
	private TextView mQuyutv;
	
	
	private ImageView image_add;
	private TextView city_item_tv;
	private TextView mmhh_name_tvmingzi;
	
	
	
	
	//定位相关  
	private BaiduMap mMap=null;  
	BitmapDescriptor mBd;
	BitmapDescriptor mBd2;
	private MapView bmapView;
	private RelativeLayout mAddBt;
	/**
	 * mHandle reads this after each fetch to choose between refreshing the adapter and redrawing
	 * the map markers, and the filter buttons read it to choose their dataType value.
	 */
	private int xianshimoshi=0;//0是列表1是地图
	private InfoWindow mInfoWindow;
	
	
	
	/**
	 * The same list object is handed to MmhhListItemAdapter and read by showToMap, so the
	 * handler's clear and add calls are what both views display.
	 */
	public ArrayList<ItemData> mData = new ArrayList<ItemData>();
	/**
	 * Every handler branch parses its reply through mPost.getResponse(), so all requests in this
	 * screen go through this one object.
	 */
	private MyHttpPost mPost=new MyHttpPost();
	private int buyOrSell=0;
	boolean mbBuy=false;
	boolean mbMyPublish=false;
	private boolean mbQuyu=false;
	
	ProgressDialog mProgressDialog=null;
	//商品分类数据
	private ArrayList<CategoryItemData> mCategoryListData=new ArrayList<CategoryItemData>();
	private MmhhCategoryItemAdapter mCategoryAdapter=null;
	boolean mIsShowMyPublish=false;
	int mQuyuId=-1;
	/**
	 * Sent as the dataType of each list request. The buy and area buttons set "1" and "2" in list
	 * mode, or "4" and "5" in map mode. The more button sets "3", and resetMmhhPage restores "2".
	 */
	String mDataType="2";
	int mCurType=0;
	int mCurMyType=0;
	int mCurMePage=1;//当前请求的页码
	boolean mbNoMore=false;//是否已没有更多
	boolean mbLoadMore=false;//是否是点击了加载更多
	/**
	 * Ids of posts this device has liked. They are loaded from the "zan" table by initZanList and
	 * appended by doZan after the server confirms a like.
	 */
	private ArrayList<Integer> mZanList=new ArrayList<Integer>();
	/**
	 * Set by postZan and cleared when the message-6 reply arrives, so only one like request is in
	 * flight at a time.
	 */
	private boolean mIsZaning=false;
	
	String d_username="";
	String d_headpic="";
	int  d_userid=0;
	String d_leixin="";
	/**
	 * Derived in onCreate from d_leixin: "U" becomes "USER" and any other value becomes "SELLER".
	 * It is sent as zdusertype with every list request.
	 */
	String to_usertype="";
	/**
	 * Replies are dispatched on msg.what: 2 is the list fetch, 3 is unshelve, 4 is delete and 6 is
	 * a like.
	 */
	Handler mHandle=new Handler()
	{
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what==2)
			{
				// Closes the dialog that postGetMyPublish opened before sending this request.
				mProgressDialog.dismiss();
				JSONObject obj;
				try 
				{
					obj = new JSONObject(mPost.getResponse());
					// Only the code "200000" counts as success. Any other code just stops the
					// list's loading indicators and clears the load-more flag, and the rows
					// already shown stay.
					if(obj.getString("code").equals("200000"))
					{
						JSONObject  objdata=obj.getJSONObject("data");

						// In load-more mode new rows are appended after the existing ones, and an
						// empty data object marks the end of paging. Otherwise the list is cleared
						// first, so a refresh or a filter change replaces all rows.
						if(mbLoadMore==true)
						{
							if(objdata.length()==0)
							{
								//已经没有更多
								mbNoMore=true;
								mListview.setNoMore(mbNoMore);
							}
						}
						else
						{
							mData.clear();
						}
						JSONArray array=objdata.getJSONArray("messages");
						if(array.length()==0)
						{
							
						}

						for(int i=0;i<array.length();i++)
						{
							JSONObject o=array.getJSONObject(i);
							ItemData dd = new ItemData();
							// The raw JSON of each post is kept so the row click can pass it on to
							// ActivityPublishqiatan unchanged.
							dd.serialstr=o.toString();
							dd.id=o.getInt("id");
							dd.type=o.getString("zhuangtai");
							dd.jindu=o.getDouble("jindu");
							dd.weidu=o.getDouble("weidu");
							// The server status "1", "2" or "3" maps to zhuangtai 1 to 3 plus a
							// display label. Any other value becomes 0 with its own label, and the
							// adapter shows the extra badge only for 3.
							if(dd.type.equals("1"))
							{
								dd.type="\u3010\u53d1\u5e03\u4e2d\u3011";
								dd.zhuangtai=1;
							}
							else if(dd.type.equals("2"))
							{
								dd.type="\u3010\u6d3d\u8c08\u4e2d\u3011";
								dd.zhuangtai=2;
							}
							else if(dd.type.equals("3"))
							{
								dd.type="\u3010\u4ea4\u6613\u6210\u529f\u3011";
								dd.zhuangtai=3;
							}
							else 
							{
								dd.type="\u3010\u8349\u7a3f\u3011";
								dd.zhuangtai=0;
							}
							JSONArray subarray=o.getJSONArray("huhuandetails");
							
							dd.name=o.getString("pubusername");
							dd.zhuti=o.getString("zhuti");
							dd.dizhi=o.getString("dizhi");
							dd.imgurl=o.getString("headerpic");
							dd.createTime=o.getString("shijian");
							dd.cmtNum=o.getInt("liulan");
							dd.commentNum=Integer.toString(dd.cmtNum);
							dd.qiatan=o.getInt("qiatan");
							dd.qiatanStr=Integer.toString(dd.qiatan);
							List<String> lista = new ArrayList<String>();
							List<String> listb = new ArrayList<String>();
							List<String> listc = new ArrayList<String>();
							String comment="";
							// Detail entries are split by miaoshutype. Type "1" is text, joined
							// with newlines into content; "2" is an image URL; "3" goes to the
							// sound list; other types are dropped. Example: the details [1:"a",
							// 2:"u1", 1:"b"] give content "a\nb", mImageArray ["u1"] and imgCount
							// 1.
							for(int m=0;m<subarray.length();m++)
							{
								JSONObject bb=subarray.getJSONObject(m);
								if(bb.getString("miaoshutype").equals("1"))
								{
									lista.add(bb.getString("miaoshu"));
									if(!comment.equals(""))
									{
										comment=comment+"\n"+bb.getString("miaoshu");
									}
									else
									{
										comment=comment+bb.getString("miaoshu");
									}
									
								}
								else if(bb.getString("miaoshutype").equals("2"))
								{
									listb.add(bb.getString("miaoshu"));
								}
								else if(bb.getString("miaoshutype").equals("3"))
								{
									listc.add(bb.getString("miaoshu"));
								}
							}
							int size=lista.size();
							dd.mMiaoshuArray = lista.toArray(new String[size]);
							int sizeb=listb.size();
							dd.mImageArray = listb.toArray(new String[sizeb]);
							int sizec=listc.size();
							dd.mShengyinArray = listc.toArray(new String[sizec]);
							dd.imgCount=sizeb;
							dd.content=comment;
							dd.zanNum=o.getInt("dianzan");
							dd.zanStr=Integer.toString(dd.zanNum);
							// Empty arrays become null, and the adapter's null checks then remove
							// every image row instead of leaving blank slots.
							if(sizeb<=0)//为了不让显示9张空白图
							{
								dd.mImageArray=null;
							}
							if(sizec<=0)
							{
								dd.mShengyinArray=null;
							}
							mData.add(dd);
						}
						//停止刷新加载提示
						stopListViewLoad();
						// In list mode the adapter is notified; in map mode all markers are
						// rebuilt from the whole of mData.
						if(xianshimoshi==0){
							mAdapter.notifyDataSetChanged();
						}else{
							showToMap();
						}
						//还原加载更多状态
						if(mbLoadMore==true)
						{
							mbLoadMore=false;
						}

					}
					else
					{
						stopListViewLoad();
						mbLoadMore=false;
					}
				} 
				catch (JSONException e) 
				{
					stopListViewLoad();
					mbLoadMore=false;
					e.printStackTrace();
				}

			}
			else if(msg.what==3)
			{
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					// On success only a toast is shown; mData and the list are left as they are.
					if(obj.getString("code").equals("200000"))
					{
						Toast.makeText(mContext, "\u6210\u529f\u4e0b\u67b6", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			else if(msg.what==4)
			{
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000"))
					{
						Toast.makeText(mContext, "\u6210\u529f\u5220\u9664", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			else if(msg.what==6)//点赞返回
			{
				// Cleared before parsing, so a failed or unparseable reply still lets the user try
				// the like again.
				mIsZaning=false;
				
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000"))
					{
						Bundle bd=msg.getData();
						// The post id comes back in the message data under the key "int", as
						// passed to postDataWithInt by postZan. It is recorded locally only once
						// the server confirms.
						int msgid=bd.getInt("int");
						doZan(msgid);
						Toast.makeText(mContext, "\u5df2\u8d5e", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	};
	
	
	/**
	 * Runs once in onCreate before the first fetch is sent, so like states are known by the time
	 * rows are drawn. Each row of the "zan" table contributes its msgid.
	 */
	private void initZanList()
	{
		DatabaseHelper mHelper=new DatabaseHelper(mContext);
		SQLiteDatabase db=mHelper.getReadableDatabase();
		Cursor cursor=db.query("zan", new String[]{"msgid"}, null, null, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				mZanList.add(cursor.getInt(0));
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * Returns false when not logged in, after showing a login prompt; otherwise it is true only if
	 * msgid is in mZanList. getView calls it only while logged in.
	 */
	private boolean isAlreadyZan(int msgid)
	{
		boolean isZan=false;
		if(!MySession.getInstance().getIsLogin())
		{
			Toast.makeText(mContext, "\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55,\u8bf7\u5148\u767b\u9646", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if(mZanList.contains(msgid))
			{
				isZan=true;
			}
		}
		return isZan;
	}
	
	/**
	 * Keeps the in-memory list and the table in step. The table row is what lets initZanList
	 * restore the liked state on a later launch.
	 */
	private void doZan(int msgid)
	{
		mZanList.add(msgid);
		DatabaseHelper mHelper=new DatabaseHelper(mContext);
		SQLiteDatabase db=mHelper.getReadableDatabase();
		ContentValues cv=new ContentValues();
		cv.put("msgid", Integer.toString(msgid));
		db.insert("zan", null, cv);
		db.close();
	}
	
	/**
	 * The envelope carries a timestamp id, a fixed caller and a sign computed from that id. The
	 * data holds the user serial, the message id and the device serial. The reply is routed to
	 * message 6 with msgid attached so the handler knows which post was liked.
	 */
	void postZan(int msgid)
	{
		if(mIsZaning==false)
		{
			mIsZaning=true;
			JSONObject json=new JSONObject();
			JSONObject data=new JSONObject();
			String idd=MySession.getTimeStamp();
			try {
				json.put("id", idd);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(idd));
				data.put("usersn", MySession.getInstance().usersn);
				data.put("messageId", msgid);
				data.put("devicesn", MySession.getInstance().devicesn);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPost.postDataWithInt("/message/doLike", json, mHandle, 6, msgid);
		}
	}
	
	
	/**
	 * Puts the paging and filter fields back to their starting values: dataType "2", page 1, and
	 * neither flag set.
	 */
	public void resetMmhhPage()
	{
		mDataType="2";
		mCurType=0;
		mCurMePage=1;
		mbNoMore=false;
		mbLoadMore=false;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext=this;	
		Intent it=getIntent();
		// The extras bundle must be present and must carry d_leixin, because equals is called on
		// it below.
		Bundle bd=it.getExtras();
		d_username=bd.getString("d_username");
		d_headpic=bd.getString("d_headpic");
		d_userid=bd.getInt("d_userid");
		d_leixin=bd.getString("d_leixin");
		if(d_leixin.equals("U")){to_usertype="USER";}
		else{to_usertype="SELLER";}
		setContentView(R.layout.activity_huhuan_gengduomouren);
		mReturnBt=(RelativeLayout)findViewById(R.id.mmhh_return_bt);
		mReturnBt.setOnClickListener(onclick);
		image_add=(ImageView)findViewById(R.id.imageView2);
		// The tag starts as "1" so that the performClick at the end of onCreate switches into list
		// mode.
		image_add.setTag("1");
		image_add.setImageResource(R.drawable.liebiao);
		bmapView=(MapView)findViewById(R.id.bmapView);
		bmapView.setVisibility(View.GONE);
		city_item_tv=(TextView)findViewById(R.id.city_item_tv);
		city_item_tv.setText(d_username+"\u7684\u547c\u5524");
		// Icon for post markers; mBd, set in setmapInithua, is the icon for the own-position
		// marker.
		mBd2 = BitmapDescriptorFactory.fromResource(R.drawable.fxp);
		mMap = bmapView.getMap();
		mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		//开启定位图层
		mMap.setMyLocationEnabled(true);
		mAddBt=(RelativeLayout)findViewById(R.id.mmhh_add_bt);
		mAddBt.setOnClickListener(onclick);
		mListview=(XListView)findViewById(R.id.mmhh_lv);
		mListview.setXListViewListener(new XListViewListener());
		mListview.setPullLoadEnable(true);
		mAdapter=new MmhhListItemAdapter(mContext, mData);
		mListview.setAdapter(mAdapter);
		//添加项点击事件
		mListview.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) 
				{
					// Position 0 is skipped and mData is indexed with position-1, so a click at
					// list position 3 opens mData.get(2).
					if(position!=0)
					{
						//洽谈呼唤
						int id=mData.get(position-1).id;
						Intent it=new Intent((ActivityhuhuangenduoMouren)mContext,ActivityPublishqiatan.class);
						Bundle bd=new Bundle();
						// A mCurType of 0 is sent as type 1; any other value is passed through
						// unchanged.
						if(mCurType==0)
						{
							bd.putInt("type", 1);
						}
						else
						{
							bd.putInt("type", mCurType);
						}
						bd.putString("usersn", MySession.getInstance().usersn);
						bd.putString("mainhuhuan",mData.get(position-1).serialstr);
						it.putExtras(bd);
						((ActivityhuhuangenduoMouren)mContext).startActivityForResult(it,8);
					}	
				}
			}
		);
		//买按钮
		mMaibt=(RelativeLayout)findViewById(R.id.mmhh_buy_bt);
		mMaitv=(TextView)findViewById(R.id.unorder_seller_name);
		mMaibt.setOnClickListener(onclick);
		mMaitv=(TextView)findViewById(R.id.unorder_seller_name);
		//更多按钮
		mMyPublishbt=(RelativeLayout)findViewById(R.id.mmhh_publish_bt);
		mMyPublishtv=(TextView)findViewById(R.id.textView4);
		mMyPublishbt.setOnClickListener(onclick);
		mQuyubt=(RelativeLayout)findViewById(R.id.mmhh_quyu_bt);
		mQuyutv=(TextView)findViewById(R.id.quyu_tv);
		mQuyubt.setOnClickListener(onclick);
		mCityId=MySession.getInstance().getCityInfo(mContext).id;
		initZanList();
		setmapInithua();
		mMap.setOnMarkerClickListener(new MyMarkerClickListener());
		// The tag is "1", so the else branch of the toggle runs: it switches to list mode and
		// clicks the buy button, which sends the first request with dataType "1".
		mAddBt.performClick();
	}
	
	/**
	 * Builds a popup button from the marker's extras and shows it as an info window 47 pixels
	 * above the marker. It returns true in every case, so the click is consumed. The own-position
	 * marker has no extras, so tapping it shows nothing.
	 */
	class MyMarkerClickListener implements BaiduMap.OnMarkerClickListener
	{

		@Override
		public boolean onMarkerClick(final Marker marker) 
		{
			Button button = new Button(getApplicationContext());
			button.setBackgroundResource(R.drawable.popup);
			Bundle bd=marker.getExtraInfo();
			if(bd!=null)
			{
				int id=bd.getInt("id");
				String name=bd.getString("name");
				button.setText("\n"+name+"\n");
				button.setTextColor(Color.rgb(0, 0, 0));
				InfoWindow.OnInfoWindowClickListener listener = null;
				listener = new InfoWindow.OnInfoWindowClickListener() 
				{

					@Override
					public void onInfoWindowClick() 
					{
						Bundle bd=new Bundle();
						int shopid=marker.getExtraInfo().getInt("id");
						if(shopid>0)
						{
							mMap.hideInfoWindow();
						}
						else
						{
							CityInfo ci=MySession.getInstance().getMyCurCity();
							double jindu=ci.jindu;
							double weidu=ci.weidu;
							String name=ci.name;
							double gx=marker.getExtraInfo().getDouble("jindu");
							double gy=marker.getExtraInfo().getDouble("weidu");
							String cityname=marker.getExtraInfo().getString("name");
							mMap.hideInfoWindow();
						}
						
					}
				};
			    LatLng ll = marker.getPosition();
			    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),ll, -47, listener);
			    mMap.showInfoWindow(mInfoWindow);
			}
			return true;
		}
		
	}
	
	void setBuyItemData(int position)
	{
	}
	
	public void setRefreshState()
	{
		 mListview.setRefreshingState();
	}
	
	//获取指定用户的呼唤列表
	public void postGetMyPublish()
	{
		mProgressDialog=new ProgressDialog(mContext);
		mProgressDialog.setTitle("\u83b7\u53d6\u4fe1\u606f");
		mProgressDialog.setMessage("\u6b63\u5728\u83b7\u53d6..");
		mProgressDialog.show();
		if(mListview!=null)
		{
			mListview.setRefreshingState();
		}
		JSONObject json=new JSONObject();
		JSONObject data=new JSONObject();
		String idd=MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("dataType", mDataType);
			data.put("pageNumber", mCurMePage);
			data.put("zduserid", d_userid);
			data.put("zdusertype", to_usertype);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/huhuanmessage/myotherList", json, mHandle, 2);
	}
	
	
	
	/**
	 * 下架商品
	 */
	void postDownMyPublish(int msgid)
	{
		JSONObject json=new JSONObject();
		JSONObject data=new JSONObject();
		String idd=MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", msgid);
			json.put("data",data);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/message/unShelve", json, mHandle, 3);
	}
	
	/***
	 * 删除我的商品
	 * @param msgid
	 */
	void postDelMyPublish(int msgid)
	{
		JSONObject json=new JSONObject();
		JSONObject data=new JSONObject();
		String idd=MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", msgid);
			json.put("data",data);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/message/myDelete", json, mHandle, 4);
	}
	
	/*
	 * 类型分类适配器
	 */
	class MmhhCategoryItemAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<CategoryItemData> mData;
		private Context mContext;
		public MmhhCategoryItemAdapter(Context c,ArrayList<CategoryItemData> data)
		{
			mContext=c;
			mData=data;
			mInflater=LayoutInflater.from(mContext);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			TextView tv;
			if(convertView==null)
			{
				convertView=mInflater.inflate(R.layout.city_item,null);
				tv=(TextView)convertView.findViewById(R.id.city_item_tv);
				tv.setGravity(Gravity.LEFT);
				tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
				convertView.setTag(tv);
			}
			else
			{
				tv=(TextView)convertView.getTag();
			}
			tv.setGravity(Gravity.LEFT);
			tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
			tv.setText(mData.get(position).name);
			return convertView;
		}
		
	}
	
	class CategoryItemData
	{
		String dataType;
		String name;
		int Id;
	}
	
	
	/**
	 * View holder filled fresh on every getView call; it is never stored as a tag.
	 */
	class ItemView
	{
		ImageView headpic;
		ImageView removeRl;
		TextView  name;
		TextView  mmhh_name_tvmingzi;
		TextView  content;
		TextView  createTime;
		ImageView[] imgs=new ImageView[9];
		ImageView zanBt;
		TextView  zanTv;
		ImageView commentBt;
		TextView  commentNumTv;
		TextView  typeTv;
		TextView  comment_num_tvb;
		ImageView ifabuchenggong;
		LinearLayout ll;
	}
	
	/**
	 * A refresh starts again at page 1 and replaces the rows. Load more sets mbLoadMore so the
	 * handler appends, and it advances the page only while mbNoMore is false.
	 */
	class XListViewListener implements XListView.IXListViewListener
	{
		
		@Override
		public void onRefresh() 
		{
			mbNoMore=false;
			mCurMePage=1;
			mbLoadMore=false;
			postGetMyPublish();
		}

		@Override
		public void onLoadMore() 
		{
			mbLoadMore=true;
			if(mbNoMore==false)
			{
				mCurMePage++;
			}
			postGetMyPublish();
		}
		
	}
	
	static class ItemData
	{
		String serialstr;//原始json
		String name;//名称
		String createTime;//时间
		String imgurl;//头像
		String content;//内容
		int cmtNum;//浏览数量
		int zanNum;//点赞数量
		String zanStr;
		String commentNum;
		int imgCount;
		int id;
		String dizhi;
		double jindu;
		double weidu;
		String type;
		int zhuangtai;
		String[] mImageArray;
		String[] mMiaoshuArray;
		String[] mShengyinArray;
		String zhuti;
		int qiatan;
		String qiatanStr;
	}
	
	/**
	 * Attached to each like button's tag, so the click handler can update the count text and the
	 * row's ItemData without looking up a position.
	 */
	static class ZanData
	{
		int msgid;
		ItemData itemdata;
		TextView tv;
		int count;
	}
	
	/**
	 * Wraps the same mData list that the activity fills. convertView is ignored and a new row view
	 * is inflated on every call.
	 */
	class MmhhListItemAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<ItemData> mData;
		private Context mContext;
		public MmhhListItemAdapter(Context context,ArrayList<ItemData> data)
		{
			mContext=context;
			mInflater=LayoutInflater.from(mContext);
			mData=data;
		}
		@Override
		public int getCount() 
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ItemData idata=mData.get(position);
			convertView=mInflater.inflate(R.layout.mmhhhuhuan_list_item,null);
			ItemView view=new ItemView();
			view.headpic=(ImageView)convertView.findViewById(R.id.mmhh_head_pic);
			view.name=(TextView)convertView.findViewById(R.id.mmhh_name_tv);
			view.content=(TextView)convertView.findViewById(R.id.mmhh_content_tv);
			view.createTime=(TextView)convertView.findViewById(R.id.textView2);
			view.mmhh_name_tvmingzi=(TextView)convertView.findViewById(R.id.mmhh_name_tvmingzi);
			view.comment_num_tvb=(TextView)convertView.findViewById(R.id.comment_num_tvb);
			view.comment_num_tvb.setText(idata.commentNum);
			view.typeTv=(TextView)convertView.findViewById(R.id.type_tv);
			view.typeTv.setText(idata.type);
			view.imgs[0]=(ImageView)convertView.findViewById(R.id.imageView1);
			view.imgs[1]=(ImageView)convertView.findViewById(R.id.imageView2);
			view.imgs[2]=(ImageView)convertView.findViewById(R.id.imageView3);
			view.imgs[3]=(ImageView)convertView.findViewById(R.id.imageView4);
			view.imgs[4]=(ImageView)convertView.findViewById(R.id.imageView5);
			view.imgs[5]=(ImageView)convertView.findViewById(R.id.imageView6);
			view.imgs[6]=(ImageView)convertView.findViewById(R.id.imageView7);
			view.imgs[7]=(ImageView)convertView.findViewById(R.id.imageView8);
			view.imgs[8]=(ImageView)convertView.findViewById(R.id.imageView9);
			view.ifabuchenggong=(ImageView)convertView.findViewById(R.id.ifabuchenggong);
			view.ll=(LinearLayout)convertView.findViewById(R.id.lll);
			if(idata.zhuangtai==3){
				view.ifabuchenggong.setVisibility(View.VISIBLE);
			}else{
				view.ifabuchenggong.setVisibility(View.GONE);
			}
			view.zanTv=(TextView)convertView.findViewById(R.id.zan_tv);
			view.zanTv.setText(idata.zanStr);
			view.removeRl=(ImageView)convertView.findViewById(R.id.del_mmhh_bt);
			view.commentBt=(ImageView)convertView.findViewById(R.id.comment_bt);
			view.commentBt.setTag(mData.get(position));
			view.commentNumTv=(TextView)convertView.findViewById(R.id.comment_num_tv);
			view.zanBt=(ImageView)convertView.findViewById(R.id.zan_iv);
			// The liked icon is set only when the user is logged in and the id is in mZanList;
			// otherwise the layout's default icon stays.
			if(MySession.getInstance().getIsLogin()&&ActivityhuhuangenduoMouren.this.isAlreadyZan(idata.id))
			{
				view.zanBt.setImageResource(R.drawable.zan_red);
			}
			view.zanTv=(TextView)convertView.findViewById(R.id.zan_tv);
			//点赞信息
			ZanData zdata=new ZanData();
			zdata.count=idata.zanNum;
			zdata.msgid=idata.id;
			zdata.itemdata=idata;
			zdata.tv=view.zanTv;
			view.zanBt.setTag(zdata);
			view.zanBt.setOnClickListener//赞按钮的点击事件
			(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						ZanData zdata=(ZanData)v.getTag();
						// Already liked: only a toast. Otherwise, if logged in and no like is
						// pending, the request is sent and the count and icon update at once,
						// before the reply arrives. Example: a count of 4 shows 5, and zanNum also
						// becomes 5, so a redraw keeps it.
						if(ActivityhuhuangenduoMouren.this.isAlreadyZan(zdata.msgid))
						{
							Toast.makeText(mContext, "\u5df2\u8d5e", Toast.LENGTH_SHORT).show();
						}
						else if(MySession.getInstance().getIsLogin()&&!ActivityhuhuangenduoMouren.this.mIsZaning)
						{
							ActivityhuhuangenduoMouren.this.postZan(zdata.msgid);
							zdata.tv.setText(Integer.toString(zdata.count+1));
							zdata.itemdata.zanNum++;
							zdata.itemdata.zanStr=Integer.toString(zdata.itemdata.zanNum);
							if(v instanceof ImageView)
							{
								((ImageView)v).setImageResource(R.drawable.zan_red);
							}
						}
					}
				}
			);
			{
				// The delete icon is shown on every row and carries its ItemData as the tag for
				// the shared click listener.
				view.removeRl.setVisibility(View.VISIBLE);
				view.removeRl.setTag(idata);
				view.removeRl.setOnClickListener(onclick);
			}
			//图片
			if(idata.mImageArray!=null)
			{
				int imgcount=idata.mImageArray.length;
				for(int i=0;i<imgcount;i++)
				{
					// Each image view carries its URL as the tag, so the shared click code opens
					// ActivityLookImg for whichever image was tapped.
					view.imgs[i].setTag(idata.mImageArray[i]);
					view.imgs[i].setOnClickListener
					(
							new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									String url=(String)v.getTag();
									Intent it=new Intent(ActivityhuhuangenduoMouren.this,ActivityLookImg.class);
									Bundle bd=new Bundle();
									bd.putString("url", url);
									it.putExtras(bd);
									startActivity(it);
									overridePendingTransition(R.anim.img_scale_in,R.anim.img_scale_out);
								}
							}
					);
				}
			}
			//评论按钮添加事件
			view.commentBt.setOnClickListener
			(
				new View.OnClickListener() 
				{		
					@Override
					public void onClick(View v) 
					{
						if(MySession.getInstance().getIsLogin())
						{
							ItemData item=(ItemData)v.getTag();
							Intent it=new Intent(mContext,ActivityMmhhComment.class);
							Bundle bd=new Bundle();
							bd.putInt("msgid", item.id);
							bd.putString("imgurl", item.imgurl);
							bd.putString("name", item.name);
							bd.putInt("cmtnum", item.cmtNum);
							bd.putInt("zannum", item.zanNum);
							bd.putString("content", item.content);
							bd.putString("createtime",item.createTime);
							bd.putInt("imgcount", item.imgCount);
							// Image URLs are passed under the keys "0" to imgCount-1. imgCount is
							// 0 whenever mImageArray is null, so this loop never reads a null
							// array.
							for(int i=0;i<item.imgCount;i++)
							{
								bd.putString(Integer.toString(i), item.mImageArray[i]);
							}
							it.putExtras(bd);
							startActivityForResult(it,9);
						}
						else
						{
							Toast.makeText(mContext, "\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\uff0c\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ActivityhuhuangenduoMouren.this, LoginActivity.class);
							// When not logged in, the button opens LoginActivity with request code
							// 1 instead of the comment screen.
							startActivityForResult(intent, 1);
						}
					}
				}
			);
			view.commentNumTv.setText(mData.get(position).qiatanStr);
			view.zanTv.setText(idata.zanStr);
			// The three image rows are trimmed by count. No images removes ll1 to ll3; 1 to 3
			// images keep only ll1; 4 to 6 keep ll1 and ll2; 7 or more keep all three. Example: 5
			// images removes only ll3.
			if(idata.mImageArray==null)
			{
				view.ll.removeView(convertView.findViewById(R.id.ll3));
				view.ll.removeView(convertView.findViewById(R.id.ll2));
				view.ll.removeView(convertView.findViewById(R.id.ll1));
			}
			else if(idata.mImageArray.length<4)
			{
				view.ll.removeView(convertView.findViewById(R.id.ll3));
				view.ll.removeView(convertView.findViewById(R.id.ll2));
			}
			else if(idata.mImageArray.length<7)
			{
				view.ll.removeView(convertView.findViewById(R.id.ll3));
			}
			view.name.setText(idata.zhuti);
			view.mmhh_name_tvmingzi.setText(idata.name);
			view.content.setText(idata.dizhi+"\n"+idata.content);
			view.createTime.setText(Distancecalcu.getDateBetween(idata.createTime+":01"));
			// The avatar is loaded with Picasso only when the URL is non-empty and not the literal
			// text "null"; otherwise a bundled drawable is shown.
			if(idata.imgurl!=null&&!idata.imgurl.isEmpty()&&!idata.imgurl.equals("null")&&idata.imgurl.length()>=1)
			{
				Picasso.with(mContext).load(idata.imgurl).into(view.headpic);
			}
			else
			{
				view.headpic.setImageResource(R.drawable.t123test);
			}
			if(idata.mImageArray!=null)
			{
				int len=idata.mImageArray.length;
				int i=0;
				// Each used slot is cleared to white first, so a failed load leaves a blank image.
				// Only URLs longer than one character are loaded. Slots after the last image
				// become INVISIBLE, so they keep their space in the row.
				for(i=0;i<len;i++)
				{
					view.imgs[i].setVisibility(View.VISIBLE);
					view.imgs[i].setImageResource(R.color.white);
					if(idata.mImageArray[i]!=null&&idata.mImageArray[i].length()>1)
					{
						Picasso.with(mContext).load(idata.mImageArray[i]).into(view.imgs[i]);
					}
				}
				for(i=len;i<9;i++)
				{
					view.imgs[i].setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	}
	
	class MyOnclick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			int id=v.getId();
			if(id==R.id.mmhh_return_bt)
			{
				finish();
			}
			else if(id==R.id.mmhh_add_bt)//列表与地图模式切换
			{
				// A tag of "0" means list mode is showing, so the click switches to the map; "1"
				// switches back to the list. The map side disables the more button and shrinks the
				// icon to 60 by 60 pixels, and the list side restores 100 by 100. Both sides then
				// click the buy button to refetch with the dataType for the new mode.
				if(image_add.getTag().toString().equals("0")){
					xianshimoshi=1;
					image_add.setTag("1");
					image_add.setImageResource(R.drawable.liebiao);
					mListview.setVisibility(View.GONE);
					bmapView.setVisibility(View.VISIBLE);
					mMyPublishbt.setClickable(false);
					mMyPublishtv.setText("");
					mMaibt.performClick();
					ViewGroup.LayoutParams lp = image_add.getLayoutParams(); 
					lp.width=60;
					lp.height=60;
					image_add.setLayoutParams(lp);
				}else{
					xianshimoshi=0;
					image_add.setTag("0");
					image_add.setImageResource(R.drawable.huhuanditu_ico);
					bmapView.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					mMyPublishbt.setClickable(true);
					mMyPublishtv.setText("\u66f4\u591a");
					mMaibt.sendAccessibilityEvent(1);
					mMaibt.performClick();
					ViewGroup.LayoutParams lp = image_add.getLayoutParams(); 
					lp.width=100;
					lp.height=100;
					image_add.setLayoutParams(lp);
				}
			}
			else if(id==R.id.mmhh_buy_bt)
			{
				// Resets the page and the no-more flag but not mbLoadMore, then moves the selected
				// state to this button.
				if(xianshimoshi==0){
					mDataType="1";
				}else{
					mDataType="4";
				}
				mCurMePage=1;
				mbNoMore=false;
				postGetMyPublish();
				mQuyubt.setSelected(false);
				mMyPublishbt.setSelected(false);
				mMaibt.setSelected(true);
				mMaitv.setTextColor(getResources().getColor(R.color.btn_weixin_color));
			}
			else if(id==R.id.mmhh_quyu_bt)
			{
				if(xianshimoshi==0){
					mDataType="2";
				}else{
					mDataType="5";
				}
				mCurMePage=1;
				mbNoMore=false;
				postGetMyPublish();
				mQuyubt.setSelected(true);
				mMyPublishbt.setSelected(false);
				mMaibt.setSelected(false);
				mQuyutv.setTextColor(getResources().getColor(R.color.btn_weixin_color));
			}
			else if(id==R.id.mmhh_publish_bt)
			{
				// Always sends "3" whatever the mode; the toggle makes this button clickable only
				// in list mode.
				mDataType="3";
				mCurMePage=1;
				mbNoMore=false;
				postGetMyPublish();
				mQuyubt.setSelected(false);
				mMyPublishbt.setSelected(true);
				mMaibt.setSelected(false);
				mMyPublishtv.setTextColor(getResources().getColor(R.color.btn_weixin_color));
			}
		}
		
	}
	
	class ItemClickListener implements  AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{
			// Reads from mCategoryListData, clears the rows and attaches a new adapter. It only
			// puts the list into the refreshing state and sends no request itself.
			CategoryItemData data=mCategoryListData.get(position);
			mbNoMore=false;
			mbLoadMore=false;
			mData.clear();
			mAdapter=new MmhhListItemAdapter(mContext, mData);
			mListview.setAdapter(mAdapter);
			ActivityhuhuangenduoMouren.this.setRefreshState();
		}
		
	}
///////////////////////地图//////////////////
	int mCityId=0;
	
	/**
	 * Ends both pull indicators and sets the refresh-time label; every outcome of the message-2
	 * handler calls it.
	 */
	private void stopListViewLoad()
	{
		mListview.stopRefresh();
		mListview.stopLoadMore();
		mListview.setRefreshTime("\u521a\u521a");
	}
	/**
	 * 覆盖物展示地图
	 */
	private void showToMap(){
		// clear() also removes the own-position marker placed by setmapInithua, so after a fetch
		// in map mode only post markers remain.
		mMap.clear();
		// 添加mark
		for (int i = 0; i < mData.size(); i++) {
			ItemData sd = mData.get(i);
			// Distance from the session's current city. It is rounded to a whole number, and
			// values under 1000 are shown unscaled. Larger values are multiplied by 0.001 and
			// rounded to one decimal with a different unit label. Example: 1234.4 becomes 1234.0,
			// then 1.234, shown as 1.2.
			double juli=Distancecalcu.getDistance(sd.jindu, sd.weidu, MySession.getInstance().getMyCurCity().jindu, MySession.getInstance().getMyCurCity().weidu);
			double ccjuli=new BigDecimal(juli).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
			String distance;
			if(ccjuli<1000){
				distance="(\u76f8\u8ddd\u7ea6"+String.valueOf(ccjuli)+"\u7c73)";
			}else{
				BigDecimal dd=new BigDecimal(ccjuli*0.001);
				double ccjulid=dd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				distance="(\u76f8\u8ddd\u7ea6"+String.valueOf(ccjulid)+"\u516c\u91cc)";
			}
	       
			// LatLng takes latitude first, so weidu is passed before jindu.
			LatLng point = new LatLng(sd.weidu, sd.jindu);
			OverlayOptions option = new MarkerOptions()
					.position(point).draggable(false).icon(mBd2);
			// 在地图上添加Marker, 并显示Marker
			Marker mk=(Marker) mMap.addOverlay(option);
			Bundle bd=new Bundle();
			// These extras are what MyMarkerClickListener reads back: the id, the zhuti shown as
			// the popup's name, and the distance text.
			bd.putInt("id",sd.id);
			bd.putString("name", sd.zhuti);
			bd.putString("distance", distance);
			mk.setExtraInfo(bd);
		}
	}
	
	/**
	 * 地图初始化
	 */
	@SuppressWarnings("deprecation")
	private void setmapInithua() {
		// Draws the own-position marker at the session city and centres the map there. It then
		// animates the zoom to level 16 and animates back to the centre point.
		mMap.clear();
		mBd = BitmapDescriptorFactory.fromResource(R.drawable.my_pos);
		LatLng point = new LatLng(MySession.getInstance().getMyCurCity().weidu,MySession.getInstance().getMyCurCity().jindu);
		OverlayOptions option = new MarkerOptions().position(point).draggable(false).icon(mBd);
		mMap.addOverlay(option);
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(point);
		// 设置地图中心点
		mMap.setMapStatus(u);
		MapStatus ms = new MapStatus.Builder(mMap.getMapStatus())
				.zoom(16).build();
		MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms);
		// 设置地图的放大级别
		mMap.animateMapStatus(u1);
		mMap.animateMapStatus(u);
	}
	
	class  QuyuData
	{
		int id;
		String name;
	}
}
