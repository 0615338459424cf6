/*
 * Shows the details of one transaction that the caller passes in as Intent extras: the
 * counterpart's name, the amount, the start and end times, and an icon for success or waiting.
 * onCreate fills the header views from those extras. The other code works on lists. getallMsgcount
 * loads rows from the local SQLite table cl_yonghuziliao into mData_qiatanzhong, and
 * MmhhListItemAdapter_tongxun draws that list. MmhhListItemAdapter draws post rows that can hold
 * up to nine images. XListViewListener changes the shared paging fields (mCurMePage, mbNoMore,
 * mbLoadMore) and then calls postGetMyPublish.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.Distancecalcu;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.synevel.util.RoundImageView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The fields below this class are shared by onCreate, the database loader and the adapters. The
 * adapters are inner classes, so they read the outer lists and the click handler directly.
 */
public class ActivityJiaoyixiangqing extends Activity {

	/**
	 * One entry for MmhhCategoryItemAdapter, which displays only the name field.
	 */
	class CategoryItemData
	{
		int Id;
		String dataType;
		String name;
	}
	
	/**
	 * One post row for MmhhListItemAdapter. The length of mImageArray decides how many of the nine
	 * image slots are shown and how many image rows stay in the layout.
	 */
	static class ItemData
	{
		int id;
		String imgurl;
		int imgCount;
		String name;
		String type;
		String content;
		String createTime;
		String dizhi;
		String qiatanStr;
		String zanStr;
		int zanNum;
		int qiatan;
		
		/**
		 * A value of 30 makes the row show the ifabuchenggong marker; every other value hides it.
		 */
		int zhuangtai;
		
		String[] mImageArray;
		String[] mShengyinArray;
		String[] mMiaoshuArray;
		String serialstr;
		
		/**
		 * cmtNum goes to the comment screen as the "cmtnum" extra, while commentNum is the text
		 * shown in the row.
		 */
		int cmtNum;
		String commentNum;
		
		String zhuti;
		
	}
	/**
	 * ReSetqiatanzhong redraws the conversation list only when this is 1; it starts at 0.
	 */
	private int view_qiehuan=0;
	/**
	 * One row read from cl_yonghuziliao, with fields named after the columns that getallMsgcount
	 * reads.
	 */
	static class ItemData_qiatanzhong
	{
		
		int userid;
		String headpic;
		String username;
		String 	leixin;
		String lastneirong;
		String lastdate;
		int 	xianshi;
		/**
		 * Unread-style badge count; the row shows it only when it is greater than zero.
		 */
		int 	zongshu;
		
		
	
	}
	
	/**
	 * View references for one MmhhListItemAdapter row; imgs has nine slots, bound to imageView1
	 * through imageView9.
	 */
	static class ItemView
	{
		RoundImageView headpic;
		TextView name;
		TextView content;
		TextView createTime;
		ImageView[] imgs = new ImageView[9];
	
		
		ImageView removeRl;
		ImageView zanBt;
		ImageView commentBt;
		TextView commentNumTv;
		TextView zanTv;
		TextView comment_num_tvb;
		TextView mmhh_name_tvmingzi;
		TextView typeTv;
		ImageView ifabuchenggong;
		LinearLayout ll;
		LinearLayout imgBt;
		
	}
	
	/**
	 * View references for one conversation row; t_xuxian is the divider that is hidden on the last
	 * row.
	 */
	static class ItemView_tongxun
	{
		ImageView headpic;
		TextView name;
		TextView text_shuzi;
		TextView content;
		TextView createTime;
		ImageView[] imgs = new ImageView[9];
	
		
		ImageView removeRl;
		ImageView zanBt;
		ImageView commentBt;
		TextView commentNumTv;
		TextView zanTv;
		TextView comment_num_tvb;
		TextView mmhh_name_tvmingzi;
		TextView typeTv;
		ImageView ifabuchenggong;
		LinearLayout ll;
		LinearLayout imgBt;
		TextView t_xuxian;
		
	}

	
	
	/**
	 * Tag attached to a row's like button so the click handler can get the count, the message id,
	 * the item and the like text view from the view.
	 */
	static class ZanData
	{
		int count;
		int msgid;
		ItemData itemdata;
		TextView tv;
	}
	
	static class QuyuData
	{
		String name;
		int id;
	}
	
