/*
 * Shows a counterpart user's name, avatar and a subject line taken from the launch intent, and
 * sends the amount typed in a text field to the server as a chat message. Tapping the send button
 * sets issending, shows a spinner and calls postDangemessageForJiaoyi, which posts through mPost.
 * mPost reports back to mHandle with what 3. On a success code the activity finishes and
 * broadcasts the returned message details; every other outcome the handler meets clears issending
 * and hides the spinner so the user can try again. A second request, answered with what 2, loads
 * the counterpart's phone, remark and picture URLs. Several adapters and the cursor loader fill
 * lists held in this activity's fields.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The counterpart's details live in fields that are shared by the click handler, both request
 * builders and the response handler, so they must be set in onCreate before any request is sent.
 */
public class ActivityFaqijiaoyi extends Activity {

	
	/**
	 * Root layout that the global layout listener measures against its window root to decide how
	 * tall the publish panel should be.
	 */
	private View activityRootView;
	private Context mContext; 
	private EditText e_jiaoyijine; 
	private ProgressBar p_shuaxinjiaoyichoose; 
	private ImageView image_touxiang;  
	private TextView t_name; 
	private TextView t_beizhuxuxian; 
	private Button rename_bt; 
	private RelativeLayout l_jiaoyizhuti;  
	private RelativeLayout r_jiaoyianniu; 
	private ImageView imageView11;
	private ImageView imageView22;
	private ImageView imageView33; 
	
	/**
	 * Request code for ActivityBeizhu. onActivityResult matches on it to copy the edited phone and
	 * remark back into d_dianhua and d_nicheng.
	 */
	private final int REQUEST_XIUGAIBEIZHU = 1; 
	/**
	 * True from the send click until the input is rejected locally or mHandle handles the reply.
	 * While it is set, further taps on rename_bt are ignored.
	 */
	private boolean issending=false; 
	private MyOnclick onclick = new MyOnclick(); 
	private RelativeLayout mmhh_publish_hhq;
	private RelativeLayout mReturnBt;
	/**
	 * mData backs MmhhListItemAdapter. mData_qiatanzhong is rebuilt by getallMsgcount and read
	 * directly by MmhhListItemAdapter_tongxun.
	 */
	public  ItemData choosetodelete = null; 
	public ArrayList<ItemData> mData = new ArrayList<ItemData> ();
	public ArrayList<ItemData_qiatanzhong> mData_qiatanzhong = new ArrayList<ItemData_qiatanzhong> ();

	/**
	 * ReSetqiatanzhong notifies the contact adapter only when this equals 1.
	 */
	private int view_qiehuan = 0; 
	public MmhhListItemAdapter mAdapter; 
	public MmhhListItemAdapter_tongxun mAdapter_tongxun; 


	/**
	 * One poster serves both requests. The handler reads the reply through this same object's
	 * getResponse, so request and reply share it.
	 */
	private MyHttpPost mPost = new MyHttpPost(); 
	
	
	boolean mbBuy = false;
	boolean mbMyPublish = false;
	ProgressDialog mProgressDialog = null;
	boolean mIsShowMyPublish = false;
	int mCityId;
	/**
	 * Paging state that resetMmhhPage and XListViewListener reset or advance.
	 */
	int mQuyuId = -1; 
	String mDataType = "2"; 
	int mCurType = 0; 
	int mCurMyType = 0; 
	int mCurMePage = 1; 
	boolean mbNoMore = false;
	boolean mbLoadMore = false;

	/**
	 * Counterpart data. The first five come from intent extras. d_dianhua and d_nicheng are filled
	 * by the what 2 reply or by ActivityBeizhu's result.
	 */
	String d_username = ""; 
	String d_headpic = ""; 
	int d_userid = 0; 
	String  d_sex= "0";
	String d_leixin=""; 
	String d_address = ""; 
	String d_usertype = ""; 
	String d_dianhua = ""; 
	String d_nicheng = ""; 

	/**
	 * Read from the intent and sent as huhuanid with every amount message.
	 */
	int huhuanidMain = 0; 
	String[] tupianlist = null; 

	private ArrayList<Integer> mZanList = new ArrayList<Integer>();


