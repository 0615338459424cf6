/*
 * Drives a page with two stacked lists, only one visible at a time. One is an XListView of the
 * user's posted messages, fetched from the server. The other is a plain ListView of conversation
 * rows, read from a local SQLite table. Requests are built by postGetMyPublish, postZan,
 * postDelMyPublish and postDownMyPublish, sent through one shared MyHttpPost, and answered on
 * mHandle, where the message code (2 list, 3 unshelve, 4 delete, 6 like) selects how
 * mPost.getResponse() is parsed. The pull listener sets the paging state (mCurMePage, mbLoadMore,
 * mbNoMore) before each list request, and the handler reads it back to decide between replacing
 * and appending mData. Liked message ids are cached in mZanList, loaded from the zan table at
 * construction and extended after each confirmed like.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

import com.synevel.config.Distancecalcu;
import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.synevel.util.RoundImageView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not an Activity itself: every navigation path casts the stored Context to MainActivity, so it
 * must be built with a MainActivity and a root view that contains all the ids looked up in the
 * constructor.
 */
public class FindMmhhhuhuanPage {
	private Context mContext;
	
	/**
	 * Backed by mData_qiatanzhong; hidden at construction and shown by the buy button or
	 * JinruShowQiatan.
	 */
	public ListView L_tongxunlu;		//会话list
	public MmhhListItemAdapter_tongxun mAdapter_tongxun;
	
	private RelativeLayout mAddBt;		//补充标签按钮
	
	private RelativeLayout mMyPublishbt;	//发布按钮
	private ImageView mMyPublishpic1;
	private TextView mMyPublishtv;
	
	private RelativeLayout mmhh_publish_btw;	//我-标签按钮
	private RelativeLayout mmhh_publish_hhq;	//呼唤圈按钮
	
	/**
	 * One listener shared by the header buttons and by every message row's delete icon; it
	 * dispatches on the clicked view's id.
	 */
	private MyOnclick onclick = new MyOnclick();
	private View mView;
	public XListView mListview;
	
	public MmhhListItemAdapter mAdapter;
	public ItemData choosetodelete = null;