	/**
	 * Request code used when the comment button sends a user who is not logged in to
	 * LoginActivity.
	 */
	private final int REQUEST_XIUGAIBEIZHU = 1;
	
	private MyOnclick onclick = new MyOnclick();
	/**
	 * Chooses the action from the clicked view's id. The return button finishes the activity, and
	 * the other listed ids only print or do nothing. The row delete button (del_mmhh_bt) also uses
	 * this listener but matches none of the branches, so its click has no effect.
	 */
	class MyOnclick implements View.OnClickListener
	{

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.mmhh_return_bt)
			{
				finish();
			}else if (id == R.id.mmhh_add_bt || id == R.id.mmhh_publish_hhq)
			{//创建新互换
				System.out.print("ddd");
			}
			else if (id == R.id.rename_bt
					|| id == R.id.r_szbz
					|| id == R.id.l_dianhuahaoma
					|| id == R.id.r_szbzdianhua
					|| id == R.id.r_grenxiangche )
			{
				
				//主动会员设置备注和电话号码
			
			}else if (id == R.id.mmhh_buy_bt)
			{
				//点击购买
				System.out.print("ddd");
			}
		}

		
	}

	public MmhhListItemAdapter mAdapter;
	public MmhhListItemAdapter_tongxun mAdapter_tongxun;
	int mCityId;
	
	public ItemData choosetodelete = null; 
	
	
	public ArrayList<ItemData> mData = new ArrayList<ItemData>();
	/**
	 * Cleared and refilled by getallMsgcount; MmhhListItemAdapter_tongxun reads it by position, so
	 * it must not change between getCount and getView without a notifyDataSetChanged.
	 */
	public ArrayList<ItemData_qiatanzhong> mData_qiatanzhong = new ArrayList<ItemData_qiatanzhong>();

	
	private MyHttpPost mPost = new MyHttpPost();
	
	boolean mbBuy = false;
	boolean mbMyPublish = false;
	
	ProgressDialog mProgressDialog = null;
	
	private Context mContext;
	
	boolean mIsShowMyPublish = false;
	int mQuyuId = -1;
	
	/**
	 * Paging state. mCurMePage starts at 1, mbNoMore stops load-more from advancing the page, and
	 * mbLoadMore records whether the current request appends rather than replaces.
	 */
	String mDataType = "2";
	int mCurType = 0;
	int mCurMyType = 0;
	int mCurMePage = 1;
	boolean mbNoMore = false;
	boolean mbLoadMore = false;
	

	//总交易额    上段交易   下段时间      时间类型  
	private TextView t_jiaoyiqian;
	private TextView t_sj1;
	private TextView t_sj2;
	private TextView t_name;
	private RelativeLayout mReturnBt;
	
	private View activityRootView;
	private EditText e_jiaoyijine;
	private ImageView imageView11;
	private ImageView imageView22;
	private ImageView imageView33;
	private RelativeLayout l_jiaoyizhuti;
	private RelativeLayout mmhh_publish_hhq;
	private RelativeLayout r_jiaoyianniu;
	private Button rename_bt;
	
	//交易结束时间类型
	String 	d_username="";
	String sendtime="";
	String jieshutime="";
	String jiaoyijine="";
	String jiaoyibiaozhi="";
	String[] tupianlist = null;
	
	private ImageView image_touxiang;
	
	/**
	 * Restores the list filter and paging fields to their starting values; mCurMyType is left
	 * unchanged.
	 */
	public void resetMmhhPage() {
		mDataType = "2";
		mCurType = 0;
	
		mCurMePage = 1;
		mbNoMore = false;
		mbLoadMore = false;
	}

	/**
	 * setContentView must run before the findViewById calls below, or they find no views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		LayoutInflater.from(mContext);
		
		
		setContentView(R.layout.activity_jiaoyixiangqing);
		
		t_name = (TextView)this.findViewById(R.id.t_name);
		
		mReturnBt = (RelativeLayout)this.findViewById(R.id.mmhh_return_bt);
		mReturnBt.setOnClickListener(onclick);
		
		t_jiaoyiqian = (TextView)this.findViewById(R.id.t_jiaoyiqian);
		
		image_touxiang =(ImageView)this.findViewById(R.id.image_touxiang);
		
		t_sj1 = (TextView)this.findViewById(R.id.t_sj1);
		t_sj2 = (TextView)this.findViewById(R.id.t_sj2);
		
		
		//获得传入的值全放在页面上
		
		Intent it = this.getIntent();
		// The caller must supply all five string extras; jieshutime and jiaoyibiaozhi are
		// dereferenced with equals, so neither may be null.
		Bundle bd = it.getExtras();
		
		d_username = bd.getString("d_username");
		 sendtime = bd.getString("sendtime");
		 jieshutime = bd.getString("jieshutime");
		 jiaoyijine = bd.getString("jiaoyijine");
		 jiaoyibiaozhi   = bd.getString("jiaoyibiaozhi");
		 
		 t_name.setText(d_username);
		 t_jiaoyiqian.setText(jiaoyijine);
		 // An empty end time means only the start time is shown, as "发起时间:" in t_sj2, and t_sj1 is
		 // removed from the layout. Otherwise t_sj2 holds the end time and t_sj1 the start time.
		 if(jieshutime.equals(""))
		 {
			 t_sj2.setText("发起时间:"+sendtime);
			 t_sj1.setText("");
			 t_sj1.setVisibility(View.GONE);
		 }else
		 {
			 t_sj2.setText("交易时间:"+jieshutime);
			 t_sj1.setText("发起时间:"+sendtime);
			 t_sj1.setVisibility(View.VISIBLE);
		 }
		 
		 //1 是交易成功
		 if(jiaoyibiaozhi.equals("1"))
		 {
			 image_touxiang.setImageResource(R.drawable.iconfont_jiaoyiisok);
		 }else
		 {
			 // Any flag other than "1", including an empty string, shows the waiting icon.
			 image_touxiang.setImageResource(R.drawable.iconfont_dengdai);
		 }

	}
	
	
	/**
	 * Both XListViewListener callbacks call this after they set the paging fields; its body is
	 * empty, so those callbacks only change state.
	 */
	public void postGetMyPublish() {
	}

	
	private void stopListViewLoad()
    {
    	
    }
	
	// 获取hh关联人的数量
		void getallMsgcount(int show) {

			// Rebuilds mData_qiatanzhong from every row of cl_yonghuziliao whose xianshi is 1; the
			// show argument does not change the query.
			SQLiteDatabase db = null;
			Cursor cursor = null;
			// The list is cleared before the query, so a failed query leaves it empty rather than
			// holding old rows or repeating them.
			mData_qiatanzhong.clear();
			try {
				DatabaseHelper database = new DatabaseHelper(
						this.mContext);

				String sqls = "select *  from cl_yonghuziliao where xianshi=1 ;";

				db = database.getReadableDatabase();

				cursor = db.rawQuery(sqls, null);
				// If the result is empty, isAfterLast is already true after moveToFirst, so the
				// loop does not run and the list stays empty.
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					ItemData_qiatanzhong ci = new ItemData_qiatanzhong();
					// Column indices are looked up by name on each row, so the order of the
					// table's columns does not matter.
					int userid = cursor.getColumnIndex("userid");
					int headpic = cursor.getColumnIndex("headpic");
					int username = cursor.getColumnIndex("username");
					int leixin = cursor.getColumnIndex("leixin");
					int lastneirong = cursor.getColumnIndex("lastneirong");
					int lastdate = cursor.getColumnIndex("lastdate");

					int xianshi = cursor.getColumnIndex("xianshi");
					int zongshu = cursor.getColumnIndex("zongshu");


					
					ci.userid = (cursor.getInt(userid));
					ci.headpic = (cursor.getString(headpic));
					ci.username = (cursor.getString(username));
					ci.leixin = (cursor.getString(leixin));
					ci.lastneirong = (cursor.getString(lastneirong));
					ci.lastdate = (cursor.getString(lastdate));
					ci.xianshi = (cursor.getInt(xianshi));
					ci.zongshu = (cursor.getInt(zongshu));

					mData_qiatanzhong.add(ci);

					cursor.moveToNext();

				}

				db.close();

			} catch (Exception e) {
			}

			// This cleanup runs whether the query succeeded or threw, so the cursor and database
			// are closed on both paths.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}

		}

		
		/**
		 * Reloads the conversation rows from the database, then tells the adapter only when
		 * view_qiehuan is 1; in any other state the data changes without a redraw.
		 */
		public void ReSetqiatanzhong() {
			getallMsgcount(1);
			if(view_qiehuan==1)
			{
				//刷新洽谈中的UI
				mAdapter_tongxun.notifyDataSetChanged();
			}
			
		}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads the outer mData_qiatanzhong directly instead of a copy, so a reload through
	 * getallMsgcount becomes visible after notifyDataSetChanged.
	 */
	class MmhhListItemAdapter_tongxun extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public MmhhListItemAdapter_tongxun(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {

			return mData_qiatanzhong.size();
		}

		@Override
		public Object getItem(int position) {

			return mData_qiatanzhong.get(position);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Every call inflates a fresh row and ignores convertView, so no view holder is kept
			// between binds.
			ItemView_tongxun view = new ItemView_tongxun();
			final ItemData_qiatanzhong idata = mData_qiatanzhong.get(position);

			convertView = mInflater.inflate(R.layout.mmhhhuhuan_list_itemtongxun, null);//设置成自己的可活动响应的布局
			view.text_shuzi =(TextView) convertView.findViewById(R.id.text_shuzi);
			view.headpic = (ImageView) convertView.findViewById(R.id.mmhh_head_pic);
			view.name = (TextView) convertView.findViewById(R.id.mmhh_name_tv);
			view.typeTv = (TextView) convertView.findViewById(R.id.type_tv);
			view.createTime = (TextView) convertView.findViewById(R.id.textView2);
			
			view.content = (TextView) convertView
					.findViewById(R.id.mmhh_content_tv);
		
			view.t_xuxian = (TextView) convertView
					.findViewById(R.id.t_xuxian);
			
			// The divider is hidden only on the last row; with three rows, position 2 hides it and
			// positions 0 and 1 show it.
			if(position == mData_qiatanzhong.size() - 1)
			{
				view.t_xuxian.setVisibility(View.GONE);
			}else
			{
				view.t_xuxian.setVisibility(View.VISIBLE);
			}
			view.typeTv.setText("洽谈中");
	
			view.name.setText(idata.username);
			view.content.setText(idata.lastneirong);
			
			// lastdate is passed as stored to Distancecalcu.getDateBetween, and its result becomes
			// the row's time text.
			view.createTime.setText(Distancecalcu.getDateBetween(idata.lastdate));
			
			
			
			// A null or empty URL, or the literal string "null", shows the built-in placeholder
			// instead of loading through Picasso.
			if (idata.headpic == null || idata.headpic.isEmpty()
					|| idata.headpic.equals("null")
					|| idata.headpic.length() < 1)
				view.headpic.setImageResource(R.drawable.t123test);
			else {
			
					Picasso.with(mContext).load(idata.headpic)
							.into(view.headpic);
			
			}

			
			if(idata.zongshu>0)
			{
				view.text_shuzi.setVisibility(View.VISIBLE);
				view.text_shuzi.setText(String.valueOf(idata.zongshu));
			}
			else
			{
				view.text_shuzi.setVisibility(View.GONE);
			}
			



			return convertView;
		}
	}


	/**
	 * Reuses convertView and keeps its TextView as the tag. Gravity and alignment are set again on
	 * every bind, so reused rows keep left alignment.
	 */
	class MmhhCategoryItemAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<CategoryItemData> mData;

		public MmhhCategoryItemAdapter(Context context,
				ArrayList<CategoryItemData> data) {
			mContext = context;
			mData = data;
			mInflater = LayoutInflater.from(mContext);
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
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView tv;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.city_item, null);
				tv = (TextView) convertView.findViewById(R.id.city_item_tv);
				tv.setGravity(Gravity.LEFT);
				tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			tv.setGravity(Gravity.LEFT);
			tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
			tv.setText(mData.get(position).name);
			return convertView;
		}
	}

	/**
	 * Draws from the list passed to its constructor, which need not be the outer mData.
	 */
	class MmhhListItemAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		private ArrayList<ItemData> mData;

		public MmhhListItemAdapter(Context context, ArrayList<ItemData> data) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position - 1);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Like the conversation adapter, this inflates a new row on every call, so no state
			// from an earlier row is carried over.
			final ItemData idata = mData.get(position);

			convertView = mInflater.inflate(R.layout.mmhhhuhuan_list_item, null);

			final ItemView view = new ItemView();
			view.headpic = (RoundImageView) convertView
					.findViewById(R.id.mmhh_head_pic);

			view.name = (TextView) convertView.findViewById(R.id.mmhh_name_tv);
			view.content = (TextView) convertView
					.findViewById(R.id.mmhh_content_tv);
			view.createTime = (TextView) convertView.findViewById(R.id.textView2);
			
			view.mmhh_name_tvmingzi = (TextView) convertView.findViewById(R.id.mmhh_name_tvmingzi); 
			view.comment_num_tvb = (TextView) convertView.findViewById(R.id.comment_num_tvb);
			view.comment_num_tvb.setText(idata.commentNum);
			
			view.typeTv = (TextView) convertView.findViewById(R.id.type_tv);
			view.typeTv.setText(idata.type);
			
			view.imgs[0] = (ImageView) convertView.findViewById(R.id.imageView1);
			view.imgs[1] = (ImageView) convertView.findViewById(R.id.imageView2);
			view.imgs[2] = (ImageView) convertView.findViewById(R.id.imageView3);
			view.imgs[3] = (ImageView) convertView.findViewById(R.id.imageView4);
			view.imgs[4] = (ImageView) convertView.findViewById(R.id.imageView5);
			view.imgs[5] = (ImageView) convertView.findViewById(R.id.imageView6);
			view.imgs[6] = (ImageView) convertView.findViewById(R.id.imageView7);
			view.imgs[7] = (ImageView) convertView.findViewById(R.id.imageView8);
			view.imgs[8] = (ImageView) convertView.findViewById(R.id.imageView9);
			
			view.ifabuchenggong = (ImageView) convertView.findViewById(R.id.ifabuchenggong);
			view.ll = (LinearLayout) convertView.findViewById(R.id.lll);
			
		
			if(idata.zhuangtai==30)
			{
				view.ifabuchenggong.setVisibility(View.VISIBLE);
			}else
			{
				view.ifabuchenggong.setVisibility(View.GONE);
			}
			
			view.zanTv = (TextView) convertView.findViewById(R.id.zan_tv);
			view.zanTv.setText(idata.zanStr);

			view.removeRl = (ImageView) convertView
					.findViewById(R.id.del_mmhh_bt);
			view.commentBt = (ImageView) convertView
					.findViewById(R.id.comment_bt);
			view.commentBt.setTag(mData.get(position));
			view.commentNumTv = (TextView) convertView
					.findViewById(R.id.comment_num_tv);

			view.zanBt = (ImageView) convertView.findViewById(R.id.zan_iv);
			// The like click handler only reads this tag back; no count or text changes on a tap.
			ZanData zdata = new ZanData();

			zdata.count = idata.zanNum;
			zdata.msgid = idata.id;
			zdata.itemdata = idata;
			zdata.tv = view.zanTv;
			view.zanBt.setTag(zdata);

			view.zanBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZanData zd = (ZanData) v.getTag();
				}

			});

		
				// The delete button is shown on every row and tagged with its item before it is
				// given the shared MyOnclick listener.
				view.removeRl.setVisibility(View.VISIBLE);
				view.removeRl.setTag(idata);
				view.removeRl.setOnClickListener(onclick);
			

			// Each image slot gets its URL as a tag and opens ActivityLookImg on a tap.
			// mImageArray may hold at most nine entries, because imgs has only nine slots.
			if (idata.mImageArray != null) {
				int imgcount = idata.mImageArray.length;
				for (int i = 0; i < imgcount; ++i) {
					view.imgs[i].setTag(idata.mImageArray[i]);
					view.imgs[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = (String) v.getTag();

							Intent it = new Intent(mContext,
									ActivityLookImg.class);
							Bundle bd = new Bundle();
							bd.putString("url", url);
							it.putExtras(bd);
							mContext.startActivity(it);

							((MainActivity) mContext).overridePendingTransition(
									R.anim.img_scale_in, R.anim.img_scale_out);
						}

					});
				}
			}

			// A logged-in user opens ActivityMmhhComment with request code 9, and image URLs go
			// under the keys "0", "1" and so on up to imgCount. imgCount must not exceed the
			// length of mImageArray. Users who are not logged in see a toast and go to
			// LoginActivity with request code 1.
			view.commentBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MySession.getInstance().getIsLogin()) {
						ItemData item = (ItemData) v.getTag();
						Intent it = new Intent(mContext,
								ActivityMmhhComment.class);
						Bundle bd = new Bundle();
						bd.putInt("msgid", item.id);
						bd.putString("imgurl", item.imgurl);
						bd.putString("name", item.name);
						bd.putInt("cmtnum", item.cmtNum);
						bd.putInt("zannum", item.zanNum);
						bd.putString("content", item.content);

						bd.putString("createtime", item.createTime);
						
						bd.putInt("imgcount", item.imgCount);
						for (int i = 0; i < item.imgCount; ++i)
							bd.putString(Integer.toString(i), item.mImageArray[i]);
						it.putExtras(bd);

						((MainActivity) mContext).startActivityForResult(it, 9);
					} else {
						Toast.makeText(mContext, "您还没有登录，请先登录",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						((MainActivity) mContext).startActivityForResult(
								intent, REQUEST_XIUGAIBEIZHU);
					}
				}
			});
			view.commentNumTv.setText(mData.get(position).qiatanStr);
			view.zanTv.setText(idata.zanStr);

			
			// The image count decides how many of the rows ll1, ll2 and ll3 stay. With 2 images,
			// ll2 and ll3 are removed; with 5, only ll3 is removed; with 7 or more, all three
			// stay. A null array removes all three.
			if(idata.mImageArray==null)
			{
				view.ll.removeView(convertView.findViewById(R.id.ll3));
				view.ll.removeView(convertView.findViewById(R.id.ll2));
				view.ll.removeView(convertView.findViewById(R.id.ll1));
			}else
			{   //ll1   ll2   ll3
				if(idata.mImageArray.length<4)
				{
					view.ll.removeView(convertView.findViewById(R.id.ll3));
					view.ll.removeView(convertView.findViewById(R.id.ll2));
				}else if(idata.mImageArray.length<7)
				{
					view.ll.removeView(convertView.findViewById(R.id.ll3));
				}
				
				
			}
			
			
			view.name.setText(idata.zhuti);
			view.mmhh_name_tvmingzi.setText(idata.name);
			view.content.setText(idata.dizhi+"\n"+idata.content);
			
			view.createTime.setText(idata.createTime);
			
			// This overrides the previous setText. ":01" is appended to createTime before
			// formatting, unlike lastdate in the conversation adapter, which is passed as is.
			view.createTime.setText(Distancecalcu.getDateBetween(idata.createTime+":01"));
			
			
			
			if (idata.imgurl == null || idata.imgurl.isEmpty()
					|| idata.imgurl.equals("null")
					|| idata.imgurl.length() < 1)
				view.headpic.setImageResource(R.drawable.t123test);
			else {
			
					Picasso.with(mContext).load(idata.imgurl)
							.into(view.headpic);
			
			}

			// Each shown slot is first set to white, so a URL of length 1 or less stays blank.
			// Slots past the count become INVISIBLE rather than GONE, so they still keep their
			// space in the row.
			if (idata.mImageArray != null) {
				int imgCount = idata.mImageArray.length;
				for (int i = 0; i < imgCount; ++i) {
					view.imgs[i].setVisibility(View.VISIBLE);
					view.imgs[i].setImageResource(R.color.white);
					if (idata.mImageArray[i] != null
							&& idata.mImageArray[i].length() > 1)
						Picasso.with(mContext).load(idata.mImageArray[i])
								.into(view.imgs[i]);
				}
				for (int i = imgCount; i < 9; ++i) {
					view.imgs[i].setVisibility(View.INVISIBLE);
				}
			}


			
			return convertView;
		}
	}

	

	/**
	 * Pull-to-refresh returns to page 1 and clears both flags. Load-more moves from page 1 to page
	 * 2, but when mbNoMore is set the page number stays and the same page is requested again.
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
			mbLoadMore = true;
			if (!mbNoMore)
				++mCurMePage;
			postGetMyPublish();
		}

	}

	private ArrayList<Integer> mZanList = new ArrayList<Integer>();;

	

	/**
	 * Only codes 0 and 3 have cases, and neither does any work, so every message is accepted
	 * without effect.
	 */
	Handler mHandle = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				break;
			case 3:

				break;
			default:
				break;
			}
		}
	};

}