	/**
	 * Puts paging back at page 1 with no load-more in progress. It also restores mDataType and
	 * mCurType, which onRefresh leaves alone.
	 */
	public void resetMmhhPage() {
		mDataType = "2";
		mCurType = 0; 
		mCurMePage = 1; 
		mbNoMore = false;
		mbLoadMore = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set first because the inflater, Picasso loads and toasts below all use it.
		mContext = this;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		setContentView(R.layout.activity_faqijiaoyi);
		
		screenHeight =ActivityFaqijiaoyi. this.getWindowManager().getDefaultDisplay().getHeight();
		this.activityRootView = (RelativeLayout) findViewById(R.id.root_view);
		
		p_shuaxinjiaoyichoose = (ProgressBar) findViewById(R.id.p_shuaxinjiaoyichoose);
		
		mmhh_publish_hhq = (RelativeLayout) findViewById(R.id.mmhh_publish_hhq); 
		rename_bt = (Button) findViewById(R.id.rename_bt);
		rename_bt.setOnClickListener(onclick);
		
		mReturnBt = (RelativeLayout) findViewById(R.id.mmhh_return_bt); 
		mReturnBt.setOnClickListener(onclick);
		r_jiaoyianniu = (RelativeLayout) findViewById(R.id.r_jiaoyianniu); 
		l_jiaoyizhuti = (RelativeLayout) findViewById(R.id.l_jiaoyizhuti);
		e_jiaoyijine = (EditText) findViewById(R.id.e_jiaoyijine); 
		e_jiaoyijine.setText(""); 
		image_touxiang = (ImageView) findViewById(R.id.image_touxiang); 
		t_name = (TextView) findViewById(R.id.t_name); 
		t_beizhuxuxian = (TextView) findViewById(R.id.t_beizhuxuxian); 
		
		// d_leixin must be present in the extras, because it is compared with equals right after.
		Intent it = getIntent();
		Bundle bd = it.getExtras(); 
		d_username = bd.getString("d_username");				
		d_headpic = bd.getString("d_headpic");				
		d_userid = bd.getInt("d_userid");				
		d_leixin = bd.getString("d_leixin");				
		huhuanidMain = bd.getInt("huhuanidMain");				
		String zhuti = bd.getString("zhuti");				
		t_beizhuxuxian.setText(zhuti);
		

		// "U" maps to USER; any other value, empty included, maps to SELLER. The result is sent as
		// tousertype in both requests.
		if(d_leixin.equals("U")){
			d_usertype ="USER";
		}else{
			d_usertype="SELLER"; 
		}
		t_name.setText(d_username);
		// The URL is loaded only when it is non-null, non-empty and not the literal text "null";
		// otherwise the placeholder drawable is shown.
		if(d_headpic != null && !d_headpic.isEmpty()&& !d_headpic.equals("null") && d_headpic.length() >= 1)
		{
			Picasso.with(mContext).load(d_headpic).into(image_touxiang);
		}else{ 
				image_touxiang.setImageResource(R.drawable.t123test);
		}
		
		
		// Runs after every layout pass. It compares the window root's height with this layout's
		// height. With a root of 1920 and a view of 1100 the difference is 820, above 100, so the
		// panel is collapsed to 0. With a view of 1880 the difference is 40, so it goes back to
		// 200.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
		    new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		           Rect r = new Rect();
		   		    activityRootView.getWindowVisibleDisplayFrame(r);

		   		    // This local shadows the field. Its first value is overwritten at once by the
		   		    // root view's height. heightDifference is root height minus the visible frame
		   		    // height, and it is only shown in the toast.
		   		    int screenHeight = r.height();
		   		    screenHeight = activityRootView.getRootView().getHeight();
		   		     int heightDifference = screenHeight - (r.bottom - r.top);
		   		     Toast.makeText(mContext, "gaodu:"+heightDifference, Toast.LENGTH_SHORT).show();
		           // The panel decision uses this view's own height, not the visible frame
		           // measured above.
		           int heightDiff = activityRootView.getRootView().getHeight()
		                   - activityRootView.getHeight();
		           // The height is set only when it changes: setting it asks for another layout pass,
		           // which would call this listener again without end.
		           if (heightDiff > 100 && mmhh_publish_hhq.getLayoutParams().height != 0) { 
		        	    ViewGroup.LayoutParams lp = mmhh_publish_hhq . getLayoutParams();
		        	    lp.height = 0;
		        	    mmhh_publish_hhq.setLayoutParams(lp); 
		        	    mmhh_publish_hhq.invalidate();
		           } else if (heightDiff <= 100 && mmhh_publish_hhq.getLayoutParams().height != 200) {
		        	   
		        	   ViewGroup.LayoutParams lp = mmhh_publish_hhq . getLayoutParams();
		        	    lp.height = 200;
		        	    mmhh_publish_hhq.setLayoutParams(lp); 
		        	    mmhh_publish_hhq.invalidate();
		           }
		        }
		    });
		
	}
	/**
	 * Builds the signed envelope (id is a timestamp, sign is derived from that id) around the ids
	 * of both users. The reply is handled in mHandle under what 2. A JSONException is only
	 * printed, and the request is still posted with whatever fields were put.
	 */
	public void postGetMyPublish() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("touserid", d_userid);
			data.put("tousertype", d_usertype);
			data.put("fromuserid",MySession.getInstance().myuserid);
			data.put("usertype", MyConfig.APPTYPE);

			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/huhuanmessage/getzhidingmicheng", json, mHandle, 2);
	}
	
	/**
	 * 停止下拉刷新等动作
	 */
	private void stopListViewLoad() {

	}
	
	
	/**
	 * Replaces mData_qiatanzhong with every cl_yonghuziliao row whose xianshi is 1. The list is
	 * cleared first, so it holds only this query's rows; if an exception is swallowed, the rows
	 * added before it stay.
	 */
	void getallMsgcount(int show) {
		SQLiteDatabase db = null;
		mData_qiatanzhong.clear(); 
		try {
			DatabaseHelper database = new DatabaseHelper(mContext);
			String sqls = "select *  from cl_yonghuziliao where xianshi=" + 1 + " ;";

			db = database.getReadableDatabase();
			Cursor cursor = db.rawQuery(sqls, null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and the list stays empty.
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				ItemData_qiatanzhong ci = new ItemData_qiatanzhong();

				// Column indexes are looked up anew for each row; getColumnIndex returns -1 for a
				// column the table lacks.
				int userid = cursor.getColumnIndex("userid");
				int headpic = cursor.getColumnIndex("headpic");
				int username = cursor.getColumnIndex("username");
				int leixin = cursor.getColumnIndex("leixin");
				int lastneirong = cursor.getColumnIndex("lastneirong");
				int lastdate = cursor.getColumnIndex("lastdate");
				int xianshi = cursor.getColumnIndex("xianshi");
				int zongshu = cursor.getColumnIndex("zongshu");


				ci.userid = cursor.getInt(userid);
				ci.headpic = cursor.getString(headpic);
				ci.username = cursor.getString(username);
				ci.leixin = cursor.getString(leixin);
				ci.lastneirong = cursor.getString(lastneirong);
				ci.lastdate = cursor.getString(lastdate);
				ci.xianshi = cursor.getInt(xianshi);
				ci.zongshu= cursor.getInt(zongshu);
				mData_qiatanzhong.add(ci);
				cursor.moveToNext();
			}
			cursor.close();
			
			db.close();
		} catch (Exception e) {
		}
		db.close();
	}


	/**
	 * Reloads the contact rows from the database, then redraws the contact list if it is the one
	 * being shown.
	 */
	public void ReSetqiatanzhong() {

		getallMsgcount(1); 

		if(this.view_qiehuan==1){
			 mAdapter_tongxun.notifyDataSetChanged();
		}

	}
	
	/*
	 * 取的startActivityForResult中的运行结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK updates the fields; a cancelled ActivityBeizhu keeps the previous phone
		// and remark. The new values are passed on the next ActivityBeizhu launch and the next
		// dial broadcast.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_XIUGAIBEIZHU:
				Bundle bundle=data.getExtras();   
				d_dianhua=bundle.getString("d_dianhua");   
				d_nicheng=bundle.getString("d_beizhu");  
				
				break;
			default:
				break;
			}
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
 
	/**
	 * Set once in onCreate from the display height.
	 */
	private  int screenHeight = 0;//屏幕高度  
	
	/**
	 * Carried as the like button's tag: the message id, its like count, its item and the text view
	 * that shows the count.
	 */
	static class ZanData {
		int msgid;
		int count;
		ItemData itemdata;
		TextView tv;
	}
	
	class CategoryItemData {
		int Id;
		String dataType;
		String name;
	}
	
	static class QuyuData {
		int id;
		String name;
	}
	
	/**
	 * 列表项数据
	 */
	static class ItemData {
		private int id; 
		private String name;
		private String dizhi;
		private String commentNum;
		private String content;
		private int zanNum;
		private int cmtNum;
		String[] mImageArray; 
		int imgCount; 
		String imgurl;
		String[] mMiaoshuArray; 
		String[] mShengyinArray; 
		String zanStr; 
		String qiatanStr; 
		String createTime; 
		String zhuti; 
		String serialstr; 
		int qiatan; 
		String type;
		int zhuangtai; 

	}


	/**
	 * Dispatches by view id. It is shared by the return button, rename_bt and each row's delete
	 * icon; ids with no branch fall through and do nothing.
	 */
	class MyOnclick implements View.OnClickListener
	{

		@Override
		public void onClick(View view) {

			int nId = view.getId();
			if (nId == R.id.mmhh_return_bt) {
				ActivityFaqijiaoyi.this.finish();
			} else if (nId == R.id.mmhh_add_bt) { 
				System.out.print("ddd"); 
			} else if (nId == R.id.mmhh_publish_hhq) { 
				System.out.print("ddd"); 
			} else if (nId == R.id.rename_bt) {
				 // The flag is set before the request is built, so a second tap made while the
				 // first send is pending is dropped.
				 if(!ActivityFaqijiaoyi.this.issending){
					 ActivityFaqijiaoyi.this.issending=true; 
					    p_shuaxinjiaoyichoose.setVisibility(View.VISIBLE);
					    // The raw text is passed unchanged; the empty check happens inside
					    // postDangemessageForJiaoyi.
					    postDangemessageForJiaoyi(e_jiaoyijine.getText().toString());
				 }		
				 
			} else if (nId == R.id.r_szbz) { 
				// ActivityBeizhu gets the current phone and remark plus the logged-in user's own
				// avatar; its result comes back through onActivityResult.
				Intent it = new Intent(ActivityFaqijiaoyi.this,ActivityBeizhu.class); 
				Bundle bd = new Bundle();
				bd.putInt("d_userid", d_userid); 
				bd.putString("d_usertype", d_usertype);
				bd.putString("d_username", d_username); 
				bd.putString("d_dianhua", d_dianhua); 
				bd.putString("d_beizhu", d_nicheng); 
				bd.putString("d_headpic", MySession.getInstance().mHeadImgUrl); 
				it.putExtras(bd);
				startActivityForResult(it,REQUEST_XIUGAIBEIZHU);
			} else if (nId == R.id.l_dianhuahaoma) { 
			} else if (nId == R.id.r_szbzdianhua) { 
				
				// finish does not end this method, so the broadcast is still sent after the
				// activity is marked finishing.
				Intent bd = new Intent("LIAOTIAN_BOHAOMA");
				bd.putExtra("dianhuahaoma", d_dianhua);
				ActivityFaqijiaoyi.this.finish();
				ActivityFaqijiaoyi.this.sendBroadcast(bd);				
			} else if (nId == R.id.r_grenxiangche) { 
				
				// Hands the counterpart's identity to a receiver of this action, which can open
				// that user's page, then closes this screen.
				Intent bd = new Intent("LIAOTIAN_TIAOZHUAN_AGRXIANGCHE");
				bd.putExtra("d_userid", d_userid); 
				bd.putExtra("d_leixin", d_leixin); 
				bd.putExtra("d_headpic", d_headpic); 
				bd.putExtra("d_username", d_username); 
				bd.putExtra("d_usertype", d_usertype); 
				ActivityFaqijiaoyi.this.finish();
				ActivityFaqijiaoyi.this.sendBroadcast(bd);				
				
			} else if (nId == R.id.mmhh_buy_bt) { 
				System.out.print("ddd"); 
			} else if (nId == R.id.mmhh_quyu_bt) { 
				   postGetMyPublish();
			}
		}
		
	}


	/**
	 * A refresh goes back to page 1. Load more advances the page only while mbNoMore is false, so
	 * once it is true a repeated load asks for the same page again (page 3 stays 3).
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
			if (!mbNoMore) {
				mCurMePage++;
			}
			postGetMyPublish();
		}
	}


	/**
	 * 一个item的UI
	 */
	static class ItemView {
		TextView name;
		TextView content;
		TextView createTime;
		RoundImageView headpic;
		LinearLayout ll;
		LinearLayout imgBt;
		ImageView[] imgs = new ImageView[9]; 
		ImageView zanBt;
		ImageView commentBt;
		ImageView removeRl; 
		TextView zanTv;
		TextView typeTv;
		TextView commentNumTv;
		ImageView ifabuchenggong;
		TextView mmhh_name_tvmingzi; 
		TextView comment_num_tvb; 
	}
	
	/**
	 * Like ItemView, but with a badge for the count and a divider line for a contact row.
	 */
	static class ItemView_tongxun {
		TextView name;
		TextView content;
		TextView createTime;
		ImageView headpic;
		LinearLayout ll;
		LinearLayout imgBt;
		ImageView[] imgs = new ImageView[9]; 
		ImageView zanBt;
		ImageView commentBt;
		ImageView removeRl; 
		TextView zanTv;
		TextView typeTv;
		TextView commentNumTv;
		ImageView ifabuchenggong;
		TextView mmhh_name_tvmingzi; 
		TextView comment_num_tvb; 
		TextView text_shuzi; 
		TextView t_xuxian;
	}
	
	/**
	 * 分类列表的adapter
	 */
	class MmhhCategoryItemAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<CategoryItemData> mData;
		private LayoutInflater mInflater;

		public MmhhCategoryItemAdapter(Context c, ArrayList<CategoryItemData> data) {
			mContext = c;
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
	 * listView的adapter
	 */
	class MmhhListItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<ItemData> mData = new ArrayList<ItemData>();
		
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

		@Override

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			final ItemData idata = mData.get(position);
			View view  = mInflater.inflate(R.layout.mmhhhuhuan_list_item, null);
			final ItemView view1 = new ItemView();  
			view1.headpic = (RoundImageView) view.findViewById(R.id.mmhh_head_pic);
			view1.name = (TextView) view.findViewById(R.id.mmhh_name_tv);
			view1.content = (TextView) view.findViewById(R.id.mmhh_content_tv);
			view1.createTime = (TextView) view.findViewById(R.id.textView2);
			view1.mmhh_name_tvmingzi = (TextView) view.findViewById(R.id.mmhh_name_tvmingzi);
			view1.comment_num_tvb = (TextView) view.findViewById(R.id.comment_num_tvb);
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
			view1.ll = (LinearLayout)view.findViewById(R.id.lll);
			// Only a zhuangtai of 30 shows the ifabuchenggong marker; any other value hides it.
			if(idata.zhuangtai==30){
				view1.ifabuchenggong.setVisibility(View.VISIBLE);
			}
			else{
				view1.ifabuchenggong.setVisibility(View.GONE);
			}
			
			view1.zanTv = (TextView) view.findViewById(R.id.zan_tv);
			view1.zanTv.setText(idata.zanStr);
			view1.removeRl = (ImageView) view.findViewById(R.id.del_mmhh_bt);
			view1.commentBt = (ImageView) view.findViewById(R.id.comment_bt);
			view1.commentBt.setTag(mData.get(position));
			view1.commentNumTv = (TextView) view.findViewById(R.id.comment_num_tv);
			view1.zanBt = (ImageView) view.findViewById(R.id.zan_iv);
			
			// Tagged on the like button so that a click has the message id, count and text view at
			// hand.
			ZanData zdata = new ZanData();
			zdata.count = idata.zanNum;
			zdata.msgid = idata.id;
			zdata.itemdata = idata; 
			zdata.tv = view1.zanTv; 

			view1.zanBt.setTag(zdata);
			view1.zanBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.getTag();
				}
			});
			
			view1.removeRl.setVisibility(View.VISIBLE);
			view1.removeRl.setTag(idata);
			view1.removeRl.setOnClickListener(onclick);
			
			// Each filled slot gets its URL as a tag, and a tap opens ActivityLookImg with that
			// URL. This needs at most nine URLs, the length of imgs.
			if( idata.mImageArray != null ) { 
				int imgcount = idata.mImageArray.length; 
				for( int i = 0; i <imgcount ; i ++) { 
					view1.imgs[i].setTag(idata.mImageArray[i]);
					view1.imgs[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = (String)v.getTag(); 
							Intent it = new Intent(mContext, ActivityLookImg.class); 
							Bundle bd = new Bundle(); 
							bd.putString("url", url); 
							it.putExtras(bd); 
							mContext.startActivity(it);
							((MainActivity)mContext).overridePendingTransition(R.anim.img_scale_in, 
									R.anim.img_scale_out);
							}
					});
				}
			}
			
			view1.commentBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Users who are not logged in go to LoginActivity with request code 1.
					// Otherwise ActivityMmhhComment is opened with code 9, and the image URLs are
					// passed under the keys "0", "1" and so on, up to imgCount.
					if ( !MySession.getInstance().getIsLogin() )  { 
						Toast.makeText(mContext, "您还没有登录，请先登录",Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(mContext, LoginActivity.class); 
						((MainActivity)mContext).startActivityForResult(intent, 1);
						return; 	
					}
					ItemData item = (ItemData) v.getTag();
					 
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
					for( int i = 0; i < item.imgCount; i ++) {
						bd.putString(Integer.toString(i), item.mImageArray[i]); 
					}
					it.putExtras(bd);
					((MainActivity)mContext).startActivityForResult(it, 9);
				}
			}
					);

			view1.commentNumTv.setText(mData.get(position).qiatanStr);
			view1.zanTv.setText(idata.zanStr);
			
			// Unused image rows are removed by count. With no array all three go. With 1 to 3
			// images only ll1 stays; with 4 to 6, ll1 and ll2 stay; with 7 to 9 all stay. For
			// example, 5 images is not below 4 but is below 7, so only ll3 is removed.
			if( idata.mImageArray == null ) { 
				view1.ll.removeView(view.findViewById(R.id.ll3)); 
				view1.ll.removeView(view.findViewById(R.id.ll2)); 
				view1.ll.removeView(view.findViewById(R.id.ll1)); 
			}
			else {
				if( idata.mImageArray.length < 4 )  { 
					view1.ll.removeView(view.findViewById(R.id.ll3)); 
					view1.ll.removeView(view.findViewById(R.id.ll2));
				}
				else if( idata.mImageArray.length < 7 )  { 
					view1.ll.removeView(view.findViewById(R.id.ll3)); 
				}
			}
			
			

			view1.name.setText(idata.zhuti);
			view1.mmhh_name_tvmingzi.setText(idata.name);
			view1.content.setText(idata.dizhi+"\n"+idata.content);
			view1.createTime.setText(idata.createTime);
			
			// This overrides the raw time set just above. ":01" is appended as the seconds before
			// Distancecalcu turns the time into relative text.
			view1.createTime.setText(Distancecalcu.getDateBetween(idata.createTime+":01"));
			
				if(idata.imgurl != null && !idata.imgurl.isEmpty()&& !idata.imgurl.equals("null") && idata.imgurl.length() >= 1)
				{
					Picasso.with(mContext).load(idata.imgurl).into(view1.headpic);
				}
				else{
					view1.headpic.setImageResource(R.drawable.t123test);
				}
			
			int len;  
			
			// The first len slots are shown with a white placeholder, and each is loaded only if
			// its URL is longer than one character. The slots from len to 8 become INVISIBLE, so
			// they still take space; with len 2, slots 0 and 1 show and slots 2 through 8 are
			// hidden.
			if( idata.mImageArray != null ) { 
				
				len = idata.mImageArray.length; 
				for( int i = 0; i < len; i ++) {
					view1.imgs[i].setVisibility(View.VISIBLE);  
					view1.imgs[i].setImageResource(R.color.white); 
					if( idata.mImageArray[i] != null && idata.mImageArray[i].length() > 1 )
					
					 Picasso.with(mContext).load(idata.mImageArray[i]).into(view1.imgs[i]);

				}
				for( int i = len; i < 9; i ++) { 
					view1.imgs[i].setVisibility(View.INVISIBLE); 
				}
			}
			return view;
		}
	}

	
	/*
	 * 列表的
	 */
	class MmhhListItemAdapter_tongxun extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		
		public MmhhListItemAdapter_tongxun(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}


		@Override
		public int getCount() {
			return ActivityFaqijiaoyi.this.mData_qiatanzhong.size();
		}

		@Override

		public Object getItem(int position) {
			ItemData_qiatanzhong idata = ActivityFaqijiaoyi.this.mData_qiatanzhong.get(position);
			return idata;
		}

		@Override

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ItemView_tongxun view1 = new ItemView_tongxun();  
			final ItemData_qiatanzhong idata = mData_qiatanzhong.get(position);
			View view  = mInflater.inflate(R.layout.mmhhhuhuan_list_itemtongxun, null);
			view1.text_shuzi = (TextView) view.findViewById(R.id.text_shuzi);
			view1.headpic = (ImageView) view.findViewById(R.id.mmhh_head_pic);
			view1.name = (TextView) view.findViewById(R.id.mmhh_name_tv);
			view1.typeTv = (TextView) view.findViewById(R.id.type_tv);
			view1.createTime = (TextView) view.findViewById(R.id.textView2);
			view1.content = (TextView) view.findViewById(R.id.mmhh_content_tv);
			view1.t_xuxian = (TextView) view.findViewById(R.id.t_xuxian);
			
			// Hides the divider under the last row only.
			if(position==ActivityFaqijiaoyi.this.mData_qiatanzhong.size()-1){
				view1.t_xuxian.setVisibility(View.GONE);
			}else{
				view1.t_xuxian.setVisibility(View.VISIBLE);
			}
			view1.typeTv.setText("洽谈中"); 
			view1.name.setText(idata.username);
			view1.content.setText(idata.lastneirong);
			view1.createTime.setText(Distancecalcu.getDateBetween(idata.lastdate));
			if(idata.headpic != null && !idata.headpic.isEmpty()&& !idata.headpic.equals("null") && idata.headpic.length() >= 1)
			{
				Picasso.with(mContext).load(idata.headpic).into(view1.headpic);
			}
			else{
				view1.headpic.setImageResource(R.drawable.t123test);
			}
			
			// The badge shows zongshu only when it is positive; zero or negative hides it.
			if(idata.zongshu>0){
				view1.text_shuzi.setVisibility(View.VISIBLE);
				view1.text_shuzi.setText(String.valueOf(idata.zongshu));
			}else{
				view1.text_shuzi.setVisibility(View.GONE);
			}
			
		
			return view;
		}
	}
	

	/**
	 * One row of cl_yonghuziliao as read by getallMsgcount.
	 */
	static class ItemData_qiatanzhong {
		int userid;
		String headpic;
		String username;
		String leixin;
		String lastneirong;
		String lastdate; 
		int xianshi; 
		int zongshu; 
	}
	
	
	/**
	 * 发送交易金额消息
	 */
	public void postDangemessageForJiaoyi(String messagetext) {

		
		// Empty text shows a toast, clears issending, hides the spinner and sends nothing. Any
		// other text, including spaces or non-digits, is sent as is. The fixed qiatanjiayi,
		// huichuanid and leixin values travel with both user ids and huhuanidMain.
		if(messagetext.length()<1){
			Toast.makeText(ActivityFaqijiaoyi.this.mContext, "请输入交易金额", Toast.LENGTH_SHORT).show();
			issending=false; 
			p_shuaxinjiaoyichoose.setVisibility(View.GONE);
		}else{
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usertype", MyConfig.APPTYPE);
			data.put("touserid", this.d_userid);
			data.put("tousertype", this.d_usertype);
			data.put("qiatanjiayi",0);
			data.put("fromuserid", MySession.getInstance().myuserid);
			data.put("huhuanid",this.huhuanidMain);
			data.put("huichuanid",1 );
			data.put("messagetext",messagetext);
			data.put("leixin",4);		
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			  // Re-enables sending when the body cannot be built, because no reply will come to
			  // clear the flag.
			  issending=false;//可以重新发表帖子。 
			  p_shuaxinjiaoyichoose.setVisibility(View.GONE);
			  return ; 
		}
		// what 3 routes the reply to the send branch of mHandle.
		mPost.postData("/liaotianmessage/postmessage", json, mHandle, 3);
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. msg.what picks the branch: 3 is the amount send and 2 is the profile
	 * fetch.
	 */
	Handler  mHandle = new Handler() {
		@Override 
		@SuppressLint("HandlerLeak") 
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			if( msg.what == 3) { 
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					// "200000" is the only code treated as success. huichuanidmsgid is read and
					// discarded, but getInt throws if it is missing, which sends control to the
					// catch branch. The other four fields go into the
					// LIAOTIAN_TIAOZHUAN_FAQIJIAOYI1 broadcast for a receiver.
					if (obj.getString("code").equals("200000")) { 
						JSONObject quyu = (JSONObject) obj.get("data");
						quyu.getInt("huichuanidmsgid");
						int huhuanidmainJiaoyi=quyu.getInt("mainid");
						String messagetext=quyu.getString("miaoshu");
						int detailid=quyu.getInt("id"); 
						String sendtime=quyu.getString("shijian");
						Intent bd =  new Intent("LIAOTIAN_TIAOZHUAN_FAQIJIAOYI1");
						bd.putExtra("huhuanidmainJiaoyi", huhuanidmainJiaoyi);
						bd.putExtra("messagetext", messagetext);
						bd.putExtra("detailid", detailid);
						bd.putExtra("sendtime", sendtime);
						p_shuaxinjiaoyichoose.setVisibility(View.GONE);
						ActivityFaqijiaoyi.this.finish();
						ActivityFaqijiaoyi.this.sendBroadcast(bd);
						issending=false;//可以重新发表帖子。 
						return; 
					} else {
						// On any other code the server's message is shown and sending is
						// re-enabled so the user can retry.
						Toast.makeText(mContext, obj.getString("message"),Toast.LENGTH_SHORT).show();
						issending=false;//可以重新发表帖子。 
						p_shuaxinjiaoyichoose.setVisibility(View.GONE);
						return; 
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed also re-enables sending and hides the spinner.
					e.printStackTrace();
					issending=false;//可以重新发表帖子。 
					p_shuaxinjiaoyichoose.setVisibility(View.GONE);
					return; 
				}
				}else if( msg.what == 2) { 
					try {
						// Stores the phone and remark, then loads pictures by index: index 0 goes
						// to imageView11, 1 to imageView22, and any index of 2 or more to
						// imageView33. Only URLs longer than 10 characters are loaded; for ["",
						// url] only imageView22 gets an image.
						JSONObject obj = new JSONObject(mPost.getResponse());
						if (obj.getString("code").equals("200000")) { 
							JSONObject objdata = obj.getJSONObject("data"); 
							d_dianhua = objdata.getString("dianhua");
							d_nicheng = objdata.getString("beizhu");
							JSONArray temp =objdata.getJSONArray("urls");
							tupianlist =new String[3];
							for(int i = 0;i<temp.length();i++){
								if(temp.get(i).toString().length()>10){
									if(i==0){
										Picasso.with(mContext).load(temp.get(i).toString()).into(imageView11);
									}else if(i==1){
										Picasso.with(mContext).load(temp.get(i).toString()).into(imageView22);
									}else{
										Picasso.with(mContext).load(temp.get(i).toString()).into(imageView33);
									}
								}
							}
	
							
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
		
				}	
			
	}
	
	};


}