	private ImageView mMaipic1,mMaipic2;
	private TextView mQuyutv,mMaitv;
	/**
	 * The same list object is handed to mAdapter, so clearing or appending here and then calling
	 * notifyDataSetChanged is what changes the visible rows.
	 */
	public ArrayList<ItemData> mData = new ArrayList<ItemData>();
	public ArrayList<ItemData_qiatanzhong> mData_qiatanzhong = new ArrayList<ItemData_qiatanzhong>();//我呼你唤数据集合
	/**
	 * Set to 1 whenever the conversation list is shown and 0 when the message list is shown;
	 * ReSetqiatanzhong refreshes the conversation adapter only while it is 1.
	 */
	private int view_qiehuan =0;//0区域 1标签
	private RelativeLayout mReturnBt;
	/**
	 * Every handler branch parses mPost.getResponse() rather than anything carried in the Message,
	 * so all replies are read from this one object.
	 */
	private MyHttpPost mPost = new MyHttpPost();
	private int buyOrSell = 0;
	boolean mbBuy = false;
	boolean mbMyPublish = false;
	private boolean mbQuyu = false;
	/**
	 * Created anew by each postGetMyPublish call and dismissed by the list branch of mHandle;
	 * stays null until the first list request.
	 */
	ProgressDialog mProgressDialog = null;
	private MmhhCategoryItemAdapter mCategoryAdapter = null;
	boolean mIsShowMyPublish = false;
	int mQuyuId = -1;
	private TextView mmhh_name_tvmingzi;
	/**
	 * Also chooses the endpoint in postGetMyPublish; resetMmhhPage and JinruShowQiatan restore it
	 * to 2.
	 */
	String mDataType = "2";	//区域数据 = 0; 标签数据 = 2
	/**
	 * Zero means no type chosen; every intent built here sends type 1 in that case, otherwise the
	 * value itself.
	 */
	int mCurType = 0;
	int mCurMyType = 0;
	/**
	 * 1-based page sent as pageNumber; onRefresh and the area button reset it to 1, and onLoadMore
	 * advances it.
	 */
	int mCurMePage = 1;
	/**
	 * Set once a load-more reply carries an empty data object; while it is set, onLoadMore asks
	 * for the same page again instead of advancing.
	 */
	boolean mbNoMore = false;
	/**
	 * True only between onLoadMore and its handled reply; tells the handler to append to mData
	 * instead of clearing it first.
	 */
	boolean mbLoadMore = false;
	/**
	 * Ids of messages already liked on this device, read by isAlreadyZan to choose the red icon
	 * and to block a second like.
	 */
	private ArrayList<Integer> mZanList = new ArrayList<Integer>();
	/**
	 * Allows only one like request at a time; the like branch of mHandle clears it whether or not
	 * the server accepted the like.
	 */
	private boolean mIsZaning = false;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this page, so the
	 * view updates below run on that thread.
	 */
	Handler mHandle = new Handler()
	{
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) 
			{
			super.handleMessage(msg);
			
			if(msg.what == 2)	// get呼唤信息
			{
				// Dismissed before parsing, so the dialog closes even on an error code or bad
				// JSON; this needs postGetMyPublish to have created the dialog first.
				mProgressDialog.dismiss();
				try 
				{
					JSONObject obj = new JSONObject(mPost.getResponse());
					// Any code other than 200000 ends the refresh and load-more indicators and
					// leaves mData unchanged.
					if(obj.getString("code").equals("200000")==false)
					{
						stopListViewLoad();
						mbLoadMore = false;
						return;
					}
					JSONObject objdata = obj.getJSONObject("data");
					
					// On load-more, an empty data object marks the end of paging on the list view,
					// and rows parsed below are appended; on refresh or a first load the old rows
					// are dropped first.
					if(mbLoadMore)
					{
						int i = mData.size()-1;
						if(objdata.length() == 0)
						{
							mbNoMore = true;
							mListview.setNoMore(mbNoMore);
						}
					}
					else
					{
						mData.clear();
					}
					
					JSONArray array = objdata.getJSONArray("messages");
					// The empty-result toast shows only on page 1, so an empty page reached by
					// loading more stays silent.
					if(array.length()==0)
					{
						if(mCurMePage == 1)
						{
							Toast.makeText(mContext, "没有发现呼唤信息，发布一条吧", Toast.LENGTH_SHORT).show();
						}
					}
					
					for(int i=0;i<array.length();i++)
					{
						JSONObject o = array.getJSONObject(i);
						// The whole raw object is kept in serialstr so the row click can pass it
						// to the next screen unchanged.
						String serialstr = o.toString();
						ItemData dd = new ItemData();
						dd.id = o.getInt("id");
						// Status strings 1, 2 and 3 become zhuangtai 1 to 3, each with its
						// bracketed label in type; any other string becomes 0.
						dd.type = o.getString("zhuangtai");
						if(dd.type.equals("1"))
						{
							dd.type = "【发布中】";
							dd.zhuangtai = 1;
						}
						else if(dd.type.equals("2"))
						{
							dd.type = "【洽谈中】";
							dd.zhuangtai = 2;
						}
						else if(dd.type.equals("3"))
						{
							dd.type = "【交易成功】";
							dd.zhuangtai = 3;
						}
						else
						{
							dd.type = "【草稿】";
							dd.zhuangtai = 0;
						}
						dd.serialstr = serialstr;
						
						JSONArray subarray = o.getJSONArray("huhuandetails");
						dd.name = o.getString("pubusername");
						dd.zhuti = o.getString("zhuti");
						dd.dizhi = o.getString("dizhi");
						dd.imgurl = o.getString("headerpic");
						dd.createTime = o.getString("shijian");
						dd.cmtNum = o.getInt("liulan");
						dd.commentNum = Integer.toString(dd.cmtNum);

						dd.qiatan = o.getInt("qiatan");
						dd.qiatanStr = Integer.toString(dd.qiatan);
						
						List lista = new ArrayList();
						List listb = new ArrayList();
						List listc = new ArrayList();
						String comment = "";
						// Detail entries are sorted by miaoshutype: 1 goes to lista and is also
						// joined into comment with newlines, 2 goes to listb (the image URLs shown
						// by the adapter), 3 to listc, and other types are dropped. Example:
						// type-1 entries a and b plus one type-2 entry give content "a\nb" and
						// imgCount 1.
						for(int m=0;m<subarray.length();m++)
						{
							JSONObject bb = subarray.getJSONObject(m);
							if(bb.getString("miaoshutype").equals("1"))
							{
								lista.add(bb.getString("miaoshu"));
								if(!comment.equals(""))
								{
									comment = comment + "\n" + bb.getString("miaoshu");
								}
								else
									comment = comment + bb.getString("miaoshu");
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
						int size = lista.size();
						dd.mMiaoshuArray = (String[]) lista.toArray(new String[size]);
						int sizeb = listb.size();
						dd.mImageArray = (String[])listb.toArray(new String[sizeb]);
						int sizec = listc.size();
						dd.mShengyinArray = (String[])listc.toArray(new String[sizec]);
						dd.imgCount = sizeb;
						dd.content = comment;
						dd.zanNum = o.getInt("dianzan");
						dd.zanStr = Integer.toString(dd.zanNum);

						// Empty arrays become null here, and the adapter chooses its row layout by
						// testing mImageArray for null, so both sides must agree.
						if(sizeb <= 0)
							dd.mImageArray = null;
						if(sizec <= 0)
							dd.mShengyinArray = null;
						
						mData.add(dd);
					}
					
					// The indicators stop and the adapter redraws only after the whole array is
					// parsed; a JSON error part way leaves the rows added so far in mData, and the
					// catch below stops the indicators without notifying the adapter.
					stopListViewLoad();
					
					mAdapter.notifyDataSetChanged();
					if(mbLoadMore)
						mbLoadMore = false;
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
					stopListViewLoad();
					mbLoadMore = false;
				}
			}
			// Unshelve reply: success shows a toast; any other code is ignored, and the list is
			// not reloaded.
			if(msg.what == 3)//下架
			{
				try
				{
					JSONObject obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000"))
					{
						Toast.makeText(mContext, "成功下架", Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Delete reply: success shows a toast, but mData is not changed here, so the deleted
			// row stays until the next list load.
			if(msg.what == 4)//删除
			{
				try
				{
					JSONObject obj=new JSONObject((mPost.getResponse()));
					if(obj.getString("code").equals("200000"))
					{
						Toast.makeText(mContext, "成功删除", Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The guard is cleared first so that a refused like can be tried again; on success the
			// message id is read back from the bundle key int and recorded locally by doZan.
			if(msg.what == 6)//赞
			{
				mIsZaning = false;
				
				try
				{
					JSONObject obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000"))
					{
						Bundle bd = msg.getData();
						int msgid = bd.getInt("int");
						
						doZan(msgid);
						Toast.makeText(mContext, "已赞", Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			}	
		};
	
	/**
	 * Wires both lists and all buttons, starts with the message list visible, takes the city id
	 * from MySession and loads the local like cache. No request is sent here, so the first rows
	 * come from postGetMyPublish or a pull refresh.
	 */
	public FindMmhhhuhuanPage(Context c,View v)
	{
		mContext = c;
		mView = v;
		
		mReturnBt = (RelativeLayout) mView.findViewById(R.id.mmhh_return_bt);
		mReturnBt.setOnClickListener(onclick);
		
		mAddBt = (RelativeLayout) mView.findViewById(R.id.mmhh_add_bt);
		mAddBt.setOnClickListener(onclick);
		
		mListview = (XListView) mView.findViewById(R.id.mmhh_lv);
		mListview.setXListViewListener(new XListViewListener());
		mListview.setPullLoadEnable(true);
		
		mAdapter = new MmhhListItemAdapter(mContext, mData);
		mListview.setAdapter(mAdapter);
		
		L_tongxunlu = (ListView) v.findViewById(R.id.L_tongxunlu);
		L_tongxunlu.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
		mAdapter_tongxun = new  MmhhListItemAdapter_tongxun(mContext);
		
		L_tongxunlu.setAdapter(mAdapter_tongxun);
		
		mMyPublishbt = (RelativeLayout) mView.findViewById(R.id.mmhh_publish_bt);//发布按钮
		mmhh_publish_btw = (RelativeLayout) mView.findViewById(R.id.mmhh_publish_btw);//我-标签按钮
		mmhh_publish_hhq= (RelativeLayout) mView.findViewById(R.id.mmhh_publish_hhq);//呼唤圈按钮
		mMyPublishpic1= (ImageView) mView.findViewById(R.id.imageView7);
		mMyPublishtv = (TextView) mView.findViewById(R.id.textView4);
		
		mMyPublishbt.setOnClickListener(onclick);
		mmhh_publish_btw.setOnClickListener(onclick);
		mmhh_publish_hhq.setOnClickListener(onclick);
		
		mCityId = MySession.getInstance().getCityInfo(mContext).id;
		
		// Must run before any row is bound, since row binding asks isAlreadyZan, which reads
		// mZanList.
		initZanList();
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击呼唤框

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Clicked positions are one ahead of mData indexes, so the first data row
					// arrives as 1 and maps to mData.get(0).
					int id = mData.get(arg2-1).id;
				
					Intent it = new Intent(mContext,ActivityPublishqiatan.class);
					Bundle bd = new Bundle();
					if(mCurType==0)
						bd.putInt("type", 1);
					else
						bd.putInt("type", mCurType);
					bd.putString("usersn", MySession.getInstance().usersn);
					bd.putString("mainhuhuan", mData.get(arg2-1).serialstr);
					
					it.putExtras(bd);
					((MainActivity)mContext).startActivityForResult(it, 8);
				}
		});
		L_tongxunlu.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击列表

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Positions index mData_qiatanzhong directly, with no offset; the row's
						// user id, leixin, picture and name go to the chat screen with the session
						// usersn.
						int userid = mData_qiatanzhong.get(arg2).userid;
						String leixin= mData_qiatanzhong.get(arg2).leixin;
						String headpic = mData_qiatanzhong.get(arg2).headpic;
						String username = mData_qiatanzhong.get(arg2).username;
						Intent it = new Intent(mContext,ActivityPublishliaotian.class);
						Bundle bd = new Bundle();
						bd.putInt("d_userid", userid);
						bd.putString("d_leixin", leixin);
						bd.putString("d_headpic", headpic);
						
						bd.putString("d_username", username);
						bd.putString("usersn", MySession.getInstance().usersn);
						it.putExtras(bd);
						((MainActivity)mContext).startActivityForResult(it, 8);
					}
				});
	}
	

	
	//获取点赞列表
	private void initZanList()
	{
		// Appends every msgid in the zan table to mZanList without clearing it first, then closes
		// the cursor and database before returning.
		SQLiteDatabase db = (new DatabaseHelper(mContext)).getReadableDatabase();
		Cursor cursor = db.query("zan", new String[]{"msgid"}, null,null, null, null, null);
		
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
	
	//是否已经赞过
	private boolean isAlreadyZan(int msgid)
	{
		boolean iszan = false;
		// When logged out it shows a login toast and answers false, which is why row binding
		// checks login first, so that binding never shows the toast.
		if(MySession.getInstance().getIsLogin()==false)
		{
			Toast.makeText(mContext, "您还没有登录,请先登陆", Toast.LENGTH_SHORT).show();
			return iszan;
		}
		
		if(mZanList.contains(msgid))
			iszan = true;
		
		return iszan;
	}
				
	//点赞
	private void doZan(int msgid)
	{
		// Updates both the in-memory cache and the zan table, which initZanList reads on the next
		// construction, so the like survives a restart. The id is stored as text.
		mZanList.add(msgid);
		
		SQLiteDatabase db = (new DatabaseHelper(mContext)).getReadableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("msgid", Integer.toString(msgid));
		
		db.insert("zan", null, cv);
		db.close();
	}
	
	//点赞请求
	void postZan(int msgid)
	{
		// Returns quietly while a like is outstanding.
		if(mIsZaning == true)
			return;
		
		mIsZaning = true;
		
		// Same envelope as every request here: a timestamp id, a fixed caller, and a sign computed
		// from that id, with the request fields nested under data.
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		
		String idd = MySession.getTimeStamp();
		try 
		{
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", msgid);
			data.put("devicesn", MySession.getInstance().devicesn);
			
			json.put("data",data);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// The message id travels with the request so that the like branch of mHandle can read it
		// back from the message bundle.
		mPost.postDataWithInt("/message/doLike", json, mHandle, 6, msgid);
	}
	
	int mCityId;
	
	/**
	 * Dispatches on the clicked view's id; the delete branch relies on the ItemData tag set during
	 * row binding.
	 */
	class MyOnclick implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0) 
		{
			int id = arg0.getId();
			if(id==R.id.mmhh_return_bt)
			{
				((MainActivity)mContext).setFindpageView(0);
			}
			else if(id==R.id.mmhh_add_bt || id==R.id.mmhh_publish_hhq)
			{
				Intent it = new Intent(mContext,Activityhuhuangenduo.class);
				Bundle bd = new Bundle();
				// mCurType 0 is sent as type 1, as in the other intents built here.
				if(mCurType==0)
					bd.putInt("type", 1);
				else
					bd.putInt("type", mCurType);
				bd.putString("usersn", MySession.getInstance().usersn);
				it.putExtras(bd);
				mContext.startActivity(it);
			}
			else if(id==R.id.mmhh_buy_bt)//点击标签按钮
			{
				// Switches to the conversation list without any network call; it shows whatever
				// getallMsgcount last loaded.
				mDataType = "2";
				view_qiehuan = 1;
				L_tongxunlu.setVisibility(View.VISIBLE);
				mListview.setVisibility(View.GONE);
				mAdapter_tongxun.notifyDataSetChanged();
			}
			else if(id==R.id.mmhh_quyu_bt)//点击区域
			{
				// Switches back to the message list and reloads page 1 of the dataType 0 list from
				// the server.
				mDataType = "0";
				mCurMePage = 1;
				
				view_qiehuan = 0;
				view_qiehuan = 0;
				L_tongxunlu.setVisibility(View.GONE);
				mListview.setVisibility(View.VISIBLE);
				postGetMyPublish();
				
				
			}
			else if(id==R.id.mmhh_publish_bt)//发布大按钮
			{
				Intent it = new Intent(mContext,ActivityPublishhuhuan.class);
				Bundle bd = new Bundle();
				if(mCurType==0)
					bd.putInt("type", 1);
				else
					bd.putInt("type", mCurType);
				// huhuanid 0 with request code 88 opens the publish screen for a new message.
				bd.putInt("huhuanid", 0);
				bd.putString("usersn", MySession.getInstance().usersn);
				it.putExtras(bd);
				((MainActivity)mContext).startActivityForResult(it, 88);
			}
			else if(id==R.id.mmhh_publish_btw)//我被 按钮
			{
				Intent it = new Intent(mContext,Activityhuhuangenduoguding.class);
				Bundle bd = new Bundle();
				// Opens the fixed-user screen for the logged-in user, with the session user id,
				// picture and app type.
				bd.putInt("d_userid",MySession.getInstance().myuserid);
				bd.putString("d_username","我");
				bd.putString("d_headpic", MySession.getInstance().mHeadImgUrl);
				bd.putString("d_usertype", MyConfig.APPTYPE);
				it.putExtras(bd);
				mContext.startActivity(it);
			}
			else if(id==R.id.del_mmhh_bt)//删除按钮
			{
				// The delete icon's tag is the row's ItemData, set in MmhhListItemAdapter.getView.
				postDelMyPublish(((ItemData)arg0.getTag()).id);
			}
		}
	}
	
	private void stopListViewLoad()
	{
		// Called on every list reply, success or failure, so that neither the pull-down nor the
		// load-more indicator stays spinning.
		mListview.stopRefresh();
		mListview.stopLoadMore();
		mListview.setRefreshTime("刚刚");
	}
	
	//启动呼唤显示界面
	public void resetMmhhPage()
	{
		// Only resets state; the next postGetMyPublish or pull refresh sends it.
		mDataType = "2";//区域数据 = 0; 标签数据 = 2
		mCurType = 0;
		mCurMePage = 1;
		mbNoMore = false;
		mbLoadMore = false;
	}

	/**
	 * Attached to each like icon: count is the like total when the row was bound, tv is the count
	 * view to update, and itemdata is the row whose zanNum is raised.
	 */
	static class ZanData
	{
		int count;
		int msgid;
		TextView tv;
		
		ItemData itemdata;
	}
	
	static class QuyuData
	{
		int id;
		String name;
	}
	
	/**
	 * Reads the outer mData_qiatanzhong directly, so it shows what getallMsgcount loaded once
	 * notifyDataSetChanged is called; each call inflates a new row and ignores the recycled view.
	 */
	class MmhhListItemAdapter_tongxun extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater;
		
		public MmhhListItemAdapter_tongxun(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount()
		{
			return mData_qiatanzhong.size();
		}
		
		@Override
		public Object getItem(int arg0)
		{
			return mData_qiatanzhong.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2)
		{		
			ItemView_tongxun view = new ItemView_tongxun();
			final ItemData_qiatanzhong idata = mData_qiatanzhong.get(arg0);
			
			View view1 = mInflater.inflate(R.layout.mmhhhuhuan_list_itemtongxun, null);
			view.text_shuzi = (TextView)view1.findViewById(R.id.text_shuzi); //未读数字
			view.headpic = (ImageView) view1.findViewById(R.id.mmhh_head_pic);//会话头像
			view.name = (TextView) view1.findViewById(R.id.mmhh_name_tv);//会话名字
			view.typeTv = (TextView) view1.findViewById(R.id.type_tv);//洽谈中
			view.createTime = (TextView) view1.findViewById(R.id.textView2);//会话创建时间
			view.content = (TextView) view1.findViewById(R.id.mmhh_content_tv);//会话内容
			view.t_xuxian = (TextView) view1.findViewById(R.id.t_xuxian);//虚线
			
			// The last row hides its dashed separator; with three rows only position 2 hides it.
			if(arg0==mData_qiatanzhong.size()-1)//最后一个没 虚线
			{
				view.t_xuxian.setVisibility(View.GONE);
			}else{
				view.t_xuxian.setVisibility(View.VISIBLE);
			}
			
			view.typeTv.setText("洽谈中");
			view.name.setText(idata.username);
			view.content.setText(idata.lastneirong);
			view.createTime.setText(Distancecalcu.getDateBetween(idata.lastdate));
			// Null, empty or the literal text null falls back to the bundled placeholder picture.
			if(idata.headpic != null && !idata.headpic.isEmpty() && !idata.headpic.equals("null") && idata.headpic.length() >= 1)
			{
				Picasso.with(mContext).load(idata.headpic).into(view.headpic);
			}else{
				view.headpic.setImageResource(R.drawable.t123test);
			}
		
			// zongshu drives the unread badge; zero or less hides it.
			if(idata.zongshu>0)//如果又新消息 显示 否者隐藏
			{
				view.text_shuzi.setVisibility(View.VISIBLE);
				view.text_shuzi.setText(String.valueOf(idata.zongshu));
			}else{
				view.text_shuzi.setVisibility(View.GONE);
			}
		return view1;}
		}

	
	/**
	 * Holds the same list object as the outer mData and inflates a new row on every call, binding
	 * text, up to nine image slots, and the like, comment and delete buttons.
	 */
	class MmhhListItemAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater;
		
		private ArrayList<ItemData> mData;
		
		public MmhhListItemAdapter(Context context,ArrayList<ItemData> data)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mData = data;
		}
		@Override
		public int getCount() 
		{
			return mData.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return mData.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2)
		{		
			final ItemData idata = mData.get(arg0);
			
			View view = mInflater.inflate(R.layout.mmhhhuhuan_list_item, null);
			ItemView view1 = new ItemView();
			
			view1.headpic = (RoundImageView) view.findViewById(R.id.mmhh_head_pic);
			view1.name = (TextView) view.findViewById(R.id.mmhh_name_tv);
			view1.content = (TextView) view.findViewById(R.id.mmhh_content_tv);
			view1.createTime = (TextView) view.findViewById(R.id.textView2);
			view1.mmhh_name_tvmingzi = (TextView) view.findViewById(R.id.mmhh_name_tvmingzi);
			view1.comment_num_tvb=(TextView) view.findViewById(R.id.comment_num_tvb);
			view1.comment_num_tvb.setText(idata.commentNum);
			view1.typeTv = (TextView) view.findViewById(R.id.type_tv);
			view1.typeTv.setText(idata.type);
			view1.imgs[0] = (ImageView) view.findViewById(R.id.imageView1);
			view1.imgs[1] = (ImageView) view.findViewById(R.id.imageView2);
			view1.imgs[2] = (ImageView) view.findViewById(R.id.imageView3);
			view1.imgs[3] = (ImageView) view.findViewById(R.id.imageView4);
			view1.imgs[4] = (ImageView) view.findViewById(R.id.imageView5);
			view1.imgs[5] = (ImageView) view.findViewById(R.id.imageView6);
			view1.imgs[6] = (ImageView) view.findViewById(R.id.imageView7);
			view1.imgs[7] = (ImageView) view.findViewById(R.id.imageView8);
			view1.imgs[8] = (ImageView) view.findViewById(R.id.imageView9);
			
			view1.ifabuchenggong = (ImageView) view.findViewById(R.id.ifabuchenggong);
			view1.ll = (LinearLayout) view.findViewById(R.id.lll);
			// Only status 3 shows this badge.
			if(idata.zhuangtai==3)//状态为1是发布中2洽谈中3交易成功
			{
				view1.ifabuchenggong.setVisibility(View.VISIBLE);
			}else{
				view1.ifabuchenggong.setVisibility(View.GONE);
			}
			
			view1.zanTv = (TextView) view.findViewById(R.id.zan_tv);
			view1.zanTv.setText(idata.zanStr);
			
			view1.removeRl = (ImageView) view.findViewById(R.id.del_mmhh_bt);
			view1.commentBt = (ImageView) view.findViewById(R.id.comment_bt);
			view1.commentBt.setTag(mData.get(arg0));
			view1.commentNumTv = (TextView) view.findViewById(R.id.comment_num_tv);

			view1.zanBt = (ImageView) view.findViewById(R.id.zan_iv);
			// Login is tested first so that isAlreadyZan never shows its login toast during
			// binding.
			if(MySession.getInstance().getIsLogin() && isAlreadyZan(idata.id) == true)
				view1.zanBt.setImageResource(R.drawable.zan_red);
			
			view1.zanTv = (TextView) view.findViewById(R.id.zan_tv);
			
			ZanData zdata = new ZanData();
			zdata.count = idata.zanNum;
			zdata.msgid = idata.id;
			zdata.itemdata = idata;
			zdata.tv = view1.zanTv;
			view1.zanBt.setTag(zdata);
			view1.zanBt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ZanData zdata = (ZanData)v.getTag();
					
					// In order: an already-liked message toasts and stops; when logged out
					// (isAlreadyZan has already shown the login toast) or while a like is
					// outstanding, it stops silently; otherwise the request is sent and the count
					// and icon change at once, before the server replies. Example: a bound count
					// of 4 shows 5 and zanNum becomes 5, and a refused like keeps that display
					// until the list reloads.
					if(isAlreadyZan(zdata.msgid) == true)
					{
						Toast.makeText(mContext, "已赞", Toast.LENGTH_SHORT).show();
						return;
					}
					else if(MySession.getInstance().getIsLogin() == false || mIsZaning)
						return;
					else
						postZan(zdata.msgid);
					
					zdata.tv.setText(Integer.toString(zdata.count+1));
					zdata.itemdata.zanNum++;
					zdata.itemdata.zanStr = Integer.toString(zdata.itemdata.zanNum);
					if(v instanceof ImageView)
					{
						((ImageView)v).setImageResource(R.drawable.zan_red);
					}
				}
			});
			
			// The delete icon goes to the shared MyOnclick, which reads the ItemData tag set next.
			view1.removeRl.setVisibility(View.VISIBLE);
			view1.removeRl.setTag(idata);
			view1.removeRl.setOnClickListener(onclick);
			
			if(idata.mImageArray != null)
			{
				int imgcount = idata.mImageArray.length;
				// Each slot's tag carries its URL for the image viewer; mImageArray must hold at
				// most nine entries, the number of slots.
				for(int i=0;i<imgcount;i++)
				{
					view1.imgs[i].setTag(idata.mImageArray[i]);
					view1.imgs[i].setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							String url = (String)v.getTag();
							
							Intent it = new Intent(mContext, ActivityLookImg.class);
							
							Bundle bd = new Bundle();
							bd.putString("url", url);
							
							it.putExtras(bd);
							mContext.startActivity(it);
							
							((MainActivity)mContext).overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
						}
					});
				}
			}
			
			view1.commentBt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Logged-in users get the comment screen with the row data and each image URL
					// under keys 0 to imgCount-1; others get a toast and the login screen with
					// request code 1.
					if(MySession.getInstance().getIsLogin())
					{
						ItemData item = (ItemData)v.getTag();
						
						Intent it = new Intent(mContext, ActivityMmhhComment.class);
						Bundle bd = new Bundle();
						bd.putInt("msgid", item.id);
						bd.putString("imgurl", item.imgurl);
						bd.putString("name", item.name);
						bd.putInt("cmtnum", item.cmtNum);
						bd.putInt("zannum", item.zanNum);
						bd.putString("content", item.content);
						bd.putString("createtime", item.createTime);
						bd.putInt("imgcount", item.imgCount);
						for(int i=0;i<item.imgCount;i++)
							bd.putString(Integer.toString(i), item.mImageArray[i]);

						it.putExtras(bd);
						((MainActivity)mContext).startActivityForResult(it, 9);
					}
					else
					{
						Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(mContext, LoginActivity.class);
						((MainActivity)mContext).startActivityForResult(intent, 1);
					}
				}
			});
			
			// This count shows qiatan, while comment_num_tvb above shows the liulan count.
			view1.commentNumTv.setText(mData.get(arg0).qiatanStr);

			view1.zanTv.setText(idata.zanStr);
			
			// Image rows are removed by count: none removes all three rows, 1 to 3 keeps ll1, 4 to
			// 6 keeps ll1 and ll2, and 7 or more keeps all. Example: 5 images fall into the
			// below-7 branch, so only ll3 is removed.
			if(idata.mImageArray==null)
			{
				view1.ll.removeView(view.findViewById(R.id.ll3));
				view1.ll.removeView(view.findViewById(R.id.ll2));
				view1.ll.removeView(view.findViewById(R.id.ll1));
			}
			else if(idata.mImageArray.length<4)
			{
				view1.ll.removeView(view.findViewById(R.id.ll3));
				view1.ll.removeView(view.findViewById(R.id.ll2));
			}
			else if(idata.mImageArray.length<7)
			{
				view1.ll.removeView(view.findViewById(R.id.ll3));
			}
			
			view1.name.setText(idata.zhuti);
			
			view1.mmhh_name_tvmingzi.setText(idata.name);
			view1.content.setText(idata.dizhi+"\n"+idata.content);
			view1.createTime.setText(idata.createTime);
			// Replaces the raw time set just above with the relative text from Distancecalcu,
			// after appending :01 to the stored string.
			view1.createTime.setText(Distancecalcu.getDateBetween(idata.createTime+":01"));
			if(idata.imgurl != null && !idata.imgurl.isEmpty() && !idata.imgurl.equals("null") && idata.imgurl.length() >= 1)
			{
				Picasso.with(mContext).load(idata.imgurl).into(view1.headpic);
			}else{
				view1.headpic.setImageResource(R.drawable.t123test);
			}
			if(idata.mImageArray != null)
			{
				int len = idata.mImageArray.length;
				
				for(int i=0;i<len;i++)
				{
					view1.imgs[i].setVisibility(View.VISIBLE);
					view1.imgs[i].setImageResource(R.color.white);
					// Each slot is first filled with white, so a slot whose URL has one character
					// or less stays blank instead of showing a Picasso load.
					if(idata.mImageArray[i] != null && idata.mImageArray[i].length() > 1)
					{
						Picasso.with(mContext).load(idata.mImageArray[i]).into(view1.imgs[i]);
					}
				}
				
				// Slots past the image count become INVISIBLE, keeping their space in the rows
				// that remain; with 5 images, slots 5 to 8 are hidden.
				for(int i=len;i<9;i++)
				{
					view1.imgs[i].setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}

	}
	
	public void setRefreshState()
	{
		mListview.setRefreshingState();
	}
	
	
	/**
	 * One parsed message: type holds the display label while zhuangtai holds the numeric status,
	 * and each String beside an int count is that count as text.
	 */
	static class ItemData
	{
		int id;
		String type;
		String name;
		String zhuti;
		String dizhi;
		String[] mImageArray;
		String[] mMiaoshuArray;
		String[] mShengyinArray;
		String createTime;

		int imgCount;
		String content;
		int zanNum;
		String zanStr;
		int cmtNum;
		String commentNum;
		
		int qiatan;
		String qiatanStr;
		String imgurl;
		int zhuangtai;	//1为发布中；2为洽谈中；3为交易成功；0为草稿
		String serialstr;
	}
	
	//洽谈中列表数据
	static class ItemData_qiatanzhong
	{
	String headpic;//头像
	String lastdate;//日期
	String lastneirong;//预览内容
	String leixin;
	int userid;
	String username;//名字
	/**
	 * getallMsgcount loads only rows where this is 1.
	 */
	int xianshi;
	int zongshu;//聊天所有数据 有几条
	
	}
	
	//区域切换数据
	class CategoryItemData
	{
		int Id;
		String name;
		String dataType;
	}//dataType	数据类型【0：区域数据 2：标签数据】;
	
	/**
	 * Reuses a recycled row by keeping its TextView in the tag, and sets gravity and alignment
	 * again on every bind; getItem returns null, so callers must read items from their own list.
	 */
	class MmhhCategoryItemAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<CategoryItemData> mData;
		
		public MmhhCategoryItemAdapter(Context c,ArrayList<CategoryItemData> data) {
			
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
			
			View view = arg1;
			TextView tv;
			
			if(view==null)
			{
				view = mInflater.inflate(R.layout.city_item, null);
				tv = (TextView) view.findViewById(R.id.city_item_tv);
				tv.setGravity(Gravity.LEFT);
				tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
				view.setTag(tv);
			}
			else
			{
				tv = (TextView) view.getTag();
			}
			tv.setGravity(Gravity.LEFT);
			tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
			tv.setText(mData.get(arg0).name);
			
			return view;
		}
	}
	
	static class ItemView
	{
		TextView name;
		TextView content;
		TextView createTime;
		TextView comment_num_tvb;
		TextView typeTv;
		
		RoundImageView headpic;
		ImageView zanBt;
		ImageView removeRl;
		ImageView commentBt;
		TextView mmhh_name_tvmingzi;
		
		LinearLayout ll;
		TextView commentNumTv;
		ImageView ifabuchenggong;
		 
		TextView zanTv;
		
		ImageView[] imgs = new ImageView[9];
	}
	static class ItemView_tongxun
	{
		TextView name;
		TextView content;
		TextView createTime;
		TextView typeTv;
		TextView comment_num_tvb;
		TextView mmhh_name_tvmingzi;
		TextView t_xuxian;
		TextView text_shuzi;
		
		ImageView headpic;
		ImageView zanBt;
		ImageView removeRl;
		ImageView commentBt;
		LinearLayout ll;
		
		TextView commentNumTv;
		ImageView ifabuchenggong;
		 
		TextView zanTv;
		
		ImageView[] imgs = new ImageView[9];
	}
	void setBuyItemData(int posi)
	{
	}
	
	/**
	 * Shows a new progress dialog, puts the list in its refreshing state, and posts page
	 * mCurMePage of the current data type; the reply arrives as code 2 and is parsed in mHandle. A
	 * null mDataType falls back to 2.
	 */
	public void postGetMyPublish()
	{
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setTitle("获取信息");
			mProgressDialog.setMessage("正在获取..");
			mProgressDialog.show();
			if (mListview != null) 
			{
				mListview.setRefreshingState();
			}
		
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		
		String idd = MySession.getTimeStamp();
		try
		{
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			
			data.put("usersn", MySession.getInstance().usersn);
			
			if(mDataType == null)
				mDataType = "2";
			
			data.put("dataType",mDataType);
			data.put("pageNumber",mCurMePage);
			
			json.put("data", data);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		// Data type 2 goes to the myListqiatanzhong endpoint and anything else to myList; both
		// replies go through the same parser.
		if(mDataType=="2"){
			mPost.postData("/huhuanmessage/myListqiatanzhong", json, mHandle, 2);
		}else{
			mPost.postData("/huhuanmessage/myList", json, mHandle, 2);
		}
	}
	

	/**
	 * Asks the server to unshelve the message; the reply is handled under code 3.
	 */
	void postDownMyPublish(int msgid)
	{
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		
		String idd = MySession.getTimeStamp();
		try
		{
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", msgid);
			json.put("data", data);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		mPost.postData("/message/unShelve", json, mHandle, 3);
	}
	
	/**
	 * Reached from a row's delete icon; the reply is handled under code 4.
	 */
	void postDelMyPublish(int msgid)
	{
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		
		String idd = MySession.getTimeStamp();
		try 
		{
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", msgid);
			
			json.put("data", data);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		mPost.postData("/message/myDelete", json, mHandle, 4);
	}
	
	/**
	 * Pull-down and load-more both end in postGetMyPublish, and differ only in the paging state
	 * they set first.
	 */
	class XListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			mbNoMore = false;
			mCurMePage = 1;
			mbLoadMore = false;
			postGetMyPublish();
		}

		@Override
		public void onLoadMore() {
			// Example: on page 3, loading more asks for page 4; once mbNoMore is set, it asks for
			// page 3 again, and the handler appends what comes back.
			mbLoadMore = true;
			if(mbNoMore == false)
				mCurMePage++;
			postGetMyPublish();
		}

	}
	
	//跳转到聊天列表页面
	public void JinruShowQiatan()
	{
		// Same switch as the buy button, for callers outside this class; it does not reload the
		// local data.
		mDataType = "2";
		view_qiehuan = 1;
		L_tongxunlu.setVisibility(View.VISIBLE);
		mListview.setVisibility(View.GONE);
		mAdapter_tongxun.notifyDataSetChanged();
	}
	void getallMsgcount(int show)
	{
		SQLiteDatabase db = null;
		// Clears the list first and then rebuilds it from cl_yonghuziliao rows with xianshi 1,
		// resolving each column by name. An exception part way leaves only the rows read before
		// it, and the adapter is not notified here.
		mData_qiatanzhong.clear();
		
		try
		{
			DatabaseHelper database = new DatabaseHelper(mContext);
			String sqls = "select *  from cl_yonghuziliao where xianshi=1 ;";
			db = database.getReadableDatabase();
			Cursor cursor = db.rawQuery(sqls, null);
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				ItemData_qiatanzhong ci = new ItemData_qiatanzhong();
				
				int userid = cursor.getColumnIndex("userid");
				int headpic=cursor.getColumnIndex("headpic");
				int username=cursor.getColumnIndex("username");
				int leixin=cursor.getColumnIndex("leixin");
				int lastneirong=cursor.getColumnIndex("lastneirong");
				int lastdate=cursor.getColumnIndex("lastdate");
				int xianshi=cursor.getColumnIndex("xianshi");
				int zongshu=cursor.getColumnIndex("zongshu");
				
				ci.userid=cursor.getInt(userid);
				ci.headpic=cursor.getString(headpic);
				ci.username=cursor.getString(username);
				ci.leixin=cursor.getString(leixin);
				ci.lastneirong=cursor.getString(lastneirong);
				ci.lastdate=cursor.getString(lastdate);
				ci.xianshi=cursor.getInt(xianshi);
				ci.zongshu=cursor.getInt(zongshu);
				mData_qiatanzhong.add(ci);
				
				cursor.moveToNext();
			}
			cursor.close();
			
			db.close();
		}
		catch(Exception e)
		{
			
		}
		db.close();
	}
	public void ReSetqiatanzhong(){
		// Reloads from the database, then redraws only while the conversation list is the visible
		// one.
		getallMsgcount(1);
		if(view_qiehuan==1)
		{
			mAdapter_tongxun.notifyDataSetChanged();
		}
	}
}
