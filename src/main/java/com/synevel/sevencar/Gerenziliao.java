/*
 * An Activity that shows another user's profile and offers actions on that user. onCreate wires
 * every clickable view to one shared MyOnclick, shows the name, head picture, address and sex icon
 * from the launching Intent's extras, then posts a signed request for this user. The reply arrives
 * on mHandle, which fills d_dianhua, d_nicheng and up to three pictures, then calls ShuaxinYemian
 * to show or hide the rows that depend on them. ActivityBeizhu is started for a result, and
 * onActivityResult copies its values back and re-renders the same way. The nested adapters build
 * list rows from ItemData lists or from a local SQLite table.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Gerenziliao extends Activity{
    /**
     * Puts paging back to the first page with no load in progress. onRefresh in XListViewListener
     * resets the same three paging fields, and this method also resets mDataType and mCurType.
     */
    public void resetMmhhPage(){
    	mDataType = "2";
    	mCurType = 0;
    	mCurMePage = 1;
    	mbNoMore = false;
    	mbLoadMore = false;
    }

	/**
	 * The same constant is passed to startActivityForResult for ActivityBeizhu and matched in
	 * onActivityResult, so both places stay in step by using it.
	 */
	private final int REQUEST_XIUGAIBEIZHU = 1;
	private ImageView imageView11;
	private ImageView imageView22;
	private ImageView imageView33;
	private RelativeLayout r_szbz;
	private RelativeLayout r_szbzdianhua;
	private RelativeLayout r_grenxiangche;
	private	 TextView t_name;
	private	 TextView t_beizhuxuxian;
	private LinearLayout l_dianhuahaoma;
	private ImageView image_touxiang;
	private ImageView imageView_xiaotu;
	private Button rename_bt;
	
	
	private TextView mmhh_name_tvmingzi;
	
	/**
	 * One listener instance serves every clickable view and tells them apart by view id in
	 * MyOnclick.onClick.
	 */
	private MyOnclick onclick = new MyOnclick();	
	public ItemData choosetodelete = null;
	
	public ArrayList<ItemData> mData = new ArrayList<ItemData>();
	/**
	 * getallMsgcount fills this list in place and MmhhListItemAdapter_tongxun reads it directly
	 * with no copy, so the adapter must be notified after each reload.
	 */
	public ArrayList<ItemData_qiatanzhong> mData_qiatanzhong = new ArrayList<ItemData_qiatanzhong>();
	/**
	 * ReSetqiatanzhong notifies the tongxun adapter only while this equals 1.
	 */
	private int view_qiehuan = 0; 
	
	/**
	 * The handler reads the reply through mPost.getResponse(), so the request and its response
	 * must go through this one instance.
	 */
	private MyHttpPost mPost = new MyHttpPost();
	private Context mContext;
	private RelativeLayout mReturnBt;
	private RelativeLayout mAddBt;
	public MmhhListItemAdapter_tongxun mAdapter_tongxun;
	public MmhhListItemAdapter mAdapter;
	
	
	int mCityId;
	
	private RelativeLayout mmhh_publish_btw;
	private TextView mMaitv;
	
	private TextView mQuyutv;
	
	private RelativeLayout mMyPublishbt;
	private RelativeLayout mmhh_publish_hhq;
	
	private ImageView mMaipic1;
	private ImageView mMaipic2;
	private ImageView mMyPublishpic1;	
	private TextView mMyPublishtv;
	private TextView textView_dizhi;
	private TextView textView4hhq_nicheng;	
	private TextView textView_haoma;

	private int buyOrSell = 0;
	boolean mbBuy = false;
	boolean mbMyPublish = false;
	private boolean mbQuyu = false;
	ProgressDialog mProgressDialog = null;
	private MmhhCategoryItemAdapter mCategoryAdapter = null;
	boolean mIsShowMyPublish = false;
	
	
	int mQuyuId = -1;
	
	/**
	 * Paging state: XListViewListener and resetMmhhPage set these fields; onLoadMore advances
	 * mCurMePage only while mbNoMore is false.
	 */
	String mDataType = "2";
	int mCurType = 0;
	int mCurMyType = 0;
	int mCurMePage = 1;
	boolean mbNoMore = false;
	boolean mbLoadMore = false;
	
	/**
	 * Profile of the displayed user, filled from Intent extras in onCreate. d_dianhua and
	 * d_nicheng start empty and are later set by the server reply or by ActivityBeizhu;
	 * ShuaxinYemian calls length() on them, so they must not become null.
	 */
	String  d_username = "";
	String  d_headpic = "";
	int  d_userid = 0;
	String  d_sex = "0";
	String  d_leixin = "";
	String  d_address = "";
	String d_usertype = "";
	String d_dianhua="";
	String d_nicheng = "";
	String[] tupianlist;
	
	private ArrayList<Integer> mZanList = new ArrayList<Integer>();
	private boolean mIsZaning = false;
	
	/**
	 * The views are looked up and their listeners set before the extras are read and before the
	 * request is posted, so the reply handler finds every view it writes to ready.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerenziliao);
		LayoutInflater.from(this);
		MySession.getInstance().getPhoneInfo(this);
		mContext = this;

		mReturnBt = (RelativeLayout)findViewById(R.id.mmhh_return_bt);
		mReturnBt.setOnClickListener(onclick);
		rename_bt = (Button)findViewById(R.id.rename_bt);
		rename_bt.setOnClickListener(onclick);
		imageView11 = (ImageView)findViewById(R.id.imageView11);		
		imageView22 = (ImageView)findViewById(R.id.imageView22);
		imageView33 = (ImageView)findViewById(R.id.imageView33);
		
		
		
		r_szbz = (RelativeLayout)findViewById(R.id.r_szbz);
		r_szbz.setOnClickListener(onclick);
		r_szbzdianhua = (RelativeLayout)findViewById(R.id.r_szbzdianhua);
		r_szbzdianhua.setOnClickListener(onclick);
		r_grenxiangche = (RelativeLayout)findViewById(R.id.r_grenxiangche);
		r_grenxiangche.setOnClickListener(onclick);
		
		t_name = (TextView)findViewById(R.id.t_name);
		t_beizhuxuxian = (TextView)findViewById(R.id.t_beizhuxuxian);
		l_dianhuahaoma = (LinearLayout)findViewById(R.id.l_dianhuahaoma);
		l_dianhuahaoma.setOnClickListener(onclick);
		
		
		imageView_xiaotu = (ImageView)findViewById(R.id.imageView_xiaotu);
		image_touxiang = (ImageView)findViewById(R.id.image_touxiang);
		
		mAddBt = (RelativeLayout)findViewById(R.id.mmhh_add_bt);
		mAddBt.setOnClickListener(onclick);

		mAdapter_tongxun = new MmhhListItemAdapter_tongxun(mContext);
		mMyPublishbt = (RelativeLayout)findViewById(R.id.mmhh_publish_bt);
		mmhh_publish_btw = (RelativeLayout)findViewById(R.id.mmhh_publish_btw);
		mmhh_publish_hhq = (RelativeLayout)findViewById(R.id.mmhh_publish_hhq);
		mMyPublishpic1 = (ImageView)findViewById(R.id.imageView7);
		mMyPublishtv = (TextView)findViewById(R.id.textView4);
		textView_dizhi = (TextView)findViewById(R.id.textView_dizhi);
		textView4hhq_nicheng = (TextView)findViewById(R.id.textView4hhq_nicheng);
		textView_haoma = (TextView)findViewById(R.id.textView_haoma);
		mMyPublishbt.setOnClickListener(onclick);
		mmhh_publish_btw.setOnClickListener(onclick);
		mmhh_publish_hhq.setOnClickListener(onclick);
		
		// The city id comes from the session's stored city info.
		mCityId = MySession.getInstance().getCityInfo(mContext).id;
		
		Intent it = getIntent();
		// The extras must carry d_leixin and d_sex, because both are dereferenced with equals
		// below and Bundle.getString gives null for a missing key.
		Bundle bd = it.getExtras();
		d_username = bd.getString("d_username");
		d_headpic = bd.getString("d_headpic");
		d_userid= bd.getInt("d_userid");
		d_leixin= bd.getString("d_leixin");	
		d_address= bd.getString("d_address");	
		d_sex= bd.getString("d_sex");
	
		// Only "U" maps to USER; any other value, the empty string included, maps to SELLER.
		// d_usertype is sent to the server as tousertype and is forwarded to ActivityBeizhu and in
		// one broadcast.
		if (d_leixin.equals("U")){
			d_usertype = "USER";
		}else{
			d_usertype = "SELLER";
		}
		t_name.setText(d_username);
		// A null, empty or literal "null" URL counts as no picture and falls back to the bundled
		// drawable; anything else is loaded with Picasso.
		if (!(d_headpic == null || d_headpic.isEmpty() || d_headpic.equals("null")) && d_headpic.length()>=1){
			Picasso.with(mContext).load(d_headpic).into(image_touxiang);
		}else{
			image_touxiang.setImageResource(R.drawable.t123test);
		}
		textView_dizhi.setText(d_address);
		textView4hhq_nicheng.setText("昵称:"+d_username);
		// "1" selects one icon, and every other value selects the other.
		if (d_sex.equals("1")){
			imageView_xiaotu.setImageResource(R.drawable.iconfont_lianxiren);
		}else {
			imageView_xiaotu.setImageResource(R.drawable.iconfont_iconfontnv);
		}
		
		// The profile request is sent once at creation; MyOnclick can send it again for the
		// mmhh_quyu_bt id.
		postGetMyPublish();
		
	
		
		
	}
	/**
	 * Builds the request envelope and posts it without waiting. The outer object holds id, caller
	 * and sign, and the inner data object names the target user and type, the session's own user
	 * id and the app type. The reply is delivered to mHandle as message 2.
	 */
	public void postGetMyPublish(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		// The same timestamp goes into id and is passed to getSign, so both values come from this
		// single call.
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
	
			data.put("touserid",d_userid);
			data.put("tousertype",d_usertype);
			data.put("fromuserid",MySession.getInstance().myuserid);
			data.put("usertype",MyConfig.APPTYPE);
			json.put("data", data);
		} catch (JSONException e) {
			// If a put fails, the stack trace is printed and the post below is still sent with
			// whatever fields were already added.
			e.printStackTrace();
		}
		// The last argument is the msg.what that mHandle matches to recognise this reply.
		mPost.postData("/huhuanmessage/getzhidingmicheng", json, mHandle, 2);
	
	}
	
	
	private void stopListViewLoad(){
	}
	
	
	 /**
	  * Replaces mData_qiatanzhong with every row of cl_yonghuziliao whose xianshi is 1, copying
	  * each named column into an ItemData_qiatanzhong. Any exception is swallowed, and the list
	  * keeps the rows read before the failure.
	  */
	 void getallMsgcount(int show){
		 mData_qiatanzhong.clear();
		 SQLiteDatabase db = null;
		 Cursor cursor = null;
		try {
			DatabaseHelper database=new DatabaseHelper(mContext);
			String sqls = "select *  from cl_yonghuziliao where xianshi=1 ;";
			db = database.getReadableDatabase();
			cursor=db.rawQuery(sqls, null);
			// With no matching rows, isAfterLast is true at once, so the loop never runs and the
			// list stays empty.
			cursor.moveToFirst();
		
			while (!cursor.isAfterLast()) {
				ItemData_qiatanzhong ci = new ItemData_qiatanzhong();
				// Column indexes are looked up by name on each row, so the column order of the
				// table does not matter.
				int userid = cursor.getColumnIndex("userid");
				int headpic = cursor.getColumnIndex("headpic");
				int username = cursor.getColumnIndex("username");
				int leixin = cursor.getColumnIndex("leixin");
				int lastneirong = cursor.getColumnIndex("lastneirong");
				int lastdate = cursor.getColumnIndex("lastdate");
				int xianshi = cursor.getColumnIndex("xianshi");
				int zongshu = cursor.getColumnIndex("zongshu");
          
				ci.userid =  cursor.getInt(userid);
				ci.headpic = cursor.getString(headpic);
				ci.username = cursor.getString(username);
				ci.leixin = cursor.getString(leixin);
				ci.lastneirong = cursor.getString(lastneirong);
				ci.lastdate =  cursor.getString(lastdate);
				ci.xianshi =  cursor.getInt(xianshi);
				ci.zongshu =  cursor.getInt(zongshu);
             
             
				mData_qiatanzhong.add(ci);
				cursor.moveToNext();	
			}
		db.close();			
		} catch (Exception e) {
		}
		// The cursor and database are closed here whether or not a read inside the try threw.
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		
	}
	 /**
	  * Reloads the rows from the database first, so the adapter only ever sees a complete list
	  * when it is notified.
	  */
	 public void ReSetqiatanzhong(){
		 	getallMsgcount(1);
			if (view_qiehuan == 1){
				mAdapter_tongxun.notifyDataSetChanged();
			}
	 }

		/**
		 * Re-renders the parts that depend on d_dianhua and d_nicheng. The three phone-related
		 * views appear only when d_dianhua is longer than one character: "" or "5" hides them, and
		 * "12" shows them. A non-empty d_nicheng replaces the title, and the subtitle always shows
		 * d_username in both branches.
		 */
		private void ShuaxinYemian()
		{
			if (d_dianhua.length() > 1){
				
					textView_haoma.setText(d_dianhua);
					r_szbzdianhua.setVisibility(View.VISIBLE);
					t_beizhuxuxian.setVisibility(View.VISIBLE);
					l_dianhuahaoma.setVisibility(View.VISIBLE);
			}else{
				r_szbzdianhua.setVisibility(View.GONE);
				t_beizhuxuxian.setVisibility(View.GONE);
				l_dianhuahaoma.setVisibility(View.GONE);
			}
			
			if (d_nicheng.length() > 0){
				t_name.setText(d_nicheng);
				textView4hhq_nicheng.setText("昵称:"+d_username);
			}else{
				t_name.setText(d_username);
				textView4hhq_nicheng.setText("昵称:"+d_username);
			}
	
		}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_XIUGAIBEIZHU:
				 Bundle bundle = data.getExtras();
				 d_dianhua = bundle.getString("d_dianhua");
				 d_nicheng = bundle.getString("d_beizhu");
				 ShuaxinYemian();
				break;
			}
		}
	}
	
	// Handles the reply of postGetMyPublish: phone, remark and up to three album pictures
	Handler mHandle = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 2 from postGetMyPublish is handled; any other what value is ignored.
			if (msg.what == 2) {
				JSONObject jObj;
				try {
					jObj = new JSONObject(mPost.getResponse());
					// Only code "200000" counts as success. Any other code leaves the fields and
					// the page unchanged.
					if (jObj.getString("code").equals("200000")) {
						JSONObject objdata  = jObj.getJSONObject("data");
						// getString throws JSONException if a key is absent; the catch then skips
						// ShuaxinYemian, so nothing from this reply is shown.
						d_dianhua = objdata.getString("dianhua");
						d_nicheng = objdata.getString("beizhu");
						
						JSONArray  temp = objdata.getJSONArray("urls");
						tupianlist = new String[3];
						// Index 0 goes to imageView11, index 1 to imageView22, and every later
						// index goes to imageView33. With four URLs, imageView33 is loaded for
						// index 2 and then again for index 3.
						for(int i=0;i<temp.length();i++){	
							// Entries of ten characters or fewer, such as "" or "null", are
							// skipped, and the matching view keeps its earlier image.
							if (temp.get(i).toString().length()>10){
								if (i==0){
									Picasso.with(mContext).load(temp.get(i).toString()).into(imageView11);
								}else if(i==1){
									Picasso.with(mContext).load(temp.get(i).toString()).into(imageView22);
								}else{
									Picasso.with(mContext).load(temp.get(i).toString()).into(imageView33);
								}
							}
						}
						ShuaxinYemian();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	};
	
	
	/**
	 * Shows the name of each CategoryItemData in a city_item row, reusing recycled rows through
	 * the TextView stored as the tag. getItem returns null and getItemId returns 0, so callers
	 * must index the list by position.
	 */
	class MmhhCategoryItemAdapter extends BaseAdapter {
		private ArrayList<CategoryItemData> mData;
		private Context mContext;
		private LayoutInflater mInflater;
		public MmhhCategoryItemAdapter(Context context, ArrayList<CategoryItemData> data) {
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
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.city_item, null);
				tv = (TextView) convertView.findViewById(R.id.city_item_tv);
				tv.setGravity(Gravity.LEFT);
				tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
				convertView.setTag(tv);
			} else {
				tv = (TextView)convertView.getTag();
			}
			// Gravity and alignment are set again on every bind, so recycled rows look the same as
			// new ones.
			tv.setGravity(Gravity.LEFT);
			tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
			tv.setText(mData.get(position).name);
			return convertView;
		}
	}
	
	
	/**
	 * Routes every click by view id. The branches that broadcast build the Intent, finish this
	 * Activity and then send it; finish only schedules the close, so the Context is still usable
	 * for sendBroadcast.
	 */
	class MyOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.mmhh_return_bt) {
				Gerenziliao.this.finish();
			} else if (i == R.id.mmhh_add_bt) {
				System.out.print("ddd");
			} else if (i == R.id.mmhh_publish_hhq) {
				System.out.print("ddd");
				
			} else if (i == R.id.rename_bt) {
				// Broadcasts action LIAOTIAN_TIAOZHUAN_A1 with the id, type, picture and name that
				// onCreate received.
				Intent bd = new Intent("LIAOTIAN_TIAOZHUAN_A1");
				bd.putExtra("d_userid", d_userid);
				bd.putExtra("d_leixin", d_leixin);
				bd.putExtra("d_headpic", d_headpic);
				bd.putExtra("d_username", d_username);
				Gerenziliao.this.finish();
				
			
				 sendBroadcast(bd);
				
				
			} else if (i == R.id.r_szbz) {
				// Passes the current d_dianhua and d_nicheng to ActivityBeizhu as d_dianhua and
				// d_beizhu; onActivityResult reads back the same keys. The picture sent is the
				// session's own mHeadImgUrl, not d_headpic.
				Intent it = new Intent(Gerenziliao.this,ActivityBeizhu.class);
				Bundle bd = new Bundle();				
				bd.putInt("d_userid", d_userid);
				bd.putString("d_usertype", d_usertype);
				bd.putString("d_username", d_username);
				bd.putString("d_dianhua", d_dianhua);
				bd.putString("d_beizhu", d_nicheng);
				bd.putString("d_headpic", MySession.getInstance().mHeadImgUrl);
				
				it.putExtras(bd);
				Gerenziliao.this.startActivityForResult(it,REQUEST_XIUGAIBEIZHU);
				
			} else if (i == R.id.l_dianhuahaoma) {
				// no action for the phone number row
			} else if (i == R.id.r_szbzdianhua) {
				// Broadcasts action LIAOTIAN_BOHAOMA with d_dianhua under the key dianhuahaoma.
				Intent bd = new Intent("LIAOTIAN_BOHAOMA");
				bd.putExtra("dianhuahaoma", d_dianhua);
				 Gerenziliao.this.finish();
				
			
				 sendBroadcast(bd);
				
			} else if (i == R.id.r_grenxiangche) {
				// Same extras as the rename_bt broadcast plus d_usertype, under action
				// LIAOTIAN_TIAOZHUAN_AGRXIANGCHE.
				Intent bd = new Intent("LIAOTIAN_TIAOZHUAN_AGRXIANGCHE");
				bd.putExtra("d_userid", d_userid);
				bd.putExtra("d_leixin", d_leixin);
				bd.putExtra("d_headpic", d_headpic);
				bd.putExtra("d_username", d_username);
				bd.putExtra("d_usertype", d_usertype);
				 Gerenziliao.this.finish();
				 sendBroadcast(bd);
				
			} else if (i == R.id.mmhh_buy_bt) {
				System.out.print("ddd");
				

			} else if (i == R.id.mmhh_quyu_bt) {
				// Sends the same profile request again; its reply goes through mHandle exactly as
				// on start.
				postGetMyPublish();
			}
		}
	}
	


	
	/**
	 * Rows come straight from the outer mData_qiatanzhong. Every call inflates a new row and
	 * ignores convertView, so nothing from an earlier row carries over.
	 */
	class MmhhListItemAdapter_tongxun extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		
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

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemView_tongxun holder = new ItemView_tongxun();
			
		    ItemData_qiatanzhong idata = mData_qiatanzhong.get(position);
			View itemView = mInflater.inflate(R.layout.mmhhhuhuan_list_itemtongxun, null);
			holder.text_shuzi = (TextView)itemView.findViewById(R.id.text_shuzi);
			holder.headpic = (ImageView)itemView.findViewById(R.id.mmhh_head_pic);
			holder.name = (TextView)itemView.findViewById(R.id.mmhh_name_tv);
			holder.typeTv = (TextView)itemView.findViewById(R.id.type_tv);			
			holder.createTime = (TextView)itemView.findViewById(R.id.textView2);
			holder.content = (TextView)itemView.findViewById(R.id.mmhh_content_tv);
			holder.t_xuxian = (TextView)itemView.findViewById(R.id.t_xuxian);
			// The divider is hidden only on the last row: with three entries, only position 2
			// loses it.
			if (position == mData_qiatanzhong.size()-1){
				holder.t_xuxian.setVisibility(View.GONE);
			}else{
				holder.t_xuxian.setVisibility(View.VISIBLE);
			}
			
			// Each row carries the same fixed type label.
			holder.typeTv.setText("洽谈中");

			
			holder.name.setText(idata.username);			
			holder.content.setText(idata.lastneirong);
			holder.createTime.setText(Distancecalcu.getDateBetween(idata.lastdate));
			// Same picture rule as the profile header: null, empty or "null" falls back to the
			// bundled drawable.
			if (!(idata.headpic == null || idata.headpic.isEmpty() || idata.headpic.equals("null")) && idata.headpic.length()>=1){
				Picasso.with(mContext).load(idata.headpic).into(holder.headpic);
			}else{
				holder.headpic.setImageResource(R.drawable.t123test);
			}
		    // The count badge appears only for a positive zongshu; zero or a negative value hides
		    // it.
		    if (idata.zongshu > 0){
		    	holder.text_shuzi.setVisibility(View.VISIBLE);
		    	holder.text_shuzi.setText(String.valueOf(idata.zongshu));
		    }else{
		    	holder.text_shuzi.setVisibility(View.GONE);
		    }
			
			return itemView;
		}
	} 
	
	
	/**
	 * onRefresh goes back to page 1 and clears both flags. onLoadMore marks a load in progress and
	 * moves from page 1 to page 2 unless mbNoMore is set. Both then re-send the profile request.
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
				mCurMePage ++;
			postGetMyPublish();
		}
	}
	
	static class QuyuData {
		int id;
		String name;
	}
	
	/**
	 * Keeps its own reference to the list it was given and inflates a new row on every call. Row
	 * views carry their data as tags, so each click handler reads the item from the clicked view.
	 */
	class MmhhListItemAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<ItemData> mData;
		
		public MmhhListItemAdapter(Context context
				                  ,ArrayList<ItemData> data) {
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
		    return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemData idata = mData.get(position);
			View itemView = mInflater.inflate(R.layout.mmhhhuhuan_list_item, null);
						
			ItemView holder = new ItemView();
			
			holder.headpic = (RoundImageView)itemView.findViewById(R.id.mmhh_head_pic);
			holder.name = (TextView)itemView.findViewById(R.id.mmhh_name_tv);
			holder.content = (TextView)itemView.findViewById(R.id.mmhh_content_tv);
			holder.createTime = (TextView)itemView.findViewById(R.id.textView2);
			holder.mmhh_name_tvmingzi = (TextView)itemView.findViewById(R.id.mmhh_name_tvmingzi);
			
			
			holder.comment_num_tvb = (TextView)itemView.findViewById(R.id.comment_num_tvb);
			holder.comment_num_tvb.setText(idata.commentNum);
			holder.typeTv = (TextView)itemView.findViewById(R.id.type_tv);
			holder.typeTv.setText(idata.type);

			holder.imgs[0] = (ImageView)itemView.findViewById(R.id.imageView1);	
			holder.imgs[1] = (ImageView)itemView.findViewById(R.id.imageView2);		
			holder.imgs[2] = (ImageView)itemView.findViewById(R.id.imageView3);	
			holder.imgs[3] = (ImageView)itemView.findViewById(R.id.imageView4);
			holder.imgs[4] = (ImageView)itemView.findViewById(R.id.imageView5);
			holder.imgs[5] = (ImageView)itemView.findViewById(R.id.imageView6);
			holder.imgs[6] = (ImageView)itemView.findViewById(R.id.imageView7);
			holder.imgs[7] = (ImageView)itemView.findViewById(R.id.imageView8);
			holder.imgs[8] = (ImageView)itemView.findViewById(R.id.imageView9);
			holder.ifabuchenggong = 	(ImageView)itemView.findViewById(R.id.ifabuchenggong);
			// The ifabuchenggong marker appears only when zhuangtai equals 30.
			if (idata.zhuangtai ==30){
				holder.ifabuchenggong.setVisibility(View.VISIBLE);
			}else{
				holder.ifabuchenggong.setVisibility(View.GONE);
				
			}
			holder.ll = (LinearLayout)itemView.findViewById(R.id.lll);
			
			holder.zanTv = (TextView)itemView.findViewById(R.id.zan_tv);
			holder.zanTv.setText(idata.zanStr);
			holder.removeRl = (ImageView)itemView.findViewById(R.id.del_mmhh_bt);
			holder.commentBt = (ImageView)itemView.findViewById(R.id.comment_bt);
			// The comment button's tag is the row's ItemData, which its click handler reads back.
			holder.commentBt.setTag(mData.get(position));
			
			holder.commentNumTv = (TextView)itemView.findViewById(R.id.comment_num_tv);
			holder.zanBt = (ImageView)itemView.findViewById(R.id.zan_iv);
			// ZanData bundles the count, message id, item and the zan text view, and is stored as
			// the zan button's tag.
			ZanData zdata = new ZanData();
			zdata.count = idata.zanNum;
			zdata.msgid = idata.id;
			zdata.itemdata = idata;
			zdata.tv = holder.zanTv;
			holder.zanBt.setTag(zdata);
			holder.zanBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ZanData tag = (ZanData)v.getTag();

				}
			});
		
			
			holder.removeRl.setVisibility(View.VISIBLE);
			// The delete image is tagged with its item and shares the outer onclick listener.
			holder.removeRl.setTag(idata);
			holder.removeRl.setOnClickListener(onclick);
			
			// each picture opens the full-size viewer with its own url
			if (idata.mImageArray != null ){
			    int imgcount = idata.mImageArray.length;
			    // holder.imgs has nine slots, filled in the same order as mImageArray.
			    for (int i = 0; i < imgcount; i++){
			    	holder.imgs[i].setTag(idata.mImageArray[i]);
			    	holder.imgs[i].setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							String url = (String)v.getTag();
							// Opens ActivityLookImg with the tapped view's URL. The transition
							// call casts mContext to MainActivity, so this adapter needs that
							// context.
							Intent it = new Intent(mContext, ActivityLookImg.class);
							Bundle bd = new Bundle();
							bd.putString("url", url);
							it.putExtras(bd);
							mContext.startActivity(it);
							((MainActivity) mContext).overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
						}

			    	});
			    }
			}
				
				holder.commentBt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logged-in users open ActivityMmhhComment with request code 9. Otherwise
						// a toast is shown and LoginActivity starts with request code 1, and both
						// start calls cast mContext to MainActivity.
						if (MySession.getInstance().getIsLogin()) {
						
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
						// Pictures go in under the keys "0", "1" and so on up to imgCount, so
						// imgCount must not exceed the length of mImageArray.
						for (int i = 0; i < item.imgCount; i++){
							bd.putString(Integer.toString(i), item.mImageArray[i]);
						}
						
						it.putExtras(bd);
						((MainActivity) mContext).startActivityForResult(it, 9);
						} else {
							Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mContext, LoginActivity.class);
							((MainActivity) mContext).startActivityForResult(intent,1);
						}
						
					}
				});
			
			holder.commentNumTv.setText(mData.get(position).qiatanStr);
			holder.zanTv.setText(idata.zanStr);
			
			// drop the picture rows that are not needed
			if (idata.mImageArray == null){
			    // A null array removes all three rows; one to three pictures keep ll1; four to six
			    // keep ll1 and ll2; seven or more keep all three. For example, five pictures
			    // remove only ll3.
			    holder.ll.removeView(itemView.findViewById(R.id.ll3));
			    holder.ll.removeView(itemView.findViewById(R.id.ll2));
			    holder.ll.removeView(itemView.findViewById(R.id.ll1));
			}
			else  if (idata.mImageArray.length < 4 )
			{
			    holder.ll.removeView(itemView.findViewById(R.id.ll3));
			    holder.ll.removeView(itemView.findViewById(R.id.ll2));
			}
			else  if (idata.mImageArray.length < 7)
			{
			    holder.ll.removeView(itemView.findViewById(R.id.ll3));
			}
			
			holder.name.setText(idata.zhuti);
			holder.mmhh_name_tvmingzi.setText(idata.name);
			holder.content.setText(idata.dizhi+"\n"+idata.content);
			holder.createTime.setText(idata.createTime);
			// Appends ":01" to createTime before formatting it with Distancecalcu.getDateBetween,
			// and the result replaces the raw text set on the line before.
			holder.createTime.setText(Distancecalcu.getDateBetween(idata.createTime+":01"));
			if (idata.imgurl != null && !idata.imgurl.isEmpty()&& !idata.imgurl.equals("null") && idata.imgurl.length()>=1){
				Picasso.with(mContext).load(idata.imgurl).into(holder.headpic);
			}else{
				holder.headpic.setImageResource(R.drawable.t123test);
			}
			
			
			// Each used slot is made visible and painted white first, so a slot whose URL is null
			// or one character long stays blank.
			if (idata.mImageArray != null ){
			    int len = idata.mImageArray.length;
			    for(int i=0;i<len;i++)
			    {
			    	holder.imgs[i].setVisibility(View.VISIBLE);
			    	holder.imgs[i].setImageResource(R.color.white);
		    		if (idata.mImageArray[i] != null && idata.mImageArray[i].length() > 1)
		    		{
		    			Picasso.with(mContext).load(idata.mImageArray[i]).into(holder.imgs[i]);
		    		}
			    }
			    // Slots from len to 8 are hidden but keep their space; with two pictures, slots 2
			    // through 8 are invisible.
			    for (int i = len; i<9; i++){
			    	holder.imgs[i].setVisibility(View.INVISIBLE);
			    }
			}
			
			return itemView;
		}		
	}
	
	/**
	 * Row holder for MmhhListItemAdapter. It is built anew for each row and never stored on the
	 * view, and it holds nine picture slots.
	 */
	static class ItemView{
		RoundImageView headpic;
		TextView name;
		TextView typeTv;
		TextView content;
		TextView createTime;
		TextView comment_num_tvb;
		ImageView[] imgs=new ImageView[9];
		TextView zanTv;
		ImageView removeRl;
		LinearLayout ll;
		ImageView commentBt;
		ImageView zanBt;
		TextView commentNumTv;
		TextView mmhh_name_tvmingzi;
		ImageView ifabuchenggong;
	}
	/**
	 * Row holder for MmhhListItemAdapter_tongxun, which sets headpic, text_shuzi, name, typeTv,
	 * content, createTime and t_xuxian.
	 */
	static class ItemView_tongxun{
		ImageView headpic;
		TextView text_shuzi;
		TextView name;
		TextView typeTv;
		TextView content;
		TextView createTime;
		TextView comment_num_tvb;
		TextView t_xuxian;
		ImageView[] imgs=new ImageView[9];
		TextView zanTv;
		ImageView removeRl;
		LinearLayout ll;
		ImageView commentBt;
		ImageView zanBt;
		TextView commentNumTv;
		TextView mmhh_name_tvmingzi;
		ImageView ifabuchenggong;
	}
	/**
	 * Tag on a row's zan button that links the count and message id to the item and its text view.
	 */
	static class ZanData {
		int msgid;
		int count;
		ItemData itemdata;
		TextView tv;
	}
	class CategoryItemData {
		int Id;
		String name;
		String dataType;
	}
	
	/**
	 * One row of cl_yonghuziliao, with each field copied from the column of the same name in
	 * getallMsgcount.
	 */
	static class ItemData_qiatanzhong{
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
	 * Row data for MmhhListItemAdapter. The length of mImageArray decides which picture rows and
	 * slots are shown, while imgCount decides how many picture extras the comment screen receives.
	 */
	static class ItemData {
		int id;
		int zhuangtai;
		String type;
		int cmtNum;
		String imgurl;
		String name;
		String createTime;
		String content;
		String commentNum;
		int imgCount;
		String[] mImageArray;
		String[] mMiaoshuArray;
		String[] mShengyinArray;
		int zanNum;
		int qiatan;
		String qiatanStr;
		String zanStr;	
		String serialstr;
		String zhuti;
		String dizhi;
	}
}
