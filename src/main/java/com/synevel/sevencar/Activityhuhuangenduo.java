/*
 * Shows a paged list of posts fetched from a server, each with text, up to nine images, up to
 * three voice clips, and a combined block of likes and comments, and can switch to a Baidu map
 * with one marker per post. Every request goes through the shared mPost with a message code, and
 * mHandle parses the reply that mPost holds, dispatching on that code. Like and comment replies
 * rebuild only the affected post's lists and then refresh the adapter. All voice clips share one
 * MediaPlayer, and holderPlaying marks the row whose icon animates. A broadcast receiver,
 * registered at the first resume, relays navigation requests onward and then closes the screen.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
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
import com.synevel.config.ListviewScrooll;
import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;
import com.synevel.httputil.AsyncImageLoader;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.synevel.util.XListView.IXListViewListener;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the three MediaPlayer callbacks implemented here, only onPrepared does work. The player's
 * completion listener is the anonymous one set in onCreate, so this class's own onCompletion is
 * never registered with it.
 */
public class Activityhuhuangenduo extends Activity implements
		OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener {
	private RelativeLayout mReturnBt;
	private RelativeLayout mAddBt;

	private MapView bmapView;

	/**
	 * Icon for the user's own position marker, assigned in setmapInithua.
	 */
	BitmapDescriptor mBd;
	/**
	 * Icon used by showToMap for every post marker.
	 */
	BitmapDescriptor mBd2;
	private BaiduMap mMap;
	int mCityId;

	private RelativeLayout mMaibt;
	private RelativeLayout mMyPublishbt;
	private RelativeLayout mQuyubt;
	private TextView mMaitv;
	private TextView mMyPublishtv;
	private TextView mQuyutv;
	/**
	 * Bottom reply bar holding the comment input. It is nulled whenever it is dismissed, and every
	 * dismiss path checks for null first.
	 */
	private PopupWindow popupWindow_pinglun=null;
	/**
	 * Small like/comment menu shown beside a row's arrow. It is nulled on dismiss, and onKeyDown
	 * and the menu's handlers test it before use.
	 */
	private PopupWindow popupWindow=null;
	public XListView mListview;
	public MmhhListItemAdapter mAdapter;
	
	public Button btn_send;

	private int lvChildTop;
	private int mPosition;
	private TextView mmhh_name_tvmingzi;
	private RelativeLayout lll_huifu_choosed;
	/**
	 * Actions accepted by broadcastReceiver, added to its IntentFilter in onResume.
	 */
	private static final String LIAOTIAN_TIAOZHUAN_A1 = "LIAOTIAN_TIAOZHUAN_A1";
	private static final String LIAOTIAN_BOHAOMA = "LIAOTIAN_BOHAOMA";
	private static final String LIAOTIAN_TIAOZHUAN_AGRXIANGCHE = "LIAOTIAN_TIAOZHUAN_AGRXIANGCHE";
	/**
	 * For the two navigation actions, the receiver copies the extras into a new broadcast under a
	 * different action, finishes this screen, then sends it. finish() only schedules the close, so
	 * the sendBroadcast after it still runs. The call action hands its number to calltelephoe.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LIAOTIAN_TIAOZHUAN_A1)) {
				// A missing user id extra becomes 0.
				int d_userid = intent.getIntExtra("d_userid", 0);
				String d_leixin = intent.getStringExtra("d_leixin");
				String d_headpic = intent.getStringExtra("d_headpic");
				String d_username = intent.getStringExtra("d_username");
				Intent bd=new Intent("LIAOTIAN_TIAOZHUAN_A2");
				bd.putExtra("d_userid", d_userid);
				bd.putExtra("d_leixin", d_leixin);
				bd.putExtra("d_headpic", d_headpic);
				bd.putExtra("d_username", d_username);
				((Activity)mContext).finish();
				sendBroadcast(bd);
			}else if (intent.getAction().equals(LIAOTIAN_TIAOZHUAN_AGRXIANGCHE)) {
				int d_userid = intent.getIntExtra("d_userid", 0);
				String d_leixin = intent.getStringExtra("d_leixin");
				String d_usertype = intent.getStringExtra("d_usertype");
				String d_username = intent.getStringExtra("d_username");
				String d_headpic = intent.getStringExtra("d_headpic");
				Intent bd=new Intent("LIAOTIAN_TIAOZHUAN_AGRXIANGCHE2");
				bd.putExtra("d_userid", d_userid);
				bd.putExtra("d_leixin", d_leixin);
				bd.putExtra("d_usertype", d_usertype);
				bd.putExtra("d_username", d_username);
				bd.putExtra("d_headpic", d_headpic);
				((Activity)mContext).finish();
				sendBroadcast(bd);
			} else if (intent.getAction().equals(LIAOTIAN_BOHAOMA)) {
				String d_leixin = intent.getStringExtra("dianhuahaoma");
				calltelephoe(d_leixin);

			}

		}
	};

	private LinearLayout l_head;
	private RelativeLayout r_top;
	private TextView city_item_tv;
	private Button btn_xiugai;
	private ImageView image_add;

	/**
	 * Voice clip row that is currently playing, set by MyshengyinOnclick. The icon animation and
	 * the completion listener read it, and null means nothing is playing.
	 */
	private ViewHolder holderPlaying=null;

	private ListscroolListener newListn = new ListscroolListener();
	private MyOnclick onclick = new MyOnclick();
	private ItemClickListener onitemclick = new ItemClickListener();
	private LinearLayout activityRootView;
	/**
	 * Last keyboard height seen by the layout listener. It is compared on each layout pass so that
	 * scrolling or dismissing happens only when the height changes.
	 */
	private int keyBoardHeight=0;
	/**
	 * List scroll offset taken just before the keyboard-driven scroll. The comment reply handler
	 * passes it to ListviewScrooll after a comment posts.
	 */
	private int scrolledYold=0;
	private int old_keyBoardHeight=0;
	/**
	 * Bottom edge of the row measured when a row's arrow is tapped. The keyboard listener scrolls
	 * by this value minus the visible height.
	 */
	private int TopJiaHeigt=0;
	private int getTopi=0;
	private int getheighti=0;
	private Context mContext;
	/**
	 * Layout of the reply bar. When it exists, its height is subtracted from the visible space in
	 * the keyboard calculation.
	 */
	public RelativeLayout r_huifull=null;
	public  View parent_view ;
	/**
	 * The reply input, replaced each time a reply bar is built. postPinglun reads whichever one
	 * was built last.
	 */
	public EditText editText_b;
	public ItemData choosetodelete=null;
	/**
	 * 0 selects list mode and 1 selects map mode. It decides whether parsed data refreshes the
	 * adapter or redraws the markers, and which dataType the filter buttons send.
	 */
	private int xianshimoshi=0;
	/**
	 * Set from the launching intent. When true, the screen shows one post and opens its reply bar
	 * automatically.
	 */
	private boolean mougepinglun=false;
	/**
	 * Id of the single post being shown, or 0 for the general list. postGetMyPublish sends it with
	 * every fetch.
	 */
	private int huhuanid_main=0;
	private InfoWindow mInfoWindow;
	
	/** 列表数据 */
	public ArrayList<ItemData> mData = new ArrayList<ItemData>();
	private MyHttpPost mPost = new MyHttpPost();

	private int buyOrSell = 0;

	boolean mbBuy = false;
	boolean mbMyPublish = false;
	private boolean mbQuyu=false;
	ProgressDialog mProgressDialog = null;
	private MediaPlayer mPlayer=null;
	/**
	 * Frame counter for the voice icon animation, reset to 0 by onPrepared.
	 */
	private int bofangcnt=0;
	/**
	 * Reports a fling and then idle to the given listener each time a finger lifts or a touch is
	 * cancelled, so idle handling runs even when the list did not fling. onCreate passes the
	 * XListView itself as that listener.
	 */
	public  class FingerTracker implements View.OnTouchListener
    {
        private OnScrollListener myOnScrollListener;

        public  FingerTracker(OnScrollListener onScrollListener)
        {
            this.myOnScrollListener = onScrollListener;
        }

		
        public boolean onTouch(View view, MotionEvent event)
        {
            boolean mFingerUp = true;

			/* 获取触摸的事件的类型 */
            int action = event.getAction();

			/* 只有抬起或取消时才算手指离开 */
            if( action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL )
            {
                mFingerUp = false;
            }

            if( mFingerUp )
            {
                // Fling is sent before idle so the listener sees a full state change rather than a
                // repeated idle.
                myOnScrollListener.onScrollStateChanged((AbsListView)view, OnScrollListener.SCROLL_STATE_FLING);
                myOnScrollListener.onScrollStateChanged((AbsListView)view, OnScrollListener.SCROLL_STATE_IDLE);
            }
            // Returning false leaves the touch for the list, so normal scrolling and item clicks
            // still work.
            return false;
        }
    }
	
	/** 已赞的消息ID */
	private ArrayList<Integer> mZanList = new ArrayList<Integer>();

	/**
	 * Cleared whenever a like-record reply (code 6) arrives, whatever its content.
	 */
	private boolean mIsZaning = false;

	// in KB, the unit that sizeOf counts in
	private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	/**
	 * A fifth of the heap limit in KB. For example, a 256 MB limit is 262144 KB, which gives a
	 * 52428 KB budget.
	 */
	private final int cacheSize = maxMemory / 5;
	/**
	 * Shared by every image row through AsyncImageLoader, so a bitmap loaded once is reused when
	 * its row is inflated again.
	 */
	private LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Entry size in KB, to match the budget's unit. A 100x100 bitmap at 4 bytes per pixel
			// has 400 row bytes, so 400*100/1024 counts as 39 with integer division.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};

	/**
	 * Receives the outcome of every mPost request on the main thread. Codes are 2 for the post
	 * list, 3 for unshelve, 4 for delete, 6 for a like record, 7 for a post's like list and 8 for
	 * its comment list. Each branch reads the body from mPost rather than from the message and
	 * acts only when code is "200000".
	 */
	Handler mHandle = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				// The dialog opened by postGetMyPublish is closed before parsing, so it goes away
				// whatever the reply holds.
				mProgressDialog.dismiss();

				try {
					JSONObject obj = new JSONObject(
							mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONObject objdata = obj.getJSONObject("data");
						// Load-more appends to mData, and a data object with no keys marks the end
						// so the list stops offering more pages. A refresh empties mData first, so
						// the page replaces the old rows.
						if (mbLoadMore) {
							int i=mData.size()-1;
							
							if (objdata.length() == 0) {
								mbNoMore = true;
								mListview.setNoMore(mbNoMore);
							} 
						} else {
							mData.clear();
						}

						// Each element of messages becomes one ItemData appended to mData in
						// server order.
						JSONArray array = objdata.getJSONArray("messages");
						if (array.length()==0) {
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							ItemData dd = new ItemData();
							// The raw JSON text of the post is kept as received.
							dd.serialstr=o.toString();
							dd.id = o.getInt("id");
							dd.type=o.getString("zhuangtai");
							dd.jindu=o.getDouble("jindu");
							dd.weidu=o.getDouble("weidu");
							
							// The status code string becomes a display label in type and a number
							// in zhuangtai. "1", "2" and "3" map to 1, 2 and 3, and any other
							// value, including an empty one, maps to 0. Status 3 later keeps the
							// edit button hidden.
							if(dd.type.equals("1")){
								dd.type = "【发布中】";
								dd.zhuangtai=1;
							}else if(dd.type.equals("2")){
								dd.type = "【洽谈中】";
								dd.zhuangtai=2;
							}else if(dd.type.equals("3")){
								dd.type = "【交易成功】";
								dd.zhuangtai=3;
							}else{
								dd.type = "【草稿】";
								dd.zhuangtai=0;
							}
							
							// Detail entries are sorted by miaoshutype. "1" is text (non-empty
							// entries only), "2" is an image URL and "3" is a voice URL with its
							// duration, and other types are dropped.
							JSONArray subarray=o.getJSONArray("huhuandetails");
							
							dd.name = o.getString("pubusername");
							dd.zhuti=o.getString("zhuti");
							dd.dizhi=o.getString("dizhi");
						
							dd.imgurl = o.getString("headerpic");
							dd.gender = o.getString("gender");
							dd.createTime = o.getString("shijian");
							dd.cmtNum = o.getInt("liulan");
							dd.commentNum = Integer.toString(dd.cmtNum);
							dd.userid = o.getInt("userid");
							dd.mainusertyped=o.getString("mainusertyped");
							dd.qiatan = o.getInt("qiatan");
							dd.qiatanStr = Integer.toString(dd.qiatan);
							
							List lista=new ArrayList();
							List listb=new ArrayList();
							List listc=new ArrayList();
							List listd=new ArrayList();
							
							String comment="";//文字描述
							// Text parts are joined with newlines, so parts a and b give content
							// "a\nb". With no text parts content stays empty, and the row later
							// hides its text view.
							for (int m = 0; m < subarray.length(); m++) {
								JSONObject bb = subarray.getJSONObject(m);
								if(bb.getString("miaoshutype").equals("1")){
									if(bb.getString("miaoshu").length()>0){
										lista.add(bb.getString("miaoshu"));
										if(comment.equals("")){
											comment+=bb.getString("miaoshu");
										}else{
											comment+="\n"+bb.getString("miaoshu");
										}
									}
								}else if(bb.getString("miaoshutype").equals("2")){
									listb.add(bb.getString("miaoshu"));
								}else if(bb.getString("miaoshutype").equals("3")){
									listc.add(bb.getString("miaoshu"));
									if(bb.isNull("shichang")){
										listd.add("0");
									}else{
										listd.add(bb.getString("shichang"));
									}
								}
							}
							// The lists become typed arrays whose lengths match their counts.
							// imgCount records the image count.
							int size=lista.size();
							dd.mMiaoshuArray = (String[]) lista.toArray(new String[size]);
							int sizeb=listb.size();
							dd.mImageArray = (String[]) listb.toArray(new String[sizeb]);
							int sizec=listc.size();
							dd.mShengyinArray = (String[]) listc.toArray(new String[sizec]);
							// listd receives exactly one entry per voice item, with "0" when
							// shichang is null, so its indexes line up with mShengyinArray.
							dd.mShengyinArray_shichang = (String[]) listd.toArray(new String[sizec]);
							dd.imgCount=sizeb;
							dd.content=comment;
							dd.zanNum = o.getInt("dianzan");
							dd.zanStr = Integer.toString(dd.zanNum);
							
							// Empty image and voice arrays become null because the row adapter
							// tests for null to remove those sections. The duration array stays an
							// empty array.
							if(sizeb<=0){
								dd.mImageArray = null;
							}
							if(sizec<=0){
								dd.mShengyinArray = null;
							}
							
							// Every like is kept in dianzanlist with leixin 0 and the liker's name
							// in neirong. The names are also joined with commas into one summary
							// entry with zero ids, which goes first in dianzanandpinglunlist.
							// Likers A and B give "A,B".
							JSONArray huhuandianzans=o.getJSONArray("huhuandianzans");
							dd.dianzanlist=new ArrayList<Itemdianzan>();
							
							dd.dianzanlist.clear();
							dd.dianzanandpinglunlist=new ArrayList<Activityhuhuangenduo.Itemdianzan>();
							dd.onlypinglunlist=new ArrayList<Activityhuhuangenduo.Itemdianzan>();
							dd.onlypinglunlist.clear();
							dd.dianzanandpinglunlist.clear();
							String dianzan="";
							for (int ccc = 0; ccc < huhuandianzans.length(); ccc++) {
								Itemdianzan  temp= new Itemdianzan();
								JSONObject oo = huhuandianzans.getJSONObject(ccc);
								temp.huhuanid=oo.getInt("huhuanid");
								temp.id=oo.getInt("id");
								temp.leixin=0;
								temp.neirong=oo.getString("username");
								temp.userid=oo.getInt("userid");
								temp.username=oo.getString("username");
								temp.usertype=oo.getString("usertype");
								if(dianzan.equals("")){
									dianzan+=temp.username;
								}else{
									dianzan+=","+temp.username;
								}
								dd.dianzanlist.add(temp);
							}
							// With no likes no summary entry is added, so the combined list starts
							// directly with comments.
							if(!dianzan.equals("")){
								Itemdianzan  temp= new Itemdianzan();
								temp.huhuanid=0;
								temp.id=0;
								temp.leixin=0;
								temp.neirong=dianzan;
								temp.userid=0;
								temp.username="";
								temp.usertype="";
								dd.dianzanandpinglunlist.add(temp);
							}
							// Comments get leixin 1 and go into both the combined list and
							// onlypinglunlist. The separate copy lets a later like refresh rebuild
							// the combined list without fetching comments again.
							JSONArray huhuandianzansb=o.getJSONArray("huhuancomments");
							for (int ccc = 0; ccc < huhuandianzansb.length(); ccc++) {
								Itemdianzan  tempb= new Itemdianzan();
								JSONObject oo = huhuandianzansb.getJSONObject(ccc);
								tempb.huhuanid=oo.getInt("huhuanid");
								tempb.id=oo.getInt("id");
								tempb.leixin=1;
								tempb.neirong=oo.getString("comment");
								tempb.userid=oo.getInt("userid");
								tempb.username=oo.getString("username");
								tempb.usertype=oo.getString("usertype");
								tempb.touserid=oo.getInt("touserid");
								tempb.tousername=oo.getString("tousername");
								tempb.tousertype=oo.getString("tousertype");
								dd.dianzanandpinglunlist.add(tempb);
								dd.onlypinglunlist.add(tempb);
							}
							
							mData.add(dd);
							
						}
						// Pull indicators stop before the view updates. The mode then picks an
						// adapter refresh or a full marker redraw.
						stopListViewLoad();
						if(xianshimoshi==0){
							mAdapter.notifyDataSetChanged();
						}else{
							showToMap();
						}

						if (mbLoadMore) {
							mbLoadMore = false;
						}
						// In single-post mode the first item is the post. The edit button shows
						// only to its owner while its status is not 3. The title view's tag holds
						// the post for showPinluntiao, which runs after SPACE ms (100).
						if (huhuanid_main > 0&&mData.size()>0) {
							if(mData.get(0).userid==MySession.getInstance().myuserid&&mData.get(0).zhuangtai!=3){
								btn_xiugai.setVisibility(View.VISIBLE);
							}
							city_item_tv.setText("呼唤详细");
							city_item_tv.setTag(mData.get(0));
							mHandler_showpinluntiao.postDelayed(mshowpingluntiao, SPACE);
						}
						return;
					}
				} catch (JSONException e) {
					// A parse failure stops the pull indicators and leaves mData holding whatever
					// was parsed before it.
					stopListViewLoad();
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				try {
					JSONObject obj = new JSONObject(
							mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						Toast.makeText(mContext, "成功下架",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 4) {
				try {
					JSONObject obj = new JSONObject(
							mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						Toast.makeText(mContext, "成功删除",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 6) {
				// Cleared before parsing, so a reply that cannot be parsed also clears it.
				mIsZaning = false;
				try {
					JSONObject obj = new JSONObject(
							mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						// The message id comes from the "int" key of the message bundle. doZan
						// stores it in memory and in the database.
						Bundle bd = msg.getData();
						int msgid = bd.getInt("int");
						doZan(msgid);
						Toast.makeText(mContext, "已赞",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 7) {
				// The reply's data is the full like list of one post. huhuanidmain_caozuo, set by
				// postDianzan, names that post; when it is "0" the post is found from the first
				// entry's huhuanid instead.
				try {
					JSONObject obj = new JSONObject(
							mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONArray huhuandianzansb=obj.getJSONArray("data");
						int mainid=Integer.valueOf(huhuanidmain_caozuo);
						ItemData bb=getByMAINid(Integer.valueOf(huhuanidmain_caozuo));
						// A message that is no longer loaded has no row to update.
						if(bb!=null){
							bb.dianzanlist.clear();
						}else if(mainid!=0){
							return;
						}
						String dianzan="";
						for (int ccc = 0; ccc < huhuandianzansb.length(); ccc++) {
							
							JSONObject oo = huhuandianzansb.getJSONObject(ccc);
							// Only the first entry resolves the target post and clears its like
							// list; later entries are just appended.
							if(mainid==0){
								mainid=oo.getInt("huhuanid");
								 bb=getByMAINid(mainid);
								 if(bb==null){
									 return;
								 }
								 bb.dianzanlist.clear();
							}
							
							Itemdianzan  temp= new Itemdianzan();
							temp.huhuanid=oo.getInt("huhuanid");
							temp.id=oo.getInt("id");
							temp.leixin=0;
							temp.neirong=oo.getString("username");
							temp.userid=oo.getInt("userid");
							temp.username=oo.getString("username");
							temp.usertype=oo.getString("usertype");
							if(dianzan.equals("")){
								dianzan+=temp.username;
							}else{
								dianzan+=","+temp.username;
							}
							bb.dianzanlist.add(temp);
						}
						// Reached with a null item only when the id was 0 and the list was empty,
						// so there is no post to update.
						if(bb==null){
							return;
						}
						// The combined list is rebuilt in the same order as the first parse: the
						// name summary, then the kept comments from onlypinglunlist.
						bb.dianzanandpinglunlist.clear();
						if(!dianzan.equals("")){
							Itemdianzan  temp= new Itemdianzan();
							temp.huhuanid=0;
							temp.id=0;
							temp.leixin=0;
							temp.neirong=dianzan;
							temp.userid=0;
							temp.username="";
							temp.usertype="";
							bb.dianzanandpinglunlist.add(temp);
						}
						for (int dd = 0; dd< bb.onlypinglunlist.size(); dd++) {
							Itemdianzan temp=bb.onlypinglunlist.get(dd);
							bb.dianzanandpinglunlist.add(temp);
						}
						// The reply bar is closed and nulled before the adapter refresh, because
						// the refresh inflates every visible row again.
						if(popupWindow_pinglun!=null){
							popupWindow_pinglun.dismiss();
						}
						popupWindow_pinglun=null;
						mAdapter.notifyDataSetChanged();
						return;
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 8) {
				// The reply's data is the full comment list of one post, found through the first
				// comment's huhuanid. The post's existing like names rebuild the summary, then
				// both comment lists are cleared and refilled. An empty array changes no post but
				// still closes the bar and refreshes.
				try {
					JSONObject obj = new JSONObject(
							mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONArray huhuandianzansb=obj.getJSONArray("data");
						int mainid=0;
						ItemData bb=null;
						String dianzan="";
						for (int ccc = 0; ccc < huhuandianzansb.length(); ccc++) {
							JSONObject oo = huhuandianzansb.getJSONObject(ccc);
							// Setup runs once, on the first comment. A post that is not loaded
							// ends the loop before anything is changed.
							if(mainid==0){
								mainid=oo.getInt("huhuanid");
								 bb=getByMAINid(mainid);
								 // a message that is no longer loaded has no row to update
								 if(bb==null){
									 break;
								 }
								 if(bb.dianzanlist!=null){
										for (int dd = 0; dd < bb.dianzanlist.size(); dd++) {
											Itemdianzan temp=bb.dianzanlist.get(dd);
											if(dianzan.equals("")){
												dianzan+=temp.username;
											}else{
												dianzan+=","+temp.username;
											}
										}
									}
								bb.dianzanandpinglunlist.clear();
								bb.onlypinglunlist.clear();
								if(!dianzan.equals("")){
									Itemdianzan  temp= new Itemdianzan();
									temp.huhuanid=0;
									temp.id=0;
									temp.leixin=0;
									temp.neirong=dianzan;
									temp.userid=0;
									temp.username="";
									temp.usertype="";
									bb.dianzanandpinglunlist.add(temp);
								}
							}
							Itemdianzan  tempb= new Itemdianzan();
							tempb.huhuanid=oo.getInt("huhuanid");
							tempb.id=oo.getInt("id");
							tempb.leixin=1;
							tempb.neirong=oo.getString("comment");
							tempb.userid=oo.getInt("userid");
							tempb.username=oo.getString("username");
							tempb.usertype=oo.getString("usertype");
							tempb.touserid=oo.getInt("touserid");
							tempb.tousername=oo.getString("tousername");
							tempb.tousertype=oo.getString("tousertype");
							
							bb.dianzanandpinglunlist.add(tempb);
							bb.onlypinglunlist.add(tempb);
						}
						if(popupWindow_pinglun!=null){
							popupWindow_pinglun.dismiss();
						}
						popupWindow_pinglun=null;
						mAdapter.notifyDataSetChanged();
						// Passes the scroll offset recorded when the keyboard opened, after the
						// refresh has laid out the new comment block.
						ListviewScrooll.scrollByScrollposy(mListview, scrolledYold);
						return;
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Scales an image to a fixed width, 270 when taller than wide and 362 otherwise, keeping the
	 * aspect ratio. A 1000x1500 source has a ratio of 1.5 and comes out 270x405. The source is
	 * recycled only when a new bitmap was made.
	 */
	Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			int targetWidth;
			if (source.getHeight() > source.getWidth()) {
				targetWidth = 270;
			} else {
				targetWidth = 362;
			}
			double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
			int targetHeight = (int) (targetWidth * aspectRatio);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			if (result != source) {
				// 原图已不再使用，回收
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// The key is fixed because the output depends only on the source image's orientation
			// and size.
			return "transformation desiredWidth";
		}
	};
	/**
	 * Id string of the last like request, read back by the code 7 reply handler.
	 */
	private String huhuanidmain_caozuo;
	
	
	/**
	 * Linear search of mData by post id. It returns the first match, or null when the post is not
	 * loaded.
	 */
	public ItemData getByMAINid(int idbb){
		for (int i = 0; i < mData.size(); i++) {
			if(mData.get(i).id==idbb){
				return mData.get(i);
			}
		}
		return null;
	}
	/**
	 * Sends a like request for one post, with the post id in both huhuanid and huichuanid and the
	 * reply routed to code 7. The same request is sent whether the menu showed the like or the
	 * cancel label.
	 */
	public void postDianzan(String huhuanidmain) {
		huhuanidmain_caozuo=huhuanidmain;
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		// One timestamp serves as the request id and as the input to the signature, so both must
		// come from the same value.
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("huhuanid", huhuanidmain);
			data.put("huichuanid",  huhuanidmain);
			data.put("fromuserid", MySession.getInstance().myuserid);
			data.put("usertype", MyConfig.APPTYPE);
			
			
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/huhuanmessage/postdianzan", json, mHandle, 7);
	}
	/**
	 * Sends the reply text as a top-level comment (touserid 0) on the post held in the createTime
	 * tag, with the reply routed to code 8. An empty input shows a toast and sends nothing.
	 */
	public void postPinglun(ItemView iv) {
		if (editText_b.getText().toString().length() < 1) {
			Toast.makeText(mContext, "回复不能为空", Toast.LENGTH_SHORT).show();
		} else {
			ItemData aa = (ItemData) iv.createTime.getTag();
			int huhuanidmain = aa.id;
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String idd = MySession.getTimeStamp();
			try {
				json.put("id", idd);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(idd));
				data.put("usersn", MySession.getInstance().usersn);
				data.put("huhuanid", huhuanidmain);
				data.put("huichuanid", huhuanidmain);
				data.put("fromuserid", MySession.getInstance().myuserid);
				data.put("usertype", MyConfig.APPTYPE);
				data.put("touserid", 0);
				data.put("tousertype", MyConfig.APPTYPE);
				data.put("tousername", "");
				data.put("messagetext", editText_b.getText());
				data.put("username", MySession.getInstance().username);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPost.postData("/huhuanmessage/postcommenthuhuan", json, mHandle, 8);
		}
	}
	/**
	 * Colors the range from start up to end in place and returns the same object for chaining.
	 */
	public SpannableString getSpanS(int color,SpannableString ss,int start,int end){
		ss.setSpan(new ForegroundColorSpan(color),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	/**
	 * Styles one comment line at 13dp. Names are in blue-grey, and the two-character reply marker
	 * and the text after the first colon are dark. For "Ann" + marker + "Bob:hi" the spans are 0–3
	 * name, 3–5 marker, 5–8 target name and 8–11 text.
	 */
	public SpannableString getSpanSzhijiehuifu(String ss){
		SpannableString sp = new SpannableString(ss);
		int huifu=ss.indexOf("回复");
		// A marker at index 0 or absent takes the plain "name:text" branch. The comment adapter
		// always puts a colon into the text it passes here.
		if(huifu>0){
			int start=0;
			int end=huifu;
			int maohao=ss.indexOf(":");
			sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(13, true),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			  sp.setSpan(new ForegroundColorSpan(Color.argb(255, 23, 23, 23)),end,end+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new AbsoluteSizeSpan(13, true),end,end+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),end, end+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体为常规
				sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)),end+2,maohao, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new AbsoluteSizeSpan(13, true),end+2,maohao,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(Color.argb(255, 23, 23, 23)),maohao, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),maohao, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体为常规
			sp.setSpan(new AbsoluteSizeSpan(13, true),maohao,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),maohao, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体为常规
			}else{
				int start=0;
				int end=ss.indexOf(":");
				sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new AbsoluteSizeSpan(13, true),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				  sp.setSpan(new ForegroundColorSpan(Color.argb(255, 23, 23, 23)),end,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new AbsoluteSizeSpan(13, true),end,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),end, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体为常规
				
			}
		return sp;
	}
	/**
	 * Styles the whole like summary in blue-grey at 13dp.
	 */
	public SpannableString getSpanSDianzan(String ss){
		SpannableString sp = new SpannableString(ss);
			int start=0;
			int end=ss.length();
			sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(13, true),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
            // Back closes the like/comment menu if open, and the key is still passed to the
            // superclass afterwards.
            if (keyCode == KeyEvent.KEYCODE_BACK 
                          && popupWindow != null) { 
            	popupWindow.dismiss(); 
            	popupWindow = null; 
            } 
            return super.onKeyDown(keyCode, event); 
    } 
	/**
	 * Records a like locally by adding the id to mZanList and inserting a row with the id as text
	 * into the zan table.
	 */
	private void doZan(int msgid) {
		mZanList.add(Integer.valueOf(msgid));

		SQLiteDatabase db = new DatabaseHelper(mContext)
				.getReadableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("msgid", Integer.toString(msgid));
		db.insert("zan", null, cv);
	}

	/**
	 * True while a load-more page is awaited. The list handler then appends instead of replacing
	 * and clears the flag afterwards.
	 */
	boolean mbLoadMore = false;
	/**
	 * Set after an empty page. onLoadMore then re-requests the same page number instead of
	 * advancing.
	 */
	boolean mbNoMore = false;

	/**
	 * Page number sent with each fetch. It starts at 1 and returns to 1 on refresh and on any
	 * filter button.
	 */
	int mCurMePage = 1;

	/** 请求的数据类型 */
	String mDataType = "2";

	/** 当前展示类型 */
	int mCurType = 0;

	/**
	 * Like mCurType, it is reset by nothing but its declaration and resetMmhhPage.
	 */
	int mCurMyType = 0;

	/**
	 * Returns paging and the data type to their initial values without sending a request.
	 */
	public void resetMmhhPage() {
		mDataType = "2";
		mCurType = 0;
		mCurMePage = 1;
		mbNoMore = false;
		mbLoadMore = false;
	}

	/**
	 * Builds the views, the media player, the keyboard listener and the map, then reads the launch
	 * extras. Its final performClick switches to list mode and requests the first page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		parent_view = findViewById(R.layout.activity_huhuan_gengduo);
		// Views exist only after setContentView, so every findViewById that needs them comes after
		// this line.
		setContentView(R.layout.activity_huhuan_gengduo);
		activityRootView=(LinearLayout) findViewById(R.id.activityRootView);
		// r_top and mReturnBt are the same view. r_top's height serves as the header height in the
		// keyboard calculation.
		r_top=(RelativeLayout) findViewById(R.id.mmhh_return_bt);
		mReturnBt = (RelativeLayout) findViewById(R.id.mmhh_return_bt);
		city_item_tv= (TextView) findViewById(R.id.city_item_tv);
		btn_xiugai =(Button) this.findViewById(R.id.btn_xiugai);
		mReturnBt.setOnClickListener(onclick);
		btn_xiugai.setVisibility(View.GONE);
		btn_xiugai.setOnClickListener(onclick);
		
		// The tag starts at "1". The click handler treats any tag other than "0" as a request for
		// list mode, so the performClick at the end of onCreate opens the list with dataType "3".
		image_add=(ImageView) findViewById(R.id.imageView2);
		image_add.setTag("1");
		image_add.setImageResource(R.drawable.liebiao);
		bmapView = (MapView) findViewById(R.id.bmapView);
		bmapView.setVisibility(View.GONE);
		mBd2 = BitmapDescriptorFactory.fromResource(R.drawable.fxp);
		mMap = bmapView.getMap();
		mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); 
		mMap.setMyLocationEnabled(true);
		
		mAddBt = (RelativeLayout) findViewById(R.id.mmhh_add_bt);
		image_add.setOnClickListener(onclick);
		l_head=(LinearLayout)findViewById(R.id.l_head);
		l_head.setVisibility(View.GONE);
		
		try{
			
			mPlayer = new MediaPlayer();
		
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnPreparedListener(this);
			// On completion the playing row goes back to its static icon (frame 3) and shows its
			// duration text again.
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(holderPlaying!=null){
						holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
						holderPlaying.tv_chatcontent.setText(holderPlaying.timelong);
					}
				}
			});
		}catch(Exception e){
			Log.e("mediaPlayer", "error", e);
		}
		
		mListview = (XListView) findViewById(R.id.mmhh_lv);
		mListview.setXListViewListener(new XListViewListener());
		mListview.setPullLoadEnable(true);
		mAdapter = new MmhhListItemAdapter(mContext, mData);
		
		
		mListview.setAdapter(mAdapter);
		mListview.setOnScrollListener(newListn);	
		mListview.setFocusableInTouchMode(true);
		mListview.setFocusable(true); 
		// Passes the XListView as the target listener, so lifting a finger feeds its scroll-state
		// handling directly.
		mListview.setOnTouchListener(new FingerTracker(mListview));
		mListview.setFocusable(true);  
        mListview.setFocusableInTouchMode(true);   
        mListview.setItemsCanFocus(true);
        mListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
        	
		});
		
		// Detects the keyboard from the gap between the root view height and the visible window
		// frame, treating more than 100 px as open. Because global layout fires on every pass,
		// both branches act only when the gap changes.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			         @Override
			         public void onGlobalLayout() {

			             Rect r = new Rect();

			             activityRootView.getWindowVisibleDisplayFrame(r);
			             int heightheight=r.height();
			             int screenHeight = activityRootView.getRootView().getHeight();

			             int heightDifference = screenHeight - (r.bottom - r.top);
			             int top=r.top;
			             
			             if (heightDifference > 100) {//软键盘弹出
			            	    if(keyBoardHeight!=heightDifference){
			            	    	keyBoardHeight=heightDifference;
			
					            int rtp=r_top.getHeight();
					            int liaotian=0;
					            if(r_huifull!=null){
					            	 liaotian=r_huifull.getHeight();
					            }else{
					            	 liaotian=0;
					            }
					            
					            // 把点击的条目滚动到输入框之上
					            int visibleHeight=(screenHeight-heightDifference-rtp-liaotian);
					            // Example: screen 1920, gap 800, header 100 and reply bar 120
					            // leave 900 px visible. A tapped row bottom of 1500 then scrolls
					            // the list by 600.
					            int scrollto=TopJiaHeigt-visibleHeight;
					            // Saved before scrolling so the comment reply handler can pass it
					            // back once the comment posts.
					            scrolledYold=mListview.getScrollY();
					            mListview.scrollBy(0, scrollto);
			             }
			             }else{//关闭
			            	// When the keyboard closes, the reply bar goes with it.
			            	if(keyBoardHeight!=heightDifference){
				            	keyBoardHeight=heightDifference;
				            	if(popupWindow_pinglun!=null){
				            		popupWindow_pinglun.dismiss();
	             					popupWindow_pinglun = null;	
				            	}
				            	
			            	}	
			             }
			         }
			     });

		// 买家按钮
		mMaibt = (RelativeLayout) findViewById(R.id.mmhh_buy_bt);
		mMaitv = (TextView) findViewById(R.id.unorder_seller_name);
		mMaibt.setOnClickListener(onclick);

		// 我的发布按钮
		mMyPublishbt = (RelativeLayout) findViewById(R.id.mmhh_publish_bt);
		mMyPublishtv = (TextView) findViewById(R.id.textView4);
		mMyPublishbt.setOnClickListener(onclick);

		mQuyubt = (RelativeLayout) findViewById(R.id.mmhh_quyu_bt);
		mQuyutv = (TextView) findViewById(R.id.quyu_tv);
		mQuyubt.setOnClickListener(onclick);
		
		mCityId = MySession.getInstance().getCityInfo(mContext).id;

		setmapInithua();
		
		
		// A tap on a marker that carries extra info shows a button with the post's title above it;
		// tapping that window hides it. The own-position marker carries no bundle and shows
		// nothing, but the tap is still consumed by returning true.
		mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {


			@Override
            public boolean onMarkerClick(final Marker marker) {
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				Bundle bd = marker.getExtraInfo();
				if (bd != null) {
					int shopId = bd.getInt("id");
					String name = bd.getString("name");
					button.setText("\n" + name + "\n");
					button.setTextColor(Color.rgb(0, 0, 0));

					OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
						
						@Override
						public void onInfoWindowClick() {
							Bundle bd = new Bundle();
							int shopid = marker.getExtraInfo().getInt("id");
							if(shopid>0){
								mMap.hideInfoWindow();
								
							}else{
								CityInfo ci = MySession.getInstance().getMyCurCity();
								double jindu = ci.jindu;
								double weidu = ci.weidu;
								String name1 = ci.name;
								double jindu1 = marker.getExtraInfo().getDouble("jindu");
								double weidu1 = marker.getExtraInfo().getDouble("weidu");
								String name2 = marker.getExtraInfo().getString("name");

								mMap.hideInfoWindow();
							}
						}
					};
					LatLng ll = marker.getPosition();
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
					mMap.showInfoWindow(mInfoWindow);
				}
				return true;
			}
		});
		
		Intent it =getIntent();
		Bundle bd=it.getExtras();
		// getBoolean defaults to false, so without the flag the screen opens the general list.
		mougepinglun=bd.getBoolean("mougepinglun", false);
		// Single-post mode opens the list without pull refresh or load more, and hides the mode
		// toggle after using it once.
		if(mougepinglun){
			huhuanid_main=bd.getInt("huhuanid_main");
			image_add.performClick();
			image_add.setVisibility(View.GONE);
			mAddBt.setVisibility(View.VISIBLE);
			mListview.setPullLoadEnable(false);
			mListview.setPullRefreshEnable(false);
		}else{
			huhuanid_main=0;
			mAddBt.setVisibility(View.VISIBLE);
			image_add.setVisibility(View.VISIBLE);
			image_add.performClick();
		}
	}

	public void setRefreshState() {
		mListview.setRefreshingState();
	}

	private ArrayList<CategoryItemData> mCategoryListData = new ArrayList<CategoryItemData>();
	private MmhhCategoryItemAdapter mCategoryAdapter = null;
	boolean mIsShowMyPublish = false;
	int mQuyuId = -1;

	/**
	 * Sends a page request with the current data type and page number, plus the single-post id (0
	 * when there is none), and routes the reply to code 2. Each call creates and shows a new
	 * progress dialog, which the code 2 handler dismisses.
	 */
	public void postGetMyPublish() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("获取信息");
		mProgressDialog.setMessage("正在获取..");
		mProgressDialog.show();
		if(mListview!=null){
			mListview.setRefreshingState();
		}


		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("dataType", mDataType);
			data.put("pageNumber", mCurMePage);
			if(huhuanid_main>0){
				data.put("huhuanid_main", huhuanid_main);
			}else{
				data.put("huhuanid_main", 0);
			}
			
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/huhuanmessage/myotherList", json, mHandle, 2);
	}

	/**
	 * Sends an unshelve request for one message. The code 3 handler only shows a toast and leaves
	 * mData unchanged.
	 */
	void postDownMyPublish(int msgid) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", msgid);

			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/message/unShelve", json, mHandle, 3);
	}

	/**
	 * Sends a delete request for one message. The code 4 handler only shows a toast and leaves
	 * mData unchanged.
	 */
	void postDelMyPublish(int msgid) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", msgid);

			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/message/myDelete", json, mHandle, 4);
	}

	/** 停止加载时的动作 */
	private void stopListViewLoad() {
		// Ends both the pull-to-refresh and load-more indicators and stamps the refresh time
		// label.
		mListview.stopRefresh();
		mListview.stopLoadMore();
		mListview.setRefreshTime("刚刚");
	}

	/** 在地图上标出每条呼唤的位置 */
	private void showToMap() {
		// clear also removes the own-position marker that setmapInithua drew, so only post markers
		// remain after a redraw.
		mMap.clear();
		for (int i = 0; i < mData.size(); i++) {
			ItemData sd = mData.get(i);
			// Distance from the post to the current city's centre, using each post's jindu and
			// weidu.
			double juli = Distancecalcu.getDistance(sd.jindu, sd.weidu,
					MySession.getInstance().getMyCurCity().jindu,
					MySession.getInstance().getMyCurCity().weidu);
			// Rounded half up to whole metres. Under 1000 the text is in metres; otherwise it is
			// kilometres to one decimal, so 2480 becomes 2.48 and then 2.5.
			double ccjuli = new BigDecimal(juli).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
			String distance;
			if (ccjuli < 1000.0) {
				distance = "(相距约" + String.valueOf(ccjuli) + "米)";
			} else {
				BigDecimal dd = new BigDecimal(0.001 * ccjuli);
				double ccjulid = dd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				distance = "(相距约" + String.valueOf(ccjulid) + "公里)";
			}
			// LatLng takes latitude first, so weidu is used as latitude and jindu as longitude,
			// the same order as setmapInithua.
			LatLng point = new LatLng(sd.weidu, sd.jindu);
			OverlayOptions option = new MarkerOptions().position(point).draggable(false).icon(mBd2);
			// The bundle carries id, title and distance. The marker click handler reads the id and
			// the title.
			Marker mk = (Marker) mMap.addOverlay(option);
			Bundle bd = new Bundle();
			bd.putInt("id", sd.id);
			bd.putString("name", sd.zhuti);
			bd.putString("distance", distance);
			mk.setExtraInfo(bd);
		}
	}

	/** 地图初始化，定位到当前城市 */
	private void setmapInithua() {
		// Draws only the own-position marker, centres on the current city, animates to zoom 16,
		// then animates to the point again.
		mMap.clear();
		mBd = BitmapDescriptorFactory.fromResource(R.drawable.my_pos);
		LatLng point = new LatLng(MySession.getInstance().getMyCurCity().weidu,
				MySession.getInstance().getMyCurCity().jindu);
		OverlayOptions option = new MarkerOptions().position(point).draggable(false).icon(mBd);
		mMap.addOverlay(option);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mMap.setMapStatus(u);
		MapStatus ms = new MapStatus.Builder(mMap.getMapStatus()).zoom(16.0f).build();
		MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms);
		mMap.animateMapStatus(u1);
		mMap.animateMapStatus(u);
	}

	static class ZanData {
		int msgid;
		int count;
		TextView tv;
		ItemData itemdata;
	}

	/**
	 * One parsed post. Its image and voice arrays are null when the post has none, and three lists
	 * hold likes, comments, and the combined list that the row displays.
	 */
	static class ItemData {
		int id;
		String name;
		String zhuti;
		int imgCount;
		String[] mMiaoshuArray;
		String[] mImageArray;
		String[] mShengyinArray;
		String[] mShengyinArray_shichang;
		String gender;
		String type;
		String dizhi;
		int zhuangtai;
		String createTime;
		/**
		 * Raw likes. The code 8 handler rebuilds the name summary from these.
		 */
		ArrayList<Itemdianzan> dianzanlist;
		ArrayList<Itemdianzan> onlypinglunlist;
		
		ArrayList<Itemdianzan> dianzanandpinglunlist;
		int userid;//发布者的用户ID
		String imgurl;
		String content;
		String commentNum;
		int qiatan;
		String qiatanStr;
		int cmtNum;
		int zanNum;
		String zanStr;
		String mainusertyped;
		double jindu;
		double weidu;
		String serialstr;
		/**
		 * Measured height of the row's like/comment list, or 0 when it is empty, set in getView.
		 */
		int pinglunheight;//评论的高度
	}
	/**
	 * Either a like (leixin 0) or a comment (leixin 1). The to* fields exist only for comments,
	 * and a positive touserid makes the row render as a reply.
	 */
	static class Itemdianzan {
		int id;
		int huhuanid;
		int userid;
		String username;
		String usertype;
		String neirong;
		String shijian;
		int touserid;
		String tousername;
		String tousertype;
		int leixin;//0 点赞，1 评论
	}

	/**
	 * View references for one post row, kept as the row view's tag. createTime's tag holds the
	 * ItemData, which is how click handlers find the post.
	 */
	static class ItemView {
		ImageView headpic;
		TextView name;
		TextView t_dizhi;
		TextView mmhh_name_tvmingzi;
		TextView createTime;
		int position = 0;
		ImageView image_jiantou;
		ListView listpinglun;
		ImageView image_sanjiaoxin;
		ImageView[] imgs = new ImageView[9];
		ImageView imageView1_weiyi;
		LinearLayout imgBt;
		LinearLayout ll;
		LinearLayout lll_listview;
		LinearLayout lll_weiyi;
		RelativeLayout rmainrelate;
		
		TextView content;
		ImageView[] imgs_sy = new ImageView[3];
		TextView[] textsys=new TextView[3];
	}

	class ListscroolListener implements OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// On idle it walks the visible children and maps each child back to its ItemData
			// through the ItemView tag and its position.
			if (scrollState == SCROLL_STATE_IDLE) {
				int fv = mListview.getFirstVisiblePosition();
				int lv = mListview.getLastVisiblePosition();
				int count = lv - fv;
				for (int ii = 0; ii < count; ii++) {
					if (ii == 0&& fv == 0) {
						continue;
					}
					View viewm = mListview.getChildAt(ii);
					if (viewm.equals(null)) {
						return;
					}
					ItemView viewitem = (ItemView) viewm.getTag();
					if (viewitem.equals(null)) {
						return;
					}
					int post = viewitem.position;
					ItemData idata = mData.get(post);
					String[] mImageArray = idata.mImageArray;
				}
			}
		}
	}

	/** 分类项点击：清空数据并刷新列表 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Selecting a category empties mData, resets paging flags and installs a fresh adapter
			// over the same list before showing the refresh state.
			CategoryItemData data = (CategoryItemData) mCategoryListData
					.get(position);
			mbNoMore = false;
			mbLoadMore = false;
			mData.clear();
			mAdapter = new MmhhListItemAdapter(mContext, mData);
			mListview.setAdapter(mAdapter);
			setRefreshState();
		}
	}

	/**
	 * Category rows cache their TextView as the convertView tag. Alignment is reapplied on reused
	 * views too.
	 */
	class MmhhCategoryItemAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<CategoryItemData> mData;

		public MmhhCategoryItemAdapter(Context c,
				ArrayList<CategoryItemData> data) {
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
		public View getView(int position, View convertView, ViewGroup paretnt) {
			TextView tv = null;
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

	/** 展示的数据的适配器 */
	class MmhhListItemAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public MmhhListItemAdapter(Context context, ArrayList<ItemData> data) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			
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

		/**
		 * A cache hit shows the bitmap at once. A miss shows the placeholder and starts an async
		 * load that uses the shared mLruCache.
		 */
		private void loadBitmap(String urlStr, ImageView image) {
			AsyncImageLoader asyncLoader = new AsyncImageLoader(image,
					mLruCache, mContext);
			Bitmap bitmap = asyncLoader.getBitmapFromMemoryCache(urlStr);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.t123test);
				asyncLoader.execute(urlStr);
			}
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemData idata = mData.get(position);

			View view = mInflater.inflate(
					R.layout.mmhhhuhuan_list_item_pengyouquan, null);

			ItemView view2 = new ItemView();
			
			// 位置记录
			view2.position = position;
			
			// 头像图标
			view2.headpic = (ImageView) view.findViewById(R.id.mmhh_head_pic);
			view2.rmainrelate = (RelativeLayout) view.findViewById(R.id.rmainrelate);
			view2.imageView1_weiyi = (ImageView) view.findViewById(R.id.imageView1_weiyi);
			view2.lll_listview = (LinearLayout) view.findViewById(R.id.lll_listview);
			view2.listpinglun =(ListView) view.findViewById(R.id.listpinglun);
			view2.image_sanjiaoxin=(ImageView) view.findViewById(R.id.image_sanjiaoxin);
			// The avatar's tag is the post. A tap opens the profile screen with the publisher's
			// id, type, picture, name, address and gender.
			view2.headpic.setTag(idata);
			view2.headpic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!(v.getTag().equals(null))){
						
						ItemData idatab=(ItemData) v.getTag();
						if(idatab.equals(null)){
							Toast.makeText(mContext, "正在刷新",
									Toast.LENGTH_SHORT).show();
						}else{
							Intent it = new Intent(Activityhuhuangenduo.this,
									Gerenziliao.class);
							Bundle bd = new Bundle();
							bd.putInt("d_userid", idatab.userid);
							// A type ending in "USER" is passed as "U"/"USER"; every other value
							// is passed as "S"/"SELLER".
							if(idatab.mainusertyped.endsWith("USER")){
								bd.putString("d_leixin", "U");
								bd.putString("d_usertype","USER");
							}else{
								bd.putString("d_leixin", "S");
								bd.putString("d_usertype","SELLER");
							}
							bd.putString("d_headpic", idatab.imgurl);
							bd.putString("d_username", idatab.name);
							bd.putString("d_address", idatab.dizhi);
							bd.putString("d_sex", idatab.gender);
							
							bd.putString("usersn", MySession.getInstance().usersn);
							
							
							it.putExtras(bd);
							startActivity(it);
						}
					}
				}
			});

			// 主题
			view2.name = (TextView) view.findViewById(R.id.mmhh_name_tv);
			view2.content = (TextView) view.findViewById(R.id.mmhh_content_tv);

			// 发布时间
			view2.createTime = (TextView) view.findViewById(R.id.textView2);
			view2.mmhh_name_tvmingzi=(TextView)view.findViewById(R.id.mmhh_name_tvmingzi);
			
			view2.image_jiantou = (ImageView) view
					.findViewById(R.id.jian_tou);
			
			view2.imgs_sy[0] = (ImageView) view.findViewById(R.id.imageViewsy_1);
			view2.imgs_sy[1] = (ImageView) view.findViewById(R.id.imageViewsy_2);
			view2.imgs_sy[2] = (ImageView) view.findViewById(R.id.imageViewsy_3);
			
			view2.textsys[0] = (TextView) view.findViewById(R.id.tv_chatcontent_1);
			view2.textsys[1]= (TextView) view.findViewById(R.id.tv_chatcontent_2);
			view2.textsys[2]= (TextView) view.findViewById(R.id.tv_chatcontent_3);
			
			view2.image_jiantou.setTag(view2);
			view2.createTime.setTag(idata);
			// Opens the like/comment menu for this row. It first records the measurements the
			// keyboard listener needs, then sizes the menu from the arrow's screen x and labels
			// the like action by whether the current user already liked the post.
			view2.image_jiantou.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ItemView viewb = (ItemView) v.getTag();
					
					ItemData item=(ItemData)viewb.createTime.getTag();
					int ppstion=viewb.position;
					if ((ppstion+1)
							- mListview.getFirstVisiblePosition() >= 0) {
						View view1 = mListview.getChildAt(ppstion+1
								- mListview.getFirstVisiblePosition());
						// The measured child is found at position+1 minus the first visible
						// position. Its bottom edge is what the keyboard listener keeps above the
						// reply bar.
						TopJiaHeigt=view1.getTop()+view1.getHeight();
						getTopi=view1.getTop();
						getheighti=view1.getHeight();
						
					}
					LayoutInflater inflater = getLayoutInflater();
					View popupWindow_view = inflater.inflate(
							R.layout.activity_popupwindow_right, null, false);
					RelativeLayout r_dianzan=(RelativeLayout)popupWindow_view.findViewById(R.id.r_dianzan);
					RelativeLayout r_pinglun=(RelativeLayout)popupWindow_view.findViewById(R.id.r_pinglun);
					TextView t_xuxiana=(TextView)popupWindow_view.findViewById(R.id.t_xuxiana);
					int[] location = new int[2];  
					v.getLocationOnScreen(location);
					// Menu width is half and height is an eighth of the arrow's screen x, so an
					// arrow at x=800 gives a 400x100 menu.
					int h=location[0]/2;
					int y=location[0]/8;
					// A like counts as the user's own only when the user id, the user type
					// (APPTYPE) and leixin 0 all match.
					boolean haszan=false;
					for(int i=0;i<item.dianzanlist.size();i++){
						Itemdianzan like=item.dianzanlist.get(i);
						if(like.userid==MySession.getInstance().myuserid&&like.usertype.equals(MyConfig.APPTYPE)&&like.leixin==0){
							haszan=true;
							break;
						}
					}
					
					if(haszan){
						t_xuxiana.setText("取消");
					}else{
						t_xuxiana.setText("赞");
					}
					
					// The post id travels as the tag and reaches postDianzan as a string.
					r_dianzan.setTag(item.id);
					r_pinglun.setTag(viewb);
					r_dianzan.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							postDianzan(v.getTag().toString());
							popupWindow.dismiss();
							popupWindow=null;
						}
					});
					// Builds the bottom reply bar for this row's post, closes the menu, and shows
					// the bar. The keyboard is raised on a timer after the bar appears.
					r_pinglun.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ItemView viewc = (ItemView) v.getTag();
							ItemData idatab = (ItemData) viewc.createTime.getTag();
							int askie=mData.indexOf(idatab);
							int []location = new int[2];
							v.getLocationOnScreen(location);
							int posX = location[0];
							int posY = location[1]+idatab.pinglunheight;

							LayoutInflater inflater = getLayoutInflater();
							View popupWindow_view = inflater.inflate(
									R.layout.activity_popupwindow_huifu, null,
									false);
							TextView bxuxian=(TextView) popupWindow_view.findViewById(R.id.bxuxian);
							// Stored in the field so the keyboard listener can subtract its
							// height.
							r_huifull=(RelativeLayout) popupWindow_view.findViewById(R.id.lll);
							
							bxuxian.setBackgroundColor(Color.rgb(0, 200, 40));
							editText_b = (EditText) popupWindow_view
									.findViewById(R.id.editText_b);
							
							btn_send = (Button) popupWindow_view
									.findViewById(R.id.btn_send);
							btn_send.setOnClickListener(onclick);

							editText_b.setHint("回复" + idatab.name);

							// postPinglun reads the post from this ItemView's createTime tag.
							btn_send.setTag(viewc);
							editText_b.setTag(viewc);
							popupWindow_pinglun = new PopupWindow(popupWindow_view,
									 ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
							popupWindow_view.setFocusableInTouchMode(true);
							popupWindow_view.setOnKeyListener(new OnKeyListener(){

				                @Override
				                public boolean onKey(View v, int keyCode, KeyEvent event) {
				                    if( (keyCode == KeyEvent.KEYCODE_BACK)&&(popupWindow_pinglun!=null)){//表示返回键
				                    	popupWindow_pinglun.dismiss();
				 					popupWindow_pinglun = null;
				                    }
				                    return false;
				                }
							});
							// A touch that reaches the bar's root view closes it and returns
							// false.
							popupWindow_view.setOnTouchListener(new OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {
									if (popupWindow_pinglun != null
											&& popupWindow_pinglun.isShowing()) {
										popupWindow_pinglun.dismiss();
										popupWindow_pinglun = null;
									}
								
									return false;
								}
							});
							// The menu is dismissed before the bar is shown, so only one popup is
							// open at a time.
							popupWindow.dismiss();
							popupWindow=null;
							popupWindow_pinglun.setFocusable(true); 	
							popupWindow_pinglun.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
							// This second call replaces the mode set just before, so resize is the
							// mode in effect.
							popupWindow_pinglun.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							popupWindow_pinglun.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
							// Anchored at the bottom centre of the screen, where the keyboard will
							// push it up.
							popupWindow_pinglun.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							// 延时500ms弹出软键盘
					        	final Timer timer = new Timer();   
					        	timer.schedule(new TimerTask() {  
					        		public void run() {               
					        			InputMethodManager inputManager = (InputMethodManager)editText_b  
					        			.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					        			inputManager.showSoftInput(editText_b, 0);  
					        			timer.cancel();
					        		}   
					        	}, 500);  
						}
						
					});
					// Sized from the width and height computed from the arrow's x position.
					popupWindow=new PopupWindow(popupWindow_view,h,y,true);
					
					// 弹出位置
					popupWindow.showAtLocation(v, 0, location[0]-popupWindow.getWidth()-10, location[1]-15);
		    		    // Places the menu to the left of the arrow by its own width plus 10 px,
		    		    // and 15 px above the arrow's top. With an arrow at (800, 600) and a 400
		    		    // px menu it lands at (390, 585).
		    		    overridePendingTransition(R.anim.img_scale_in,R.anim.img_scale_out);

					// A touch reaching the menu's root view closes it and nulls the field.
					popupWindow_view.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (popupWindow != null
									&& popupWindow.isShowing()) {
								popupWindow.dismiss();
								popupWindow = null;
							}
				
							return false;
						}
					});
					popupWindow_view.setFocusableInTouchMode(true);
					popupWindow_view.setOnKeyListener(new OnKeyListener(){

		                @Override
		                public boolean onKey(View v, int keyCode, KeyEvent event) {
		                    if( (keyCode == KeyEvent.KEYCODE_BACK)&&(popupWindow!=null)){//表示返回键
		                    	popupWindow.dismiss();
								popupWindow = null;
		                    }
		                    return false;
		                }
					});
				}
			});

			// 九张展示图片
			view2.imgs[0] = (ImageView) view.findViewById(R.id.imageView1);
			view2.imgs[1] = (ImageView) view.findViewById(R.id.imageView2);
			view2.imgs[2] = (ImageView) view.findViewById(R.id.imageView3);
			view2.imgs[3] = (ImageView) view.findViewById(R.id.imageView4);
			view2.imgs[4] = (ImageView) view.findViewById(R.id.imageView5);
			view2.imgs[5] = (ImageView) view.findViewById(R.id.imageView6);
			view2.imgs[6] = (ImageView) view.findViewById(R.id.imageView7);
			view2.imgs[7] = (ImageView) view.findViewById(R.id.imageView8);
			view2.imgs[8] = (ImageView) view.findViewById(R.id.imageView9);
			view2.ll = (LinearLayout) view.findViewById(R.id.lll);
			view2.lll_weiyi= (LinearLayout) view.findViewById(R.id.ll1_weiyi);
			view2.lll_weiyi.setVisibility(View.GONE);
			view2.imageView1_weiyi.setVisibility(View.GONE);
			view2.t_dizhi=(TextView) view.findViewById(R.id.t_dizhi);
			view2.t_dizhi.setText(idata.dizhi);
			if(idata.mImageArray!=null){
				int imgcount=idata.mImageArray.length;
				for (int i = 0; i < imgcount; i++) {
					// 标签格式：条目位置a图片序号
					String tempabc=String.valueOf(position)+"a"+String.valueOf(i);
					view2.imgs[i].setTag(tempabc);
					view2.imgs[i].setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// The tag is split on "a", so "3a5" opens the image viewer on item 3's
							// images at index 5.
							String[] my=v.getTag().toString().split("a");
							int objectindex=Integer.valueOf(my[0]);
							int  objectselected= Integer.valueOf(my[1]);
							
							ItemData temp = mData.get(objectindex);
							Intent it = new Intent(Activityhuhuangenduo.this,
									TwoActivity.class);
							Bundle bd = new Bundle();
							bd.putStringArray("myiamgearry", temp.mImageArray);
							bd.putInt("suoyin", objectselected);
							it.putExtras(bd);
							startActivity(it);

							overridePendingTransition(R.anim.img_scale_in,
									R.anim.img_scale_out);
						}
					});
				}
			}
			// Image grid rows are kept by count. None removes all three rows, 1–3 keep the first,
			// 4–6 keep two, and 7 or more keep all three. Five images therefore remove only the
			// third row.
			if (idata.mImageArray == null) {
				view2.ll.removeView(view.findViewById(R.id.ll3));
				view2.ll.removeView(view.findViewById(R.id.ll2));
				view2.ll.removeView(view.findViewById(R.id.ll1));
			} else {
				
				if (idata.mImageArray.length < 4) {
					view2.ll.removeView(view.findViewById(R.id.ll3));
					view2.ll.removeView(view.findViewById(R.id.ll2));
				} else if (idata.mImageArray.length < 7) {
					view2.ll.removeView(view.findViewById(R.id.ll3));
					
				} 
			}

			// Voice rows are kept by count. None removes all three, one keeps the first, two keep
			// two, and three or more keep all three, of which only the first three clips are
			// wired. Each wired clip gets its own ViewHolder, stored as the tag of its icon, its
			// text and its row, so a tap on any of them finds the clip.
			if(idata.mShengyinArray==null){
				view2.ll.removeView(view.findViewById(R.id.llsy_3));
				view2.ll.removeView(view.findViewById(R.id.llsy_2));
				view2.ll.removeView(view.findViewById(R.id.llsy_1));
			}else if(idata.mShengyinArray.length==1){
				
				view2.ll.removeView(view.findViewById(R.id.llsy_3));
				view2.ll.removeView(view.findViewById(R.id.llsy_2));
			
			// Frames 0–2 are the playing animation and frame 3 the idle icon that completion
			// restores.
			ViewHolder holder1 = new ViewHolder();
			holder1.numberArray = new int[4];
			holder1.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
			holder1.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
			holder1.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
			holder1.numberArray[3] = R.drawable.shengyin_zhanshi;
			
			holder1.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent_1);
			holder1.image_shengyin= (ImageView) view.findViewById(R.id.imageViewsy_1);
			holder1.tv_chatcontent.setTag(holder1);
			holder1.image_shengyin.setTag(holder1);
			holder1.tv_chatcontent.setOnClickListener(shengyinonclick);
			holder1.image_shengyin.setOnClickListener(shengyinonclick);
			// The duration text is formatted from the stored duration string parsed as an integer;
			// a null duration was stored earlier as "0".
			String timelong=Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[0]), 2);
			holder1.timelong=timelong;
			holder1.indexsy=position;
			holder1.urltporsy=idata.mShengyinArray[0];
			holder1.tv_chatcontent.setText(timelong);
			view2.ll.findViewById(R.id.llsy_1).setOnClickListener(shengyinonclick);
			view2.ll.findViewById(R.id.llsy_1).setTag(holder1);
			}else if(idata.mShengyinArray.length==2){
				view2.ll.removeView(view.findViewById(R.id.llsy_3));
				ViewHolder holder1 = new ViewHolder();
				holder1.numberArray = new int[4];
				holder1.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder1.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder1.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder1.numberArray[3] = R.drawable.shengyin_zhanshi;
				
				holder1.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent_1);
				holder1.image_shengyin= (ImageView) view.findViewById(R.id.imageViewsy_1);
				holder1.tv_chatcontent.setTag(holder1);
				holder1.image_shengyin.setTag(holder1);
				holder1.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder1.image_shengyin.setOnClickListener(shengyinonclick);
				String timelong=Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[0]), 2);
				holder1.timelong=timelong;
				holder1.tv_chatcontent.setText(timelong);
				holder1.indexsy=position;
				holder1.urltporsy=idata.mShengyinArray[0];
				view2.ll.findViewById(R.id.llsy_1).setOnClickListener(shengyinonclick);
				view2.ll.findViewById(R.id.llsy_1).setTag(holder1);
				
				ViewHolder holder2 = new ViewHolder();
				holder2.numberArray = new int[4];
				holder2.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder2.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder2.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder2.numberArray[3] = R.drawable.shengyin_zhanshi;
				holder2.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent_2);
				holder2.image_shengyin= (ImageView) view.findViewById(R.id.imageViewsy_2);
				holder2.tv_chatcontent.setTag(holder2);
				holder2.image_shengyin.setTag(holder2);
				holder2.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder2.image_shengyin.setOnClickListener(shengyinonclick);
				timelong=Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[1]), 2);
				holder2.timelong=timelong;
				holder2.tv_chatcontent.setText(timelong);
				holder2.indexsy=position;
				holder2.urltporsy=idata.mShengyinArray[1];
				view2.ll.findViewById(R.id.llsy_2).setOnClickListener(shengyinonclick);
				view2.ll.findViewById(R.id.llsy_2).setTag(holder2);
			}else{
				ViewHolder holder1 = new ViewHolder();
				holder1.numberArray = new int[4];
				holder1.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder1.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder1.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder1.numberArray[3] = R.drawable.shengyin_zhanshi;
				holder1.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent_1);
				holder1.image_shengyin= (ImageView) view.findViewById(R.id.imageViewsy_1);
				holder1.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder1.image_shengyin.setOnClickListener(shengyinonclick);
				String timelong=Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[0]), 2);
				holder1.timelong=timelong;
				holder1.tv_chatcontent.setText(timelong);
				holder1.tv_chatcontent.setTag(holder1);
				holder1.image_shengyin.setTag(holder1);
				holder1.indexsy=position;
				holder1.urltporsy=idata.mShengyinArray[0];
				view2.ll.findViewById(R.id.llsy_1).setOnClickListener(shengyinonclick);
				view2.ll.findViewById(R.id.llsy_1).setTag(holder1);
				
				ViewHolder holder2 = new ViewHolder();
				holder2.numberArray = new int[4];
				holder2.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder2.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder2.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder2.numberArray[3] = R.drawable.shengyin_zhanshi;
				holder2.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent_2);
				holder2.image_shengyin= (ImageView) view.findViewById(R.id.imageViewsy_2);
				holder2.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder2.image_shengyin.setOnClickListener(shengyinonclick);
				timelong=Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[1]), 2);
				holder2.timelong=timelong;
				holder2.tv_chatcontent.setText(timelong);
				holder2.tv_chatcontent.setTag(holder2);
				holder2.image_shengyin.setTag(holder2);
				holder2.indexsy=position;
				holder2.urltporsy=idata.mShengyinArray[1];
				view2.ll.findViewById(R.id.llsy_2).setOnClickListener(shengyinonclick);
				view2.ll.findViewById(R.id.llsy_2).setTag(holder2);
				
				
				ViewHolder holder3 = new ViewHolder();
				holder3.numberArray = new int[4];
				holder3.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder3.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder3.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder3.numberArray[3] = R.drawable.shengyin_zhanshi;
				holder3.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent_3);
				holder3.image_shengyin= (ImageView) view.findViewById(R.id.imageViewsy_3);
				holder3.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder3.image_shengyin.setOnClickListener(shengyinonclick);
				timelong=Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[2]), 2);
				holder3.timelong=timelong;
				holder3.tv_chatcontent.setText(timelong);
				holder3.tv_chatcontent.setTag(holder3);
				holder3.image_shengyin.setTag(holder3);
				holder3.indexsy=position;
				holder3.urltporsy=idata.mShengyinArray[2];
				view2.ll.findViewById(R.id.llsy_3).setOnClickListener(shengyinonclick);
				view2.ll.findViewById(R.id.llsy_3).setTag(holder3);
			}
			view2.name.setText(idata.zhuti);
			view2.mmhh_name_tvmingzi.setText(idata.name);
			view2.content.setText(idata.content);
			// An empty text body hides the view so the row has no blank line.
			if(idata.content.length()<1){
				view2.content.setVisibility(View.GONE);
			}else{
				view2.content.setVisibility(View.VISIBLE);
			}
			
			// The stored time text gets ":01" appended before it is turned into a relative time.
			view2.createTime.setText(Distancecalcu.getDateBetween(idata.createTime+":01"));

			// Picasso loads the avatar only for a non-empty URL that is not the literal text
			// "null"; otherwise the placeholder is shown.
			if (!(idata.imgurl==null) && !idata.imgurl.isEmpty()&&!idata.imgurl.equals("null")&&idata.imgurl.length()>=1) {
				Picasso.with(mContext).load(idata.imgurl).into(view2.headpic);
			} else {
				view2.headpic.setImageResource(R.drawable.t123test);
			}

			// Used image slots are shown with a placeholder until loaded. The rest are INVISIBLE,
			// so they keep their space in the grid rows that remain.
			if (!(idata.mImageArray == null)) {
				int len = idata.mImageArray.length;

				for (int i = 0; i < len; i++) {
					view2.imgs[i].setVisibility(View.VISIBLE);
					view2.imgs[i].setImageResource(R.drawable.t123test);
					loadBitmap(idata.mImageArray[i], view2.imgs[i]);
				}
				for (int i = len; i < 9; i++) {
					view2.imgs[i].setVisibility(View.INVISIBLE);
				}
				// 只有一张图片时用单独的大图显示
				if(len==1){
					// A lone image with a URL longer than one character replaces the grid with a
					// single larger view. Its tag holds the whole array so the tap opens the
					// viewer at index 0.
					String huankai=idata.mImageArray[0];
					if(huankai!=null&&huankai.length()>1){
						view2.ll.removeView(view.findViewById(R.id.ll3));
						view2.ll.removeView(view.findViewById(R.id.ll2));
						view2.ll.removeView(view.findViewById(R.id.ll1));
						view2.lll_weiyi.setVisibility(View.VISIBLE);
						view2.imageView1_weiyi.setVisibility(View.VISIBLE);
						view2.imageView1_weiyi.setTag(idata.mImageArray);
						
						view2.imageView1_weiyi.setImageResource(R.drawable.t123test);
						loadBitmap(idata.mImageArray[0], view2.imageView1_weiyi);
						view2.imageView1_weiyi.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String[] mImageArray=(String[])v.getTag();
								Intent it = new Intent(Activityhuhuangenduo.this,
										TwoActivity.class);
								Bundle bd = new Bundle();
								bd.putStringArray("myiamgearry", mImageArray);
								bd.putInt("suoyin", 0);
								it.putExtras(bd);
								startActivity(it);

								overridePendingTransition(R.anim.img_scale_in,
										R.anim.img_scale_out);
							}
						});
					}
				}

			}
			
			// Posts without likes or comments lose the inner list and its pointer image, and
			// report height 0. Otherwise a nested adapter is set and the list's measured height is
			// stored for reply positioning.
			if(idata.dianzanandpinglunlist.size()<1){
				view2.lll_listview.removeView(view.findViewById(R.id.listpinglun));
				view2.rmainrelate.removeView(view.findViewById(R.id.image_sanjiaoxin));
				idata.pinglunheight=0;
			}else{
				PinlunListItemAdapter pAdapter = new PinlunListItemAdapter(mContext, idata.dianzanandpinglunlist);
				view2.listpinglun.setAdapter(pAdapter);
				
				int popheight=Distancecalcu.setListViewHeightBasedOnChildren(view2.listpinglun);
				idata.pinglunheight=popheight;
			}
			
			view.setTag(view2);
			return view;
		}
	}

	/**
	 * Renders the combined list. The leixin 0 entry shows the like summary. Comments drop the
	 * avatar and show "user:text", or user, reply marker, target name, colon and text when
	 * touserid is positive.
	 */
	class PinlunListItemAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<Itemdianzan> mData_pinglun;

		public PinlunListItemAdapter(Context context, ArrayList<Itemdianzan> data) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mData_pinglun=data;
		}
		@Override
		public int getCount() {
			return mData_pinglun.size();
		}
		@Override
		public Object getItem(int position) {
			return mData_pinglun.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Itemdianzan idata=mData_pinglun.get(position);
			View view = mInflater.inflate(
					R.layout.mmhhhuhuan_list_item_pinglun, null);
			ImageView view1 = (ImageView) view.findViewById(R.id.mmhh_head_pic);
			RelativeLayout relll=(RelativeLayout) view.findViewById(R.id.relll2);
			TextView view2 = (TextView) view.findViewById(R.id.t_xuxianzuihou);
			boolean hasleixin=false;
			TextView mmhh_name_tvmingzi=(TextView) view.findViewById(R.id.mmhh_name_tvmingzi);
			if(idata.leixin==0){
				hasleixin=true;
				String leixinzan=idata.neirong;
				mmhh_name_tvmingzi.setText(getSpanSDianzan(leixinzan));
			}else{
				hasleixin=false;
				relll.removeView(view.findViewById(R.id.mmhh_head_pic));
				if(idata.touserid>0){
					
					String neirong=idata.username+"回复"+idata.tousername+":"+idata.neirong;
					mmhh_name_tvmingzi.setText(getSpanSzhijiehuifu(neirong));
					
				}else{
					String  neirong=idata.username+":"+idata.neirong;
					mmhh_name_tvmingzi.setText(getSpanSzhijiehuifu(neirong));
				}
			}
			
			// With one entry the first separator is removed. Otherwise comment rows remove it, and
			// every row except the first and last removes the final separator. With three rows,
			// only row 1 loses it.
			if(mData_pinglun.size()==1){
				relll.removeView(view.findViewById(R.id.t_xuxian));
			}else{
				if(hasleixin==false){
					relll.removeView(view.findViewById(R.id.t_xuxian));
				}
				
				if(position!=mData_pinglun.size()-1&&position!=0){
					relll.removeView(view.findViewById(R.id.t_xuxianzuihou));
				}
			}
			
			return view;
		}
		
		
	}

	/** 展示适配器里的内部类 */
	private final class ViewHolder {
		ImageView iv_userhead;
		ImageView image_shengyin;
		TextView tv_chatcontent;
		TextView tv_username;
		TextView tv_sendtime;
		ImageView imageView_delete;
		String timelong="";
		String urltporsy="";
		int indexsy=0;
		 int[] numberArray = new int[4];
	}

	/** 头部筛选类 */
	class CategoryItemData {
		int Id;
		String dataType;
		String name;
	}

	/** 区域数据类 */
	static class QuyuData {
		int id;
		String name;
	}

	/**
	 * A refresh returns to page 1 in replace mode.
	 */
	class XListViewListener implements IXListViewListener {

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
			// After an empty page the counter is not advanced, so load more asks for the same page
			// again.
			if (!mbNoMore) {
				mCurMePage++;
			}

			postGetMyPublish();
		}
	}

	/**
	 * Points holderPlaying at the tapped clip, resets the shared player and prepares the URL
	 * asynchronously; onPrepared then starts playback. URLs shorter than 10 characters are ignored
	 * and clear holderPlaying. Setup exceptions are printed and leave the first animation frame
	 * showing.
	 */
	class MyshengyinOnclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			ViewHolder temp=(ViewHolder) v.getTag();
			
			if(temp.indexsy>=0){
				holderPlaying=temp;
				String url=holderPlaying.urltporsy;
				if(url.length()<10){
					holderPlaying=null;
					return;
				}
				try {
					
					holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
					holderPlaying.tv_chatcontent.setVisibility(View.VISIBLE);
					
					// reset returns the player to idle so a new data source can be set even while
					// another clip is playing.
					mPlayer.reset();
					
					mPlayer.setDataSource(url); 
					mPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Rejects numbers of 7 characters or fewer with a toast. Otherwise it starts an ACTION_CALL
	 * intent on a tel: URI, which dials directly and needs the CALL_PHONE permission.
	 */
	private void calltelephoe(String d_dianhua) {
		String number = d_dianhua;

		if (number == "null" || number.length() <= 7) {
			Toast.makeText(getApplicationContext(), "电话信息不全", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Intent myInt = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + number));
		startActivity(myInt);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered at the first resume only: it stays while the screens opened from here,
		// which send to it, are on top, and goes at destroy.
		if (mReceiverRegistered) {
			return;
		}
		mReceiverRegistered = true;

		// 增加过滤条件
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LIAOTIAN_TIAOZHUAN_A1);
		intentFilter.addAction(LIAOTIAN_BOHAOMA);
		intentFilter.addAction(LIAOTIAN_TIAOZHUAN_AGRXIANGCHE);
		// It takes only broadcasts from within the app: Android 13 and above accept the export
		// flag, and below it the app's own signature permission is asked of senders.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".permission.LIAOTIAN", null);
		}

	}
	/**
	 * Set once in onResume. onDestroy unregisters the receiver only when this is true.
	 */
	private boolean mReceiverRegistered;
	/**
	 * Opens the reply bar for the single post shown in single-post mode. The post is read from the
	 * title view's tag set by the code 2 handler, and the bar is anchored to that view. Unlike the
	 * list path, it starts no keyboard timer.
	 */
	public void showPinluntiao(){
		ItemData idatab = (ItemData) city_item_tv.getTag();

		LayoutInflater inflater = getLayoutInflater();
		View popupWindow_view = inflater.inflate(
				R.layout.activity_popupwindow_huifu, null,
				false);
		TextView bxuxian=(TextView) popupWindow_view.findViewById(R.id.bxuxian);
		RelativeLayout layout=(RelativeLayout)popupWindow_view.findViewById(R.id.r_pinglun);
		
		bxuxian.setBackgroundColor(Color.rgb(0, 200, 40));
		editText_b = (EditText) popupWindow_view
				.findViewById(R.id.editText_b);
		

		btn_send = (Button) popupWindow_view
				.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(onclick);
		editText_b.setHint("回复" + idatab.name);

		// The send handler reads the post from the tag of an ItemView's createTime; city_item_tv's tag is that post.
		ItemView single = new ItemView();
		single.createTime = city_item_tv;
		btn_send.setTag(single);
		// The send path reads only btn_send's tag. This tag holds the post itself, not an
		// ItemView.
		editText_b.setTag(idatab);
		popupWindow_pinglun = new PopupWindow(popupWindow_view,
								 ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		popupWindow_view.setFocusableInTouchMode(true);
		popupWindow_view.setOnKeyListener(new OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( (keyCode == KeyEvent.KEYCODE_BACK)&&(popupWindow_pinglun!=null)){//表示返回键
                	popupWindow_pinglun.dismiss();
 					popupWindow_pinglun = null;
                }
                return false;
            }
			});
		
		
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow_pinglun != null
						&& popupWindow_pinglun.isShowing()) {
					popupWindow_pinglun.dismiss();
					popupWindow_pinglun = null;
				}
		
				return false;
			}
		});
		// Any open menu is closed first so only one popup shows.
		if(popupWindow!=null){
			popupWindow.dismiss();
			popupWindow=null;
		}
		
		popupWindow_pinglun.setFocusable(true); 	
		popupWindow_pinglun.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow_pinglun.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Shown at the bottom centre, with the resize input mode set just before.
		popupWindow_pinglun.showAtLocation(city_item_tv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	 private void OpenInput(Context context,View view)  
	 {  
	        InputMethodManager im = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	        im.showSoftInput(view, 0);  
	    }
	 /**
	  * Hides the keyboard for the window that holds the given view.
	  */
	 private void hideInput(Context context,View view) {  
		  InputMethodManager inputMethodManager =  
		          (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		  inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);  
		}  
	/** 播放时轮换语音图标 */
	private void updateMicStatusBOfang() {
		// Each 100 ms tick while playing advances the counter: 1 shows frame 0, 2 shows frame 1,
		// and 3 shows frame 2 and resets to 0. Each frame therefore lasts one tick. Once playback
		// stops the idle icon returns and no further tick is posted.
		if (mPlayer!= null) {
			if(mPlayer.isPlaying()){
				bofangcnt++;
				if (bofangcnt == 0 || bofangcnt == 1) {
					holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
				} else if (bofangcnt == 2) {
					holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[1]);
				} else {
					holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[2]);
					bofangcnt = 0;
				}
				// Reposting itself keeps the animation going only while isPlaying stays true.
				mHandler_bofang.postDelayed(mUpdateMicStatusTimerBofang, SPACE);
			}else{
				holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
			}
			
		}else{
			holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
		}
		
	}
	/**
	 * Runnable for the self-scheduling animation, removed in onDestroy.
	 */
	private Runnable mUpdateMicStatusTimerBofang = new Runnable() {
		public void run() {
			updateMicStatusBOfang();
		}
	};
	/**
	 * Delay in milliseconds, shared by the voice animation ticks and the delayed reply bar.
	 */
	private int SPACE = 100;
	private final Handler mHandler_bofang= new Handler();
	private final Handler mHandler_showpinluntiao= new Handler();
	private MyshengyinOnclick shengyinonclick = new MyshengyinOnclick();
	/**
	 * Posted once by the code 2 handler in single-post mode.
	 */
	private Runnable mshowpingluntiao = new Runnable() {
		public void run() {
			showPinluntiao();
		}
	};
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
	} 	
	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	/**
	 * Stops the pending animation tick, releases the player and unregisters the receiver if it was
	 * registered.
	 */
	@Override
	protected void onDestroy() {
		mHandler_bofang.removeCallbacks(mUpdateMicStatusTimerBofang);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mReceiverRegistered) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Starts only the activity's own player, resetting the frame counter before the first
	 * animation tick.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		   if (mp.equals(mPlayer))   
		    {   
			   bofangcnt=0;   
		        mp.start();  
		        updateMicStatusBOfang();
		    }   
	}

	/**
	 * Dispatches clicks by view id for send, edit, back, mode toggle and the three filter buttons.
	 */
	class MyOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.btn_send) {
				
				ItemView iv = (ItemView) v.getTag();
				postPinglun(iv);
			}else if(id == R.id.btn_xiugai){
				Intent bd=new Intent("LIAOTIAN_XIUGAI1");
				
				bd.putExtra("huhuanid", mData.get(0).id);
				Toast.makeText(mContext, "宽："+mData.get(0).id+" 高："
						, Toast.LENGTH_SHORT).show();
				bd.putExtra("usersn", MySession.getInstance().usersn);
				finish();
				
				sendBroadcast(bd);
			}else if (id == R.id.mmhh_return_bt) {
				finish();
			} else if (id ==R.id.imageView2) {
				// 在地图模式和列表模式之间切换
				if (image_add.getTag().toString().equals("0")) {
					// Map mode: the "more" button is disabled and its label cleared, the toggle
					// shrinks to 60 px, and the buy button's click requests the map data type.
					xianshimoshi=1;
					image_add.setTag("1");
					
					image_add.setImageResource(R.drawable.liebiao);
					mListview.setVisibility(View.GONE);
					bmapView.setVisibility(View.VISIBLE);
					mMyPublishbt.setClickable(false);
					mMyPublishtv.setText("");
					// xianshimoshi is already 1 here, so this click makes the buy branch send "4".
					mMaibt.performClick();
					ViewGroup.LayoutParams lp= image_add.getLayoutParams();
					lp.width=60;
					lp.height=60;
					image_add.setLayoutParams(lp);
				} else {
					xianshimoshi=0;
					image_add.setTag("0");
					image_add.setImageResource(R.drawable.huhuanditu_ico);
					bmapView.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					mMyPublishbt.setClickable(true);
					mMyPublishtv.setText("更多");
					mMaibt.sendAccessibilityEvent(1);
					// List mode requests dataType "3" through the publish button. This is the path
					// the launch click in onCreate takes.
					mMyPublishbt.performClick();
					ViewGroup.LayoutParams lp= image_add.getLayoutParams();
					lp.width=100;
					lp.height=100;
					image_add.setLayoutParams(lp);
				}
				

			} else if (id == R.id.mmhh_buy_bt) {
				// The type depends on the mode, "1" for the list and "4" for the map. The page
				// restarts at 1 and only this button keeps the highlight background.
				if(xianshimoshi==0){
					mDataType = "1";
				}else{
					mDataType = "4";
				}	

				mCurMePage = 1;

				mMaibt.setBackgroundResource(R.drawable.huikuangkuang);
				mQuyubt.setBackgroundResource(0);
				mMyPublishbt.setBackgroundResource(0);

				postGetMyPublish();
			} else if (id == R.id.mmhh_quyu_bt) {
				if(xianshimoshi==0){
					mDataType = "2";
				}else{
					mDataType = "5";
				}	

				mCurMePage = 1;
				mQuyubt.setBackgroundResource(R.drawable.huikuangkuang);
				mMaibt.setBackgroundResource(0);
				mMyPublishbt.setBackgroundResource(0);
				
				postGetMyPublish();
			} else if(id == R.id.mmhh_publish_bt){
				mDataType = "3";

				mCurMePage = 1;
				mMyPublishbt.setBackgroundResource(R.drawable.huikuangkuang);
				mMaibt.setBackgroundResource(0);
				mQuyubt.setBackgroundResource(0);
				postGetMyPublish();
			}
		}
	}
}
