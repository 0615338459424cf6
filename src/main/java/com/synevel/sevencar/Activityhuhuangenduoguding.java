/*
 * Shows one chosen user's posted messages as a day-grouped timeline, can instead draw them as map
 * markers, and lets the viewer play attached voice clips, open images, like and comment. onCreate
 * reads the target user from the launching intent and calls beginClick, which sends a paged list
 * request; the handler's branch 2 parses each reply into ItemData rows in mData, and
 * MmhhListItemAdapter draws those rows below one header row. mData, hasshowedDate, mCurMePage and
 * mbNoMore are shared by the scroll listener, the request builders and the handler. Like and
 * comment replies rebuild the combined like-and-comment list of the matching row. A receiver
 * registered at the first resume forwards two broadcasts onward and closes the screen, or places a
 * phone call.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the MediaPlayer callbacks itself, but onCreate installs its own anonymous completion
 * listener, so the player calls that listener and not this class's empty onCompletion.
 */
public class Activityhuhuangenduoguding extends Activity  implements MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
	/**
	 * Action names the broadcast receiver filters on; each constant's value is the same text as
	 * its name.
	 */
	static private final String LIAOTIAN_TIAOZHUAN_A1="LIAOTIAN_TIAOZHUAN_A1";
	static private final String LIAOTIAN_XIUGAI1="LIAOTIAN_XIUGAI1";
	static private final String LIAOTIAN_BOHAOMA="LIAOTIAN_BOHAOMA";
	
	 /**
	  * Holder of the voice clip loaded into mPlayer. MyshengyinOnclick sets it, and the frame
	  * animation and completion listener read it, so it must be non-null whenever the player is
	  * running.
	  */
	 private  ViewHolder holderPlaying = null;
	private MapView bmapView;
	private BaiduMap mMap;
	/**
	 * Icon for the user's own position marker, created in setmapInithua.
	 */
	BitmapDescriptor mBd;
	/**
	 * Icon shared by every message marker that showToMap draws.
	 */
	BitmapDescriptor mBd2;
	/**
	 * Bubble shown above a tapped marker; it is rebuilt on every tap.
	 */
	private InfoWindow mInfoWindow; 

	private MyOnclick onclick = new MyOnclick();
    private ItemClickListener onitemclick = new ItemClickListener();
    private PopupWindow popupWindow = null;
    public Button btn_send;
    public EditText editText_b;
    public View parent_view;
    private Context mContext;
    private RelativeLayout mReturnBt;
    private LinearLayout l_head;
    private RelativeLayout mAddBt;
    /**
     * Read from the session's city info during onCreate.
     */
    int mCityId;
    private ImageView image_add;
    private TextView  city_item_tvb;
    public ListView mListview;
    public MmhhListItemAdapter mAdapter;
    public ItemData choosetodelete=null;
    /**
     * Chooses how branch 2 shows a finished page: 0 refreshes the list, any other value redraws
     * the map markers instead.
     */
    private int xianshimoshi=0;
    
    /**
     * Loaded message rows in server order. List position p shows mData[p-1], because position 0 is
     * the user header.
     */
    public  ArrayList<ItemData> mData = new  ArrayList<ItemData>();
    private MyHttpPost mPost = new MyHttpPost();
    private int buyOrSell = 0;
    boolean mbBuy = false;
    boolean mbMyPublish=false;
    private boolean mbQuyu = false;
    ProgressDialog mProgressDialog = null;
    private MediaPlayer mPlayer=null;
    /**
     * Animation tick counter for the playing icon. onPrepared resets it and updateMicStatusBOfang
     * advances it.
     */
    private int bofangcnt=0;
    private TextView mmhh_name_tvmingzi;
    private ArrayList<CategoryItemData> mCategoryListData = new ArrayList<CategoryItemData>();
  	private MmhhCategoryItemAdapter mCategoryAdapter = null;
  	/**
  	 * Day keys that already have a visible header. It is cleared whenever the list restarts at
  	 * page 1, so each day's first row shows the date again.
  	 */
  	private ArrayList<String> hasshowedDate = new ArrayList<String>();
  	 
  	boolean mIsShowMyPublish = false;
	private TextView mMyPublishtv;
	
	 int mQuyuId = -1;
	 /**
	  * Data type sent with the list request; beginClick sets it to "3" before the first request.
	  */
	 String mDataType = "2";
	 int mCurType = 0;
	 int mCurMyType = 0;
	 /**
	  * Page number sent to the server, starting at 1. Scrolling to the end increments it before a
	  * request.
	  */
	 int mCurMePage = 1;
	 /**
	  * Set when a page returns fewer than 10 entries; the idle-scroll listener then stops
	  * requesting pages.
	  */
	 boolean mbNoMore = false;
	 boolean mbLoadMore = false;
	 private String d_username;
	 private String d_headpic;
	 private int d_userid;
	 private String d_usertype;
	
	 /**
	  * Message ids the user has already liked. initZanList fills it from the local "zan" table and
	  * doZan appends to it.
	  */
	 private ArrayList<Integer> mZanList = new ArrayList<Integer>();
	 /**
	  * True while a like request is pending. postZan ignores calls until branch 6 clears the flag.
	  */
	 private boolean mIsZaning = false;
    /**
     * Dispatches server replies by msg.what: 2 is a page of messages, 3 and 4 show toasts after a
     * take-down or delete, 6 is a like of a message, 7 is the refreshed likers of one message and
     * 8 is its refreshed comments. Each branch parses mPost.getResponse(), so it reads the reply
     * mPost stored last. It acts only when the code field equals "200000".
     */
    Handler mHandle = new Handler() {
		@SuppressWarnings("deprecation")
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				// The progress dialog is dismissed before parsing, so it closes even when the
				// reply fails to parse.
				mProgressDialog.dismiss();				
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {						
						JSONObject objdata = obj.getJSONObject("data");
						JSONArray array =  objdata.getJSONArray("messages");
						// A short page marks the end of the data. For example, a reply with 7
						// entries sets mbNoMore, and later idle scrolls at the bottom send no
						// request.
						if(array.length()<10)
						{
							mbNoMore = true;
						}
						
						 for(int i=0;i<array.length();i++)
						 {
							 JSONObject o = array.getJSONObject(i);
						 
							 ItemData dd = new ItemData();
							 // Keeps the entry's full JSON text with the row.
							 dd.serialstr = o.toString();
							 dd.id = o.getInt("id");
							 dd.type = o.getString("zhuangtai");
							 dd.jindu = o.getDouble("jindu");
							 dd.weidu = o.getDouble("weidu");
							 // Maps the status code to a label and a number: "1", "2" and "3" give
							 // 1 to 3. Any other value, including an empty string, is treated as a
							 // draft with zhuangtai 0.
							 if(dd.type.equals("1"))
							 {
								 dd.type = "【发布中】";
								 dd.zhuangtai = 1;
							 }else
							 if(dd.type.equals("2"))
							 {
								 dd.type = "【洽谈中】";	
								 dd.zhuangtai = 2;
							 }else
							 if(dd.type.equals("3"))
							 {
								 dd.type = "【交易成功】";
								 dd.zhuangtai = 3;
							 }else
							 {
								 dd.type = "【草稿】";	
								 dd.zhuangtai = 0;
							 }
							 
							 // Detail entries are split by miaoshutype: 1 is a text line, 2 is an
							 // image URL, and 3 is a voice URL with an optional duration.
							 JSONArray subarray =  o.getJSONArray("huhuandetails");
							 
							 dd.name = o.getString("pubusername");
							 dd.zhuti = o.getString("zhuti");							
							 dd.dizhi = o.getString("dizhi");
							 dd.imgurl = o.getString("headerpic");
							 dd.gender = o.getString("gender");
							 dd.createTime = o.getString("shijian");
							 dd.cmtNum = o.getInt("liulan");	
							 dd.commentNum = Integer.toString(dd.cmtNum);
							 
							 dd.userid= o.getInt("userid");
							 dd.mainusertyped =  o.getString("mainusertyped");
							 dd.qiatan =  o.getInt("qiatan");
							 dd.qiatanStr = Integer.toString(dd.qiatan);
							 List<String> lista=new ArrayList<String>();
							 List<String> listb=new ArrayList<String>();
							 List<String> listc=new ArrayList<String>();
							 List<String> listd=new ArrayList<String>();
							 
							 String comment = "";
							 for(int m=0;m<subarray.length();m++)
							 {
								 JSONObject bb = subarray.getJSONObject(m);
								 if(bb.getString("miaoshutype").equals("1"))
								 {
									 // Empty text lines are skipped and the rest are joined with
									 // newlines. For example, the lines "a", "" and "b" give
									 // content "a\nb" and lista ["a","b"].
									 if(bb.getString("miaoshu").length()>0)
									 {
										 lista.add(bb.getString("miaoshu"));
										 
										 if(!comment.equals(""))
										 {
											 comment += "\n"+bb.getString("miaoshu");
										 }else
										 {
											 comment += bb.getString("miaoshu");
										 }
									 }
									
								 }else
								 if(bb.getString("miaoshutype").equals("2"))
								 {
									 listb.add(bb.getString("miaoshu"));
								 }else
								 if(bb.getString("miaoshutype").equals("3"))
								 {
									 listc.add(bb.getString("miaoshu"));
									 // A null duration is stored as "0", so listd stays the same
									 // length as listc and index i pairs each voice URL with its
									 // duration.
									 if(bb.isNull("shichang"))
									 {
										 listd.add("0");
									 }else
									 {
										 listd.add(bb.getString("shichang"));
									 }
								 }
							 }
							 
							 int size = lista.size();
							 dd.mMiaoshuArray = lista.toArray(new String[size]);
							 int sizeb = listb.size();
							 dd.mImageArray =  listb.toArray(new String[sizeb]);
							 int sizec = listc.size();
							 dd.mShengyinArray =  listc.toArray(new String[sizec]);	
							 // Sized by sizec, which works because listd always has exactly as
							 // many entries as listc.
							 dd.mShengyinArray_shichang =  listd.toArray(new String[sizec]);
							 
							 dd.imgCount = sizeb;
							 dd.content = comment;
							 dd.zanNum = o.getInt("dianzan");
							 dd.zanStr = Integer.toString(dd.zanNum);
							 
							 // Empty image and voice arrays become null. The adapter tests for
							 // null rather than length when it decides which views to remove.
							 if(sizeb<=0)
							 {
								 dd.mImageArray = null;
							 }
							 if(sizec<=0)
							 {
								 dd.mShengyinArray = null;
							 }
							 
							 // Each liker becomes a leixin 0 entry in dianzanlist. Their names are
							 // joined with commas into a single summary entry placed first in
							 // dianzanandpinglunlist; for example, likers A and B give one entry
							 // whose neirong is "A,B".
							 JSONArray huhuandianzans =  o.getJSONArray("huhuandianzans");
							 dd.dianzanlist = new ArrayList<Itemdianzan>();
							 dd.dianzanlist.clear();
							 dd.dianzanandpinglunlist = new ArrayList<Itemdianzan>();
							 dd.onlypinglunlist = new ArrayList<Itemdianzan>();
							 dd.onlypinglunlist.clear();
							 dd.dianzanandpinglunlist.clear();
							 String dianzan="";
							 for(int ccc=0;ccc<huhuandianzans.length();ccc++)
							 {
								 Itemdianzan temp = new Itemdianzan();
								 JSONObject  oo = huhuandianzans.getJSONObject(ccc);					
								 temp.huhuanid = oo.getInt("huhuanid") ;
								 temp.id = oo.getInt("id");				
								 temp.leixin = 0;
								 temp.neirong = oo.getString("username");
								 temp.userid = oo.getInt("userid");
								 temp.username=oo.getString("username");
								 temp.usertype=oo.getString("usertype");
								 
								 if(dianzan.equals(""))
								 {
									 dianzan+=temp.username;
								 }else
								 {
									 dianzan+=","+temp.username;
								 }								 
								 dd.dianzanlist.add(temp);								
							 }
							 
							 // The summary entry uses zero ids and empty names; only neirong
							 // carries the joined likers.
							 if(!dianzan.equals(""))
							 {
								 Itemdianzan temp = new Itemdianzan();
								 temp.huhuanid = 0;
								 temp.id = 0;				
								 temp.leixin = 0;
								 temp.neirong = dianzan;
								 temp.userid = 0;
								 temp.username="";
								 temp.usertype="";								 
								 dd.dianzanandpinglunlist.add(temp);
							 }						
							 
							 // Each comment becomes a leixin 1 entry in both the combined list and
							 // onlypinglunlist. The comment-only copy lets branch 7 rebuild the
							 // combined list after the likes change.
							 JSONArray huhuandianzansb =  o.getJSONArray("huhuancomments");
							 for(int ccc=0;ccc<huhuandianzansb.length();ccc++)
							 {
								 Itemdianzan tempb = new Itemdianzan();
								 JSONObject  oo = huhuandianzansb.getJSONObject(ccc);					
								 tempb.huhuanid = oo.getInt("huhuanid") ;
								 tempb.id = oo.getInt("id");				
								 tempb.leixin = 1;
								 tempb.neirong = oo.getString("comment") ;
								 tempb.userid = oo.getInt("userid");
								 tempb.username=oo.getString("username");
								 tempb.usertype=oo.getString("usertype");
								 tempb.touserid = oo.getInt("touserid");
								 tempb.tousername = oo.getString("tousername");
								 tempb.tousertype = oo.getString("tousertype");
								 dd.dianzanandpinglunlist.add(tempb);	
								 dd.onlypinglunlist.add(tempb);
								 
							 }
							 
							 // The date header is shown only on the first item of each day
							 String riqi = Distancecalcu.GetRiQI(dd.createTime+":01");
							 boolean shifouxianshi = false;
							 if(hasshowedDate.indexOf(riqi)<0)
							 {
								 shifouxianshi = true;
								 hasshowedDate.add(riqi);
							 }
							 // The relative label decides the header text. A label that is not the
							 // today/yesterday word is cut by position, so it must be long enough
							 // to hold characters 5 to 9.
							 String riqizwen = Distancecalcu.GerenXiangceRiQi(dd.createTime+":01");
							 String yue="";
							 String ri="";
							 
							 // The relative day words are kept whole. Otherwise the month comes
							 // from characters 5–6 and the day from 8–9, and parsing the month
							 // through Integer drops a leading zero: "07" becomes 7, giving riyue
							 // = day, then 7, then the month character.
							 if(riqizwen.equals("今天")||riqizwen.equals("昨天"))
							 {
								  yue=""; 
								  ri = riqizwen;
							 }else
							 {
								  yue = String.valueOf(Integer.valueOf(riqizwen.substring(5,7)))+"月";
								  ri = riqizwen.substring(8,10);
							 }
							
							
							 dd.shifouxianshi = shifouxianshi;
							 dd.riyue = ri+yue;
							 // Rows are appended, so later pages extend the list; page 1 was
							 // cleared by postGetMyPublish before the request.
							 mData.add(dd);	
	
						 }
						 
					
						stopListViewLoad();
						
						// In list mode the adapter redraws. In any other mode every loaded row is
						// redrawn as a marker.
						if(xianshimoshi==0)
						{
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							showToMap();
						}
						
						if(mbLoadMore)
						{
							mbLoadMore  = false;
						}
					}
				} catch (JSONException e) {
					stopListViewLoad();
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());						
					if (obj.getString("code").equals("200000")) {
						Toast.makeText(mContext, "成功下架", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}else if (msg.what == 4) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());						
					if (obj.getString("code").equals("200000")) {
						Toast.makeText(mContext, "成功删除", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 6) {
				mIsZaning = false;
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());						
					if (obj.getString("code").equals("200000")) {
					
						// postZan passed the message id to postDataWithInt, and this branch reads
						// it back from the message data under the key "int".
						Bundle bd = msg.getData();
						int msgid =bd.getInt("int");
						// Records the like in memory and in the local table, so isAlreadyZan
						// reports it later.
						doZan(msgid);
						Toast.makeText(mContext, "已赞", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 7) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());						
					if (obj.getString("code").equals("200000")) {
						JSONArray huhuandianzansb =  obj.getJSONArray("data");
						
						// huhuanidmain_caozuo holds the message id that postDianzan stored when it
						// sent the like.
						int mainid = Integer.valueOf(huhuanidmain_caozuo);
						ItemData bb =getByMAINid(Integer.valueOf(huhuanidmain_caozuo));
						// A message that is no longer loaded has no row to update.
						if(bb!=null)
						{
							bb.dianzanlist.clear();
						}else if(mainid!=0)
						{
							return;
						}
						// Rebuilds the liker names exactly as the page parser does,
						// comma-separated in reply order.
						String dianzan="";
						for(int ccc=0;ccc<huhuandianzansb.length();ccc++)
						{
							JSONObject  oo = huhuandianzansb.getJSONObject(ccc);	
							
							if(mainid==0)
							{
								mainid  = oo.getInt("huhuanid");
								bb =getByMAINid(mainid);
								if(bb==null)
								{
									return;
								}
								bb.dianzanlist.clear();
							}
							
							Itemdianzan temp = new Itemdianzan();
							 					
							 temp.huhuanid = oo.getInt("huhuanid") ;
							 temp.id = oo.getInt("id");				
							 temp.leixin = 0;
							 temp.neirong = oo.getString("username");
							 temp.userid = oo.getInt("userid");
							 temp.username=oo.getString("username");
							 temp.usertype=oo.getString("usertype");
							 
							 
							 if(dianzan.equals(""))
							 {
								 dianzan+=temp.username;
							 }else
							 {
								 dianzan+=","+temp.username;
							 }
							
							 bb.dianzanlist.add(temp);	
						}
						
						
						// Reached with no row when the id was 0 and the reply had no likers;
						// nothing is updated then.
						if(bb==null)
						{
							return;
						}
						// The combined list is rebuilt with the likes summary first, followed by
						// every stored comment, so the comments keep their order after a like.
						bb.dianzanandpinglunlist.clear();
						if(!dianzan.equals(""))
						{
							Itemdianzan temp = new Itemdianzan();
							 temp.huhuanid = 0;
							 temp.id = 0;				
							 temp.leixin = 0;
							 temp.neirong = dianzan;
							 temp.userid = 0;
							 temp.username="";
							 temp.usertype="";
									 
							 bb.dianzanandpinglunlist.add(temp);
						}	
						
						for(int dd=0;dd<bb.onlypinglunlist.size();dd++)
						{
							Itemdianzan temp = bb.onlypinglunlist.get(dd);
							bb.dianzanandpinglunlist.add(temp);
						}					
						
						// Closes the comment popup if one is open, now that its data has changed.
						if(popupWindow_pinglun!=null)
						{
							popupWindow_pinglun.dismiss();
							popupWindow_pinglun = null;	
						}
						
						// Redraws the list so the row shows the new likers.
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 8) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());						
					if (obj.getString("code").equals("200000")) {
						JSONArray huhuandianzansb =  obj.getJSONArray("data");
						int mainid = 0;
						ItemData bb = null; 

						
						String dianzan = "";
						// An empty reply touches no row, but the popup is still closed and the
						// list redrawn.
						for(int ccc=0;ccc<huhuandianzansb.length();ccc++)
						{
							JSONObject  oo = huhuandianzansb.getJSONObject(ccc);	
							
							if(mainid==0)
							{
								mainid  = oo.getInt("huhuanid");
								
								bb =getByMAINid(mainid);
								// a message that is no longer loaded has no row to update
								if(bb==null)
								{
									break;
								}
								// Rebuilds the likes summary from the likers already stored on the
								// row; the reply itself carries only comments.
								if(bb.dianzanlist!=null)
								{
									for(int dd=0;dd<bb.dianzanlist.size();dd++)
									{									
										Itemdianzan temp = bb.dianzanlist.get(dd);	
										
										if(dianzan.equals(""))
										 {
											 dianzan=temp.username;
										 }else
										 {
											 dianzan+=","+temp.username;
										 }
									}
								}
								
								bb.dianzanandpinglunlist.clear();
								if(!dianzan.equals(""))
								{
									Itemdianzan temp = new Itemdianzan();
									 temp.huhuanid = 0;
									 temp.id = 0;				
									 temp.leixin = 0;
									 temp.neirong = dianzan;
									 temp.userid = 0;
									 temp.username="";
									 temp.usertype="";
											 
									 bb.dianzanandpinglunlist.add(temp);
								}								
							}
							
							
							
							// Every returned comment, including the first, is appended after the
							// summary.
							Itemdianzan tempb = new Itemdianzan();
							tempb.huhuanid = oo.getInt("huhuanid") ;
							 tempb.id = oo.getInt("id");				
							 tempb.leixin = 1;
							 tempb.neirong = oo.getString("comment") ;
							 tempb.userid = oo.getInt("userid");
							 tempb.username=oo.getString("username");
							 tempb.usertype=oo.getString("usertype");
							 tempb.touserid = oo.getInt("touserid");
							 tempb.tousername = oo.getString("tousername");
							 tempb.tousertype = oo.getString("tousertype");
							 bb.dianzanandpinglunlist.add(tempb);	
						}
						
						if(popupWindow_pinglun!=null)
						{
							popupWindow_pinglun.dismiss();
							popupWindow_pinglun = null;	
						}				
						
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// Scales to a fixed width (narrower for portrait images), keeping the aspect ratio
	Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			// Width is 270 for portrait images and 362 otherwise; square images take the wider
			// branch. For example, 1000×800 gives ratio 0.8 and height (int)289.6 = 289, and
			// 600×900 gives width 270 and height 405.
			int targetWidth;
			if(source.getHeight()>source.getWidth())
			{
				targetWidth = 270;
			}else
			{
				targetWidth = 362;
			}
			double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
			int targetHeight = (int) (targetWidth * aspectRatio);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			// Picasso expects a transformation that returns a new bitmap to recycle the source
			// itself; when no scaling happened, the same bitmap is returned and must not be
			// recycled.
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso uses this key to cache transformed results. It is the same for both target
			// widths.
			return "transformation desiredWidth";
		}
	};
    
    /**
     * One message row built from the list reply. zhuangtai is 0 to 3 and type holds its label. The
     * three Itemdianzan lists hold the likers, the comments alone, and the summary followed by the
     * comments for display. shifouxianshi and riyue drive the day header.
     */
    static class ItemData {
        int id;
        String type;
        String name;
        int userid;
        String mainusertyped;
        int qiatan;
        String qiatanStr;
        String zhuti;
        String dizhi;
        int cmtNum;
        String gender;
        String imgurl;
        String createTime;
        String commentNum;        
        String zanStr;
        int zanNum;
        int imgCount;
        int zhuangtai;
        String[] mMiaoshuArray;
        String[] mImageArray;
        String[] mShengyinArray;
        String[] mShengyinArray_shichang;
        String content;
        String serialstr;
        ArrayList<Itemdianzan> dianzanlist;
        ArrayList<Itemdianzan> onlypinglunlist;
        ArrayList<Itemdianzan> dianzanandpinglunlist;
        boolean shifouxianshi;
        String riyue;
        double jindu;
        double weidu;
    }
    
  
    /**
     * One like (leixin 0) or one comment (leixin 1). The likes summary entry has id 0 and holds
     * the joined liker names in neirong. The to-user fields are filled only for comments.
     */
    static  class Itemdianzan {
        int id;
        int userid;
        String username;
        String usertype;
        int touserid;
        String tousername;
        String tousertype;
        String shijian;
        
        int leixin;
        String neirong;      
     
        int huhuanid;
     }
    
    static  class QuyuData {
        int id;
        String name;      
     }
    
    /**
     * One entry of the category list that ItemClickListener reads by position.
     */
    class CategoryItemData {
     int Id;
     String name;  
     String dataType;
  }
    /**
     * Resets the paging flags, empties the rows and the day headers, and binds a new adapter that
     * reads the same mData list.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	     	CategoryItemData data = mCategoryListData.get(position);
	     	
	     	mbNoMore = false;
	    	 mbLoadMore = false;

	     	
	     	mData.clear();
	     	hasshowedDate.clear();	     	

			mAdapter = new  MmhhListItemAdapter(mContext, mData);
			mListview.setAdapter(mAdapter);
			
			
			setRefreshState();
	     }
	 }

    /**
     * State for one voice clip slot. numberArray holds four drawables: 0 to 2 are the playing
     * frames and 3 is the idle icon. urltporsy is the clip URL and timelong its duration text.
     * indexsy is the list position, which MyshengyinOnclick requires to be at least 0.
     */
    private final class ViewHolder {
    	
        TextView tv_username;
        TextView tv_sendtime;
        TextView tv_chatcontent;
        ImageView iv_userhead;
        ImageView imageView_delete;
        ImageView image_shengyin;
        String timelong="";
        String urltporsy = "";
        int indexsy =0;        
        int[] numberArray = new int[4];
    }
    
    /**
     * Views of one message row, kept only while getView fills the row.
     */
    static class ItemView {    
    	TextView txt_xuxian;
    	 TextView t_yue;
    	 TextView t_gjzs;
    	 TextView t_dizhi;
         TextView content;
         ImageView imageView_suo;
         ImageView[] imgs_sy=new ImageView[3] ;
         TextView[] textsys = new TextView[3];
         RelativeLayout r_youbian;
         RelativeLayout r_shangbian;
         RelativeLayout rmainrelate;
         LinearLayout ll;
         LinearLayout imgBt;
    }

    
    
    /**
     * Shows category names in city_item rows. It reuses convertView and keeps the text view in its
     * tag.
     */
    class MmhhCategoryItemAdapter extends BaseAdapter {
    	private ArrayList<CategoryItemData> mData;
    	private LayoutInflater mInflater;
    	private Context mContext;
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
    			tv = (TextView)convertView.findViewById(R.id.city_item_tv);
    			tv.setGravity(Gravity.LEFT);
				tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
    			convertView.setTag(tv);
    		} else {
    			tv = (TextView)convertView.getTag();
    		}
			// Gravity and alignment are set again for reused rows as well as new ones.
			tv.setGravity(Gravity.LEFT);
			tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
    		tv.setText(mData.get(position).name);
    		
    		return convertView;
    	}

    }
    
    /**
     * The constructor does not store the list it is given; getView reads the activity's mData, so
     * rows always reflect that shared list.
     */
    class MmhhListItemAdapter extends android.widget.BaseAdapter {
      

        private Context mContext;

        private  LayoutInflater mInflater;

        public MmhhListItemAdapter(Context context,
                                         ArrayList<ItemData> data) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);

        }

        // Row 0 is the user header, data rows follow
        public int getCount() {
            return mData.size()+1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
            

        /**
         * Inflates a fresh row on every call without reusing convertView, so the removeView calls
         * below always act on an untouched layout.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
        	 View row = null;
             if(position==0)
             {
            	 row = mInflater.inflate(
                         R.layout.activity_xiangchehead, null);          
            	 
            	 ImageView   image_touxiang=(ImageView)row.findViewById(R.id.image_touxiang);
            	 TextView t_name=(TextView)row.findViewById(R.id.t_name);
            	 
            	 
            	 // A missing, empty or literal "null" picture falls back to the bundled default
            	 // image.
            	 if (d_headpic != null
         				&& !(d_headpic.isEmpty())
         				&& !d_headpic.equals("null")
         				&& d_headpic.length() >= 1) {
         			Picasso.with(mContext)
         					.load(d_headpic)
         					.into(image_touxiang);
         		} else {
         			image_touxiang.setImageResource(R.drawable.t123test);
         		}
            	 
            	 t_name.setText(d_username);
            	 
             }
             else
            	 {
            	 
            	 // Position 1 maps to mData[0] because of the header row.
            	 ItemData idata = mData.get(position-1);

	                 	 boolean shifouxianshi = idata.shifouxianshi;
	                 	 String riyue = idata.riyue;

	                
	                row = mInflater.inflate(
	                        R.layout.mmhhhuhuan_list_item_pengyouquanguding, null);
	                ItemView view = new ItemView();   
	                view.t_yue=(TextView)row.findViewById(R.id.t_yue);
	                view.t_gjzs=(TextView)row.findViewById(R.id.t_gjzs);
	                view.r_youbian=(RelativeLayout)row.findViewById(R.id.r_youbian);
	                
	                view.txt_xuxian=(TextView)row.findViewById(R.id.txt_xuxian);
	                view.rmainrelate=(RelativeLayout)row.findViewById(R.id.rmainrelate);
	               
	                 // Rows whose day already has a header lose the dotted line and show a blank
	                 // day. The first row of each day shows the styled day and month.
	                 if(!shifouxianshi)
	                 {
	                	 view.rmainrelate.removeView(row.findViewById(R.id.txt_xuxian));
	                	 view.t_yue.setText("");
	                 }else
	                 {
	                	 view.t_yue.setText(RiqiSpanable(riyue));
	                 }
	              	  
	                  // A tap opens the detail screen; the touch listener only dims the cover
	                  // image and returns false, so the tap still reaches the click listener.
	                  view.r_youbian.setOnClickListener(onclick);
	                  
	                  view.r_youbian.setOnTouchListener(new MyClickListener());
	                  view.content = (TextView)row.findViewById(R.id.mmhh_content_tv);	                  
	                  view.imageView_suo = (ImageView)row.findViewById(R.id.imageView_suo);
	                  view.r_shangbian = (RelativeLayout)row.findViewById(R.id.r_shangbian);
	                  
	                   view.imgs_sy[0] = (ImageView)row.findViewById(R.id.imageViewsy_1);
		            	view.imgs_sy[1] = (ImageView)row.findViewById(R.id.imageViewsy_2);
		            	view.imgs_sy[2]= (ImageView)row.findViewById(R.id.imageViewsy_3);
		            	
		            	view.textsys[0] =(TextView)row.findViewById(R.id.tv_chatcontent_1);
		            	view.textsys[1] =(TextView)row.findViewById(R.id.tv_chatcontent_2);
		            	view.textsys[2] = (TextView)row.findViewById(R.id.tv_chatcontent_3);
		                 
		                 view.ll = (LinearLayout)row.findViewById(R.id.lll);
		                 
		                 view.t_dizhi = (TextView)row.findViewById(R.id.t_dizhi);
		                
		                 view.t_dizhi.setText(idata.dizhi);
		                					
				         	
				                    if(idata.mImageArray!=null)
				                    {
				                    	int imgcount =idata.mImageArray.length;
				                    	
				                    	// Tag format: "<row>a<image index>"
				                    	String tempabc = String.valueOf(position)+"a"+String.valueOf(0);
				                    	// The tag records which row's images to open, because the
				                    	// listener is shared logic created per row.
				                    	view.imageView_suo.setTag(tempabc);
				                    	
				                    	// The count label appears only for two or more images.
				                    	if(imgcount>1)
				                    	{
				                    		view.t_gjzs.setText("共"+imgcount+"张");
				                    	}else
				                    	{
				                    		view.t_gjzs.setText("");
				                    	}
				                    	
				                    	 view.imageView_suo.setOnClickListener(new View.OnClickListener() {
		            		                 @Override
		            		                 public void onClick(View v) {
		            		                     
		            		                	 // For example, a tag of "3a0" splits into row 3 and
		            		                	 // image 0, so mData[2].mImageArray opens at index 0.
		            		                	 String[] my= v.getTag().toString().split("a");
		            		                	 
		            		                	 int objectindex = Integer.valueOf(my[0]);
		            		                	 
		            		                	 int objectselected = Integer.valueOf(my[1]);
		            		                	 
		            		                	 ItemData temp = mData.get(objectindex-1);	
		            		                		
		            		                		Intent it = new Intent(Activityhuhuangenduoguding.this , TwoActivity.class);		            		                	
		            		                  	 	Bundle bd = new Bundle();	
		            		                  	 	
		            		                  	 	bd.putStringArray("myiamgearry", temp.mImageArray);
		            		                  	 	bd.putInt("suoyin", objectselected);
		            		                     	it.putExtras(bd);				                     
		            		                     	startActivity(it);
		            		                     	// Plays the scale animations for the image screen
		            		                     	// transition.
		            		                     	overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
		            		                     
		            		                 }
		            		             });
				                    }	                   
			                   	
				                    // Rows without images lose the cover image and the count
				                    // label.
				                    if(idata.mImageArray==null)
		                   		{
				                    	view.r_shangbian.removeView(row.findViewById(R.id.imageView_suo));
				                    	 view.r_shangbian.removeView(row.findViewById(R.id.t_gjzs));
				                    	 
		                   		}
				                    
				                    
				                    // When the viewed user is the logged-in user, the address view
				                    // is removed.
				                    if(d_userid==MySession.getInstance().myuserid)
			                   	 {
				                    	view.r_youbian.removeView(row.findViewById(R.id.t_dizhi));				                    	
			                   	 }
				                    
				            // A row has up to three voice slots. A null array removes all three,
				            // one clip keeps slot 1, two keep slots 1 and 2, and any other length
				            // fills all three. Clips beyond the third are not shown.
				            if(idata.mShengyinArray==null)
				            {
				            	view.ll.removeView(row.findViewById(R.id.llsy_3));
		                   	 	view.ll.removeView(row.findViewById(R.id.llsy_2));
		                   	 	view.ll.removeView(row.findViewById(R.id.llsy_1));
				            }else    
	                   	 if(idata.mShengyinArray.length==1)
	                   	 {
	                   		 view.ll.removeView(row.findViewById(R.id.llsy_3));
	                   		 view.ll.removeView(row.findViewById(R.id.llsy_2));
	                   		 
	                   		 // Each slot gets its own holder, set as the tag on its text, its icon
	                   		 // and its slot layout, so a tap on any of them hands
	                   		 // MyshengyinOnclick the same holder.
	                   		 ViewHolder holder = new ViewHolder();  	
					        	  
		                       holder.numberArray = new int[4];
		                       
		                       holder.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
		                       holder.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
		                       holder.numberArray[2] = R.drawable.chatto_voice_playing_f3r;	
		                       holder.numberArray[3] = R.drawable.shengyin_zhanshi;	
		                       
		                       holder.tv_chatcontent = (TextView)row.findViewById(R.id.tv_chatcontent_1);	
		                       holder.image_shengyin = (ImageView)row.findViewById(R.id.imageViewsy_1);
		                       
		                       holder.tv_chatcontent.setTag(holder);                       
		                       holder.image_shengyin.setTag(holder);
		                       
		                       holder.tv_chatcontent.setOnClickListener(shengyinonclick);
		                       holder.image_shengyin.setOnClickListener(shengyinonclick);
		                       
		                       // The duration comes from the matching shichang entry, which the
		                       // parser set to "0" when it was null. Integer.valueOf throws on
		                       // text that is not a whole number.
		                       String timelong = Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[0]), 2);
		                       
		                       holder.timelong =  timelong;
		                       
		                      // Storing the list position keeps indexsy at least 0, which the
		                      // click handler requires before it plays.
		                      holder.indexsy = position;
		                      holder.urltporsy = idata.mShengyinArray[0];
		                      
		                      holder.tv_chatcontent.setText(timelong);	
		                      
		                      view.ll.findViewById(R.id.llsy_1).setOnClickListener(shengyinonclick);
		            		   view.ll.findViewById(R.id.llsy_1).setTag(holder);
	                   	 	
	                   	 }else
	                   		 if(idata.mShengyinArray.length==2)
	 	                   	 {
		                   		 view.ll.removeView(row.findViewById(R.id.llsy_3));
		                   		 
		                   		 ViewHolder holder = new ViewHolder();  	
						        	  
			                       holder.numberArray = new int[4];
			                       
			                       holder.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
			                       holder.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
			                       holder.numberArray[2] = R.drawable.chatto_voice_playing_f3r;	
			                       holder.numberArray[3] = R.drawable.shengyin_zhanshi;	
			                       
			                       holder.tv_chatcontent = (TextView)row.findViewById(R.id.tv_chatcontent_1);	
			                       holder.image_shengyin = (ImageView)row.findViewById(R.id.imageViewsy_1);
			                       
			                       holder.tv_chatcontent.setTag(holder);                       
			                       holder.image_shengyin.setTag(holder);
			                       
			                       holder.tv_chatcontent.setOnClickListener(shengyinonclick);
			                       holder.image_shengyin.setOnClickListener(shengyinonclick);
			                       
			                       String timelong = Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[0]), 2);
			                       
			                       holder.timelong =  timelong;
			                       
			                       holder.tv_chatcontent.setText(timelong);		                        
			                      holder.indexsy = position;
			                      holder.urltporsy = idata.mShengyinArray[0];			                     
			                      view.ll.findViewById(R.id.llsy_1).setOnClickListener(shengyinonclick);
			            		   view.ll.findViewById(R.id.llsy_1).setTag(holder);
			            		   
			            		   ViewHolder holder1 = new ViewHolder();  	
							        	  
				                       holder1.numberArray = new int[4];
				                       
				                       holder1.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				                       holder1.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				                       holder1.numberArray[2] = R.drawable.chatto_voice_playing_f3r;	
				                       holder1.numberArray[3] = R.drawable.shengyin_zhanshi;	
				                       
				                       holder1.tv_chatcontent = (TextView)row.findViewById(R.id.tv_chatcontent_2);	
				                       holder1.image_shengyin = (ImageView)row.findViewById(R.id.imageViewsy_2);
				                       
				                       holder1.tv_chatcontent.setTag(holder1);                       
				                       holder1.image_shengyin.setTag(holder1);
				                       
				                       holder1.tv_chatcontent.setOnClickListener(shengyinonclick);
				                       holder1.image_shengyin.setOnClickListener(shengyinonclick);
				                       
				                        timelong = Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[1]), 2);
				                       
				                       holder1.timelong=timelong;
				                       holder1.tv_chatcontent.setText(timelong);	
				                       
				                       holder1.indexsy = position;
				                       holder1.urltporsy = idata.mShengyinArray[1];
				                       
				                       view.ll.findViewById(R.id.llsy_2).setOnClickListener(shengyinonclick);
				                       view.ll.findViewById(R.id.llsy_2).setTag(holder1);
	 	                   	 	
	 	                   	 }
		                   	 else
		                   	{
				                    	// Reached for three or more clips, so indexes 0 to 2 of
				                    	// both arrays exist.
				                    	ViewHolder holder = new ViewHolder();  	
							        	  
				                       holder.numberArray = new int[4];
				                       
				                       holder.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				                       holder.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				                       holder.numberArray[2] = R.drawable.chatto_voice_playing_f3r;	
				                       holder.numberArray[3] = R.drawable.shengyin_zhanshi;	
				                       
				                       holder.tv_chatcontent = (TextView)row.findViewById(R.id.tv_chatcontent_1);	
				                       holder.image_shengyin = (ImageView)row.findViewById(R.id.imageViewsy_1);
				                       
				                       holder.tv_chatcontent.setOnClickListener(shengyinonclick);
				                       holder.image_shengyin.setOnClickListener(shengyinonclick);
				                       
				                       String timelong = Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[0]), 2);
				                       
				                       holder.timelong =  timelong;
				                       holder.tv_chatcontent.setText(timelong);	
				                       
				                       holder.tv_chatcontent.setTag(holder);                       
				                       holder.image_shengyin.setTag(holder);	
				                      holder.indexsy = position;
				                      holder.urltporsy = idata.mShengyinArray[0];
				                      
				                      view.ll.findViewById(R.id.llsy_1).setOnClickListener(shengyinonclick);
				            		   view.ll.findViewById(R.id.llsy_1).setTag(holder);
				            		   
				            		   ViewHolder holder1 = new ViewHolder();  	
								        	  
					                       holder1.numberArray = new int[4];
					                       
					                       holder1.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
					                       holder1.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
					                       holder1.numberArray[2] = R.drawable.chatto_voice_playing_f3r;	
					                       holder1.numberArray[3] = R.drawable.shengyin_zhanshi;	
					                       
					                       holder1.tv_chatcontent = (TextView)row.findViewById(R.id.tv_chatcontent_2);	
					                       holder1.image_shengyin = (ImageView)row.findViewById(R.id.imageViewsy_2);
					                       
					                       holder1.tv_chatcontent.setOnClickListener(shengyinonclick);
					                       holder1.image_shengyin.setOnClickListener(shengyinonclick);
					                       
					                        timelong = Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[1]), 2);
					                       
					                       holder1.timelong=timelong;
					                       holder1.tv_chatcontent.setText(timelong);	
					                       
					                       holder1.tv_chatcontent.setTag(holder1);                       
					                       holder1.image_shengyin.setTag(holder1);	
					                       holder1.indexsy = position;
					                       holder1.urltporsy = idata.mShengyinArray[1];
					                       
					                       view.ll.findViewById(R.id.llsy_2).setOnClickListener(shengyinonclick);
					                       view.ll.findViewById(R.id.llsy_2).setTag(holder1);
					                       
					                       
					                       ViewHolder holder2 = new ViewHolder();  	
									        	  
						                       holder2.numberArray = new int[4];
						                       
						                       holder2.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
						                       holder2.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
						                       holder2.numberArray[2] = R.drawable.chatto_voice_playing_f3r;	
						                       holder2.numberArray[3] = R.drawable.shengyin_zhanshi;	
						                       
						                       holder2.tv_chatcontent = (TextView)row.findViewById(R.id.tv_chatcontent_3);	
						                       holder2.image_shengyin = (ImageView)row.findViewById(R.id.imageViewsy_3);
						                       
						                       holder2.tv_chatcontent.setOnClickListener(shengyinonclick);
						                       holder2.image_shengyin.setOnClickListener(shengyinonclick);
						                       
						                        timelong = Distancecalcu.GetTimeLong(Integer.valueOf(idata.mShengyinArray_shichang[2]), 2);
						                       
						                       holder2.timelong=timelong;
						                       holder2.tv_chatcontent.setText(timelong);	
						                       
						                       holder2.tv_chatcontent.setTag(holder2);                       
						                       holder2.image_shengyin.setTag(holder2);
						                       
						                       holder2.indexsy = position;
						                       holder2.urltporsy = idata.mShengyinArray[2];
						                       
						                       view.ll.findViewById(R.id.llsy_3).setOnClickListener(shengyinonclick);
						                       view.ll.findViewById(R.id.llsy_3).setTag(holder2);

				            		   
		                   	 }
				               // Content of length 0 or 1 is dropped and only the subject is
				               // shown; longer content follows the subject on a new line.
				               if(idata.content.length()>1)
			                   {
			                   view.content.setText(idata.zhuti+"\n"+idata.content);
			                   }
			                   else
			                   {
			                	   view.content.setText(idata.zhuti);
			                   }
			                   	      	                	  
			                   	// Only the first image is loaded as the cover, and only when its
			                   	// URL is longer than one character.
			                   	if(idata.mImageArray!=null&&idata.mImageArray[0]!=null&&idata.mImageArray[0].length()>1)
			                   	{	    
			                   		Picasso.with(mContext)
				     					.load(idata.mImageArray[0])				     					
				     					.into(view.imageView_suo);				
			                   	}
			             
			                   	// Tag chain: r_youbian's tag is r_shangbian, and r_shangbian's tag
			                   	// is the ItemData. MyOnclick and MyClickListener follow this
			                   	// chain, so both tags must be set before a tap.
			                   	view.r_shangbian.setTag(idata);
			                   	view.r_youbian.setTag(view.r_shangbian);
				                 
		              
            	 }
              return row;

        }

	    
    }
	 /**
	  * Routes taps by view id: back closes the screen, a row's right side opens the message
	  * detail, and send posts a comment.
	  */
	 class MyOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.mmhh_return_bt:
				finish();
				break;
			case R.id.del_mmhh_bt:
				break;
			case R.id.r_youbian:
				// Follows the tag chain that getView set to reach the tapped row's data.
				RelativeLayout my= (RelativeLayout)v.getTag();
				ItemData itdata = (ItemData)my.getTag();
				
				 Intent it = new Intent(Activityhuhuangenduoguding.this, Activityhuhuangenduo.class);
				 Bundle bd = new Bundle();
				 // Opens the detail screen for this message, with the same extras the list's item
				 // click sends.
				 bd.putBoolean("mougepinglun", true);
				 bd.putInt("huhuanid_main", itdata.id);
				 it.putExtras(bd);
				 startActivity(it);
				
				
				break;
			case R.id.btn_send:
				postPinglun();
				break;
			}
		}
	 }
	 
	 static class ZanData
	 {
		 TextView tv;
		 int msgid;
		 int count;
		 ItemData itemdata;
	 }
	 
	 /**
	  * Loads every liked message id from the local "zan" table at startup. Duplicate rows give
	  * duplicate entries, which contains() ignores.
	  */
	 private void initZanList()
	 {
	    	SQLiteDatabase db = new DatabaseHelper(mContext).getReadableDatabase();
			Cursor cursor = db.query("zan", new String[]{"msgid"},  
					null, null, null, null, null);
			if(cursor.moveToFirst())
			{
				do{	
					
					mZanList.add(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
			cursor.close(); 
			db.close();
	 }
	 
	 /**
	  * Returns false and shows a toast when not logged in, so a logged-out user is reported as not
	  * having liked.
	  */
	 private boolean isAlreadyZan(int msgid)
	 {
		 boolean result = false;
		 if(MySession.getInstance().getIsLogin() == false)
		 {
			 Toast.makeText(mContext, "您还没有登录,请先登陆", Toast.LENGTH_SHORT).show();	
		 }
		 else
		 {
			 if(mZanList.contains(msgid))
			 {
				 result = true;
			 }
		 }
		 
		 return result;
	 }
	 
	 /**
	  * Adds the id to memory first, then inserts it into the local table so the next initZanList
	  * restores it.
	  */
	 private void doZan(int msgid)
	 {
		 mZanList.add(msgid);
			SQLiteDatabase db = new DatabaseHelper(mContext).getReadableDatabase();
	        ContentValues cv = new ContentValues();
	        cv.put("msgid", Integer.toString(msgid));
	        db.insert("zan", null, cv);
	 }
	 
	 /**
	  * Sends one like at a time. The id is passed with the request so branch 6 can record which
	  * message was liked.
	  */
	 void postZan(int msgid) 
	 {
		 if(!mIsZaning)
		 {
			 mIsZaning = true;
		 
		 JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();		
			// The same timestamp serves as the request id and as the input to the signature, so
			// both fields must use this one value.
			String idd = MySession.getTimeStamp();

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
	 * Puts the paging state back to data type "2" on page 1 with both end flags cleared.
	 */
	public void resetMmhhPage()
	{
		mDataType = "2";
	     mCurType =0;
	     mCurMePage = 1;
	     mbNoMore = false;
	     mbLoadMore = false;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		parent_view = findViewById(R.layout.activity_huhuan_gengduoguding);
		setContentView(R.layout.activity_huhuan_gengduoguding);	
		
		
		mReturnBt = (RelativeLayout)findViewById(R.id.mmhh_return_bt);
		mReturnBt.setOnClickListener(onclick);
		image_add = (ImageView)findViewById(R.id.imageView2);	
		image_add.setTag("1");
		image_add.setImageResource(R.drawable.liebiao);
		bmapView = (MapView) findViewById(R.id.bmapView);
		
		city_item_tvb = (TextView)findViewById(R.id.city_item_tv);
		// The map stays hidden; the list is what shows first.
		bmapView.setVisibility(View.GONE);
		
		mBd2 = BitmapDescriptorFactory.fromResource(R.drawable.fxp);
		
		 mMap = bmapView.getMap();
		 mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		 mMap.setMyLocationEnabled(true);
		 
				 
		mAddBt = (RelativeLayout)findViewById(R.id.mmhh_add_bt);
		mAddBt.setOnClickListener(onclick);
		l_head = (LinearLayout)findViewById(R.id.l_head);
		         
	        try {
	        	
	        	mPlayer = new MediaPlayer();		
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setOnBufferingUpdateListener(this);
				mPlayer.setOnPreparedListener(this);
				// When a clip ends, the playing slot gets its idle icon and duration text back.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{							
					@Override
					public void onCompletion(MediaPlayer mp) {	
						
						if(holderPlaying!=null)
						{
						 holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);	 
						 holderPlaying.tv_chatcontent.setText(holderPlaying.timelong);
						}
					}
				});
			} catch (Exception e) {
				Log.e("mediaPlayer", "error", e);
			}
	        
 	      mListview = (ListView)findViewById(R.id.mmhh_lv);        
		     
	          
	          // When scrolling stops with the last row visible, the next page is requested. With
	          // 10 loaded rows the positions run 0 to 10, so a last visible position of 10 equals
	          // mData.size() and page 2 is requested unless mbNoMore is set.
	          mListview.setOnScrollListener(new AbsListView.OnScrollListener() {		
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState)
					{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							if(mListview.getLastVisiblePosition() == mData.size())
							{
								if(mbNoMore != true)
								{
									mCurMePage++;
									postGetMyPublish();
								}
							}
						break;
					default:
						break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
          
          
		    mAdapter = new  MmhhListItemAdapter(mContext, mData);
			mListview.setAdapter(mAdapter);
			mListview.setFocusable(true);
			mListview.setFocusableInTouchMode(true);
			mListview.setClickable(true); 
			mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// Position 0 is the header and opens nothing.
					if(position != 0)
					{
						
					int id = mData.get(position-1).id;
					
					 Intent it = new Intent((Activityhuhuangenduoguding)mContext, Activityhuhuangenduo.class);
					 Bundle bd = new Bundle();
					 bd.putBoolean("mougepinglun", true);
					 bd.putInt("huhuanid_main", id);
					 it.putExtras(bd);
					 startActivity(it);
			}
				}
			});       
			
			mCityId= MySession.getInstance().getCityInfo(mContext).id;
			initZanList();
			setmapInithua();
			
			// A tap on a marker shows its stored name in a bubble 47 pixels above the marker;
			// tapping the bubble hides it. Markers without extra info get no bubble, and the tap
			// is still consumed.
			mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(final Marker marker) {
					 Button button = new Button(getApplicationContext());
					 button.setBackgroundResource(R.drawable.popup);
					 
					 Bundle bd = marker.getExtraInfo();
					 if (bd != null)
					 {
						 bd.getInt("id");
						 String name = bd.getString("name");					 
						 button.setText("\n" + name + "\n");
						 button.setTextColor(Color.rgb(0, 0, 0));					 
						 InfoWindow.OnInfoWindowClickListener listener = null;
						  listener = new InfoWindow.OnInfoWindowClickListener() {
					          public void onInfoWindowClick() {
					        	  	Bundle bd = new Bundle();
					        	  	 
									int shopid = marker.getExtraInfo().getInt("id");
									if(shopid>0)
									{
										mMap.hideInfoWindow();
									}else
									{
										CityInfo ci = MySession.getInstance().getMyCurCity();
										double jindu = ci.jindu;
										double weidu = ci.weidu;
										String name = ci.name;
										
									  	marker.getExtraInfo().getDouble("jindu");
									  	marker.getExtraInfo().getDouble("weidu");
									  	marker.getExtraInfo().getString("name");
									  	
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
			
	        // The launching intent must carry these extras: the header, the title and every list
	        // request use them.
	        Intent it = getIntent();
			Bundle bd = it.getExtras();		
			d_username = bd.getString("d_username");
			d_headpic = bd.getString("d_headpic");
			d_userid = bd.getInt("d_userid");
			d_usertype =bd.getString("d_usertype");
			
			city_item_tvb.setText(d_username+"的呼唤");
			beginClick();
			
	}
	void setBuyItemData(int buyType)
	{

	}
	public void setRefreshState()
	{
	}
	
	/**
	 * Shows a progress dialog and requests one page for the chosen user with the current data type
	 * and page number. Page 1 clears the rows and day keys first, so its reply replaces the list
	 * rather than extending it. Branch 2 handles the reply.
	 */
	public void postGetMyPublish() 
	{
		
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("获取信息");
		mProgressDialog.setMessage("正在获取..");
		mProgressDialog.show();
		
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
			data.put("zduserid", d_userid);
			data.put("zdusertype", d_usertype);
			
			json.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(mCurMePage == 1)
		{
			hasshowedDate.clear();
			mData.clear();
		}
		mPost.postData("/huhuanmessage/myotherList", json, mHandle, 2);
		
		}
     /**
      * Linear search that returns the first row with the given id, or null when no loaded row has
      * it.
      */
     public  ItemData  getByMAINid(int idbb)
     {
    	 for(int i=0;i<mData.size();i++)
    	 {
    		 if(mData.get(i).id==idbb)
    		 {
    			 return mData.get(i);
    		 }
    	 }
    
		return null;
     }
	 
	
	 /**
	  * Starts a fresh load of data type "3" from page 1.
	  */
	 void beginClick()
	 {	
		 mDataType = "3";  
		 mCurMePage = 1;
		 postGetMyPublish();
	 }
	
	
	private void stopListViewLoad() {
		
	}
	

	
	/**
	 * Replaces all map overlays with one marker per loaded row. The distance to the current city
	 * is rounded half up to whole meters: under 1000 it is shown in meters, for example 356.4
	 * gives 356.0; otherwise in kilometers to one decimal, for example 2479.6 gives 2480 and then
	 * 2.5.
	 */
	private void  showToMap()
	{
		this.mMap.clear();
		
		for (int i = 0; i < mData.size(); i++) 
     	{		
				ItemData sd = mData.get(i);					
				double juli = Distancecalcu.getDistance( sd.jindu,sd.weidu,
						MySession.getInstance().getMyCurCity().jindu,MySession.getInstance().getMyCurCity().weidu);
		
				BigDecimal   b   =   new   BigDecimal(juli);  
				double   ccjuli   =   b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
				
				String distance="";
				if(ccjuli<1000)
				{
					distance="(相距约"+String.valueOf(ccjuli)+"米)";
				}else
				{
					BigDecimal dd = new BigDecimal(ccjuli*0.001);
					double ccjulid =  dd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					distance="(相距约"+String.valueOf(ccjulid)+"公里)";
				}
							
				// LatLng takes latitude first, so weidu is the latitude and jindu the longitude.
				LatLng  point = new LatLng(sd.weidu, sd.jindu);
				
				   OverlayOptions option = new MarkerOptions()
			        .position(point)
			        .draggable(false)
			        .icon(mBd2);
				   
				    Marker mk = (Marker)mMap.addOverlay(option);
				
				 // The marker tap handler reads this id and name back from the bundle.
				 Bundle bd = new Bundle();
				 	bd.putInt("id", sd.id);
			        bd.putString("name", sd.zhuti);
			        bd.putString("distance", distance);
				    mk.setExtraInfo(bd);
		}
	}
	
	/**
	 * Clears the map, marks the current city's position, centers on it and animates to zoom level
	 * 16.
	 */
	private void setmapInithua()
	{
		this.mMap.clear();
		
		mBd = BitmapDescriptorFactory.fromResource(R.drawable.my_pos);
		LatLng  point = new LatLng(MySession.getInstance().getMyCurCity().weidu , MySession.getInstance().getMyCurCity().jindu);

		OverlayOptions  option = new  MarkerOptions().position(point)
				.draggable(false).icon(mBd);

		mMap.addOverlay(option);

		    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		    mMap.setMapStatus(u);
		    MapStatus ms = new MapStatus.Builder(mMap.getMapStatus()).zoom(16).build();
		    MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms);
		    mMap.animateMapStatus(u1);
		    mMap.animateMapStatus(u);
		    
	}
	
	private Runnable mUpdateMicStatusTimerBofang = new Runnable() {
        public void run() {
                updateMicStatusBOfang();
        }
};
	
	 // Cycles the voice icon frames while playing, shows the idle icon otherwise
	 private void updateMicStatusBOfang() 
	 {
		 if(mPlayer!=null)
		{
			 
		  if (mPlayer.isPlaying()) 
	        {
			  // The counter steps through the frames: 1 shows frame 0, 2 shows frame 1, and 3
			  // shows frame 2 and resets to 0. At one tick every 100 ms, a full cycle takes 300
			  // ms.
			  bofangcnt++;
			   if(  bofangcnt==0||  bofangcnt==1)
				  {
				   holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
				  }
				  else
					  if(bofangcnt==2)
					  {
						  holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[1]);
						
					  }
					  else
					  {
						  holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[2]);
						  bofangcnt = 0;
					  } 
			  
			  // Reschedules itself only while the player is running, so the loop ends by itself
			  // when playback stops.
			  mHandler_bofang.postDelayed(mUpdateMicStatusTimerBofang, SPACE);  
	        }
		  else
		  {
			  holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
		  }
		}   
		else
		{
			 holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
		}
	        
	  
	 }
	
	  /**
	   * Delay between animation ticks, in milliseconds.
	   */
	  private int SPACE = 100;
	  
	    private final Handler  mHandler_bofang = new Handler();
	  
	/**
	 * Stops pending animation ticks before releasing the player, then unregisters the receiver
	 * only if onResume registered it.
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
	  * Starts the clip once asynchronous preparation finishes, and starts the icon animation from
	  * the first frame.
	  */
	 @Override
	 public void onPrepared(MediaPlayer mp) {
	    	if(mp.equals(mPlayer))
	    	{
	    		bofangcnt=0;
	    		 mp.start();	
	    		 updateMicStatusBOfang();		 
	    		
	    	}			
		}
			
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			
		}
	    
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	   

    /**
     * Stores the message id for branch 7, then sends the like with that id in both the huhuanid
     * and huichuanid fields.
     */
    public void postDianzan(String huhuanidmain)
    {
    	huhuanidmain_caozuo  = huhuanidmain;
    	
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
			
			json.put("data", data);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mPost.postData("/huhuanmessage/postdianzan", json, mHandle, 7);
	}
    
    private String huhuanidmain_caozuo;
    private PopupWindow  popupWindow_pinglun = null;
    
    
    
    /**
     * Draws one row per combined entry. Likes summaries show the liker names in blue-grey;
     * comments hide the head picture and show either a reply form, naming the author and the
     * target, or a direct form with only the author.
     */
    class PinlunListItemAdapter extends BaseAdapter{
 	   private ArrayList<Itemdianzan> mData_pinglun;
 	   private LayoutInflater mInflater;
 	   private Context mContext;
    	public PinlunListItemAdapter(Context context, ArrayList<Itemdianzan> data) {
    		mContext = context;
    		this.mInflater = LayoutInflater.from(this.mContext);    	
    		this.mData_pinglun=data;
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
    	public View getView(int position, View arg1, ViewGroup arg2) {
    		Itemdianzan idata = mData_pinglun.get(position);
    		  boolean hasleixin = false;
    		
    		View view = mInflater.inflate(R.layout.mmhhhuhuan_list_item_pinglun, null);
            ImageView   view1=(ImageView)view.findViewById(R.id.mmhh_head_pic);  
            RelativeLayout   relll=(RelativeLayout)view.findViewById(R.id.relll2);   
            TextView  view2=(TextView)view.findViewById(R.id.t_xuxianzuihou);      
            
            TextView mmhh_name_tvmingzi = (TextView) view.findViewById(R.id.mmhh_name_tvmingzi);
            if(idata.leixin==0)
            {
                mmhh_name_tvmingzi.setText(getSpanSDianzan(idata.neirong));   
                hasleixin = true;
       	     
           }
           else
           {
        	   relll.removeView(view.findViewById(R.id.mmhh_head_pic));
        	   
        	   if(idata.touserid>0)
        	   {
                    	String neirong = idata.username+"回复"+idata.tousername+":"+idata.neirong;
                       mmhh_name_tvmingzi.setText(getSpanSzhijiehuifu(neirong));
        	   }else
        	   {
        		   String neirong = idata.username+":"+idata.neirong;
                   mmhh_name_tvmingzi.setText(getSpanSzhijiehuifu(neirong));
        	   }
        	    
        	   
           }
            
            
            // With one entry, the dotted line is removed. Otherwise it is kept only on the likes
            // summary, and the closing line is kept only on the first and last rows.
            if(mData_pinglun.size()==1)
            {
            	 relll.removeView(view.findViewById(R.id.t_xuxian));
            }else
            {
            	if(!hasleixin)
            	{
            		relll.removeView(view.findViewById(R.id.t_xuxian));
            	}          
            	
            	if(position==mData_pinglun.size()-1||position==0)
            	{
            		
            	}else
            	{
            		relll.removeView(view.findViewById(R.id.t_xuxianzuihou));
            	}
            }
            
    		return view;
    	}

           }
    
    
    /**
     * An empty text shows a toast and sends nothing. Otherwise the row's ItemData must already be
     * the edit box's tag; the comment goes to that message with touserid 0, and branch 8 handles
     * the reply.
     */
    public void postPinglun()
	{
		
		if(editText_b.getText().length()<1)
		{
			Toast.makeText(mContext, "回复不能为空", Toast.LENGTH_SHORT).show();	    			
			             
		}else
		{
		
    		ItemData aa = (ItemData) editText_b.getTag();
    		
    		int huhuanidmain  = aa.id;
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
				data.put("messagetext",  editText_b.getText());
				data.put("username", MySession.getInstance().username);
				json.put("data", data);			
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			mPost.postData("/huhuanmessage/postcommenthuhuan", json, mHandle, 8);	
		}	
	}
    
    public SpannableString getSpanS(int color,SpannableString ss,int start,int end )
   	{				
   		ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 	
		return ss;
   		
   	}
    /**
     * Colors a comment line by its parts. For example, in "ab回复cd:x" the reply word sits at index
     * 2: "ab" becomes blue-grey, the two-character reply word dark, "cd" blue-grey, and ":x" dark.
     * The reply form is chosen only when the word appears after index 0. Otherwise the text splits
     * at the first colon.
     */
    public SpannableString getSpanSzhijiehuifu(String ss )
   	{	
    	
		SpannableString sp = new SpannableString( ss); 
		int huifu =ss.indexOf("回复");
		if(huifu>0)
		{
			int start = 0;
			int end = huifu;
			
			int maohao = ss.indexOf(":");
			 sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 	
			 sp.setSpan(new AbsoluteSizeSpan(13, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 			 
			 sp.setSpan(new ForegroundColorSpan(Color.argb(255, 23, 23, 23)), end, end+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 sp.setSpan(new AbsoluteSizeSpan(13, true), end,  end+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			 sp.setSpan(new StyleSpan(Typeface.NORMAL), end,  end+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 
			 sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)), end+2, maohao, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 sp.setSpan(new AbsoluteSizeSpan(13, true), end+2,  maohao, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			 
			 
			 sp.setSpan(new ForegroundColorSpan(Color.argb(255, 23, 23, 23)), maohao, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 sp.setSpan(new StyleSpan(Typeface.NORMAL), maohao,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 
			 sp.setSpan(new AbsoluteSizeSpan(13, true), maohao, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			 sp.setSpan(new StyleSpan(Typeface.NORMAL), maohao,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else
		{
			int start = 0;
			int end = ss.indexOf(":");
			 sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 	
			 sp.setSpan(new AbsoluteSizeSpan(13, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 			 
			 sp.setSpan(new ForegroundColorSpan(Color.argb(255, 23, 23, 23)), end, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 sp.setSpan(new AbsoluteSizeSpan(13, true), end,  ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			 
			 sp.setSpan(new StyleSpan(Typeface.NORMAL), end,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}
		
			return sp;		
   	}
    
    /**
     * The first two characters, the day or the relative word, are drawn at 31sp bold. The
     * remainder is drawn at 15sp and is bold from index 3. For example, for "157" followed by the
     * month character, "15" is large and the rest small.
     */
    public SpannableString RiqiSpanable(String ss )
   	{	
		SpannableString sp = new SpannableString( ss); 
		
		if(ss.equals("今天")||ss.equals("昨天"))
		{
			sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(31, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			
			sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else
		{
			sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(31, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			sp.setSpan(new ForegroundColorSpan(Color.BLACK), 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(15, true), 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 		
			
			sp.setSpan(new StyleSpan(Typeface.BOLD), 3, ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sp;
   		
   	}
    
    public SpannableString getSpanSDianzan(String ss )
   	{	
		SpannableString sp = new SpannableString( ss); 
		
		int start = 0;
		int end = ss.length();
		 sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 	
		 sp.setSpan(new AbsoluteSizeSpan(13, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sp;
   		
   	}
    
    
    
    /**
     * Back first closes the popup, if one is open, then still goes through the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null) {
    		popupWindow.dismiss();
    		popupWindow = null;
    	}
    	return super.onKeyDown(keyCode,event);
    }
    
    
    
    /**
     * Plays the clip of the tapped slot. URLs shorter than 10 characters clear the playing holder
     * and play nothing. Otherwise the slot shows its first frame and onPrepared starts playback.
     */
    class MyshengyinOnclick implements View.OnClickListener {
		@Override
        public void onClick(View v) {		
			
			ViewHolder temp = (ViewHolder)v.getTag();
			
			
			if(temp.indexsy>=0)
			{
				holderPlaying = temp;
				
				String url = holderPlaying.urltporsy;
	        	
	        	if(url.length()<10)
	        	{
	        		holderPlaying = null;
	        	}else
	        	{
	        	
	            try
	            {
	           	holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
	           	
	            holderPlaying.tv_chatcontent.setVisibility(View.VISIBLE);
				// setDataSource only works on a player in the idle state, so reset() must come
				// first when a clip has already played. prepareAsync() returns at once, and
				// onPrepared starts the clip once it is ready.
				mPlayer.reset();
				mPlayer.setDataSource(url);
				mPlayer.prepareAsync();
	            }catch (IllegalArgumentException e) {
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
     }
    private MyshengyinOnclick shengyinonclick = new MyshengyinOnclick();
    
    /**
     * Dims the cover image to alpha 0xdf (223) on press and restores 0xff on release. It returns
     * false so the click listener still receives the tap. Rows without a cover image are skipped.
     */
    class MyClickListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {	
			RelativeLayout my= (RelativeLayout)v.getTag();
			ImageView imgView = (ImageView) my.findViewById(R.id.imageView_suo); 
			if(imgView!=null)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					imgView.setPivotX(2); 
					imgView.setPivotY(2); 
					imgView.setAlpha(0xdf);	              
	                imgView.invalidate();	
					break;
				case MotionEvent.ACTION_UP:
					imgView.setPivotX(1); 
					imgView.setPivotY(1); 
					imgView.setAlpha(0xff);	              
	                imgView.invalidate();	
				default:
					break;
				}
			}	
			
			return false;			
		}
	}

    /**
     * Refresh restarts at page 1. Load more advances the page only while more data remains, but it
     * always sends a request.
     */
    class XListViewListener implements XListView.IXListViewListener
    {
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
    		if(!mbNoMore)
    		{
    			mCurMePage++;
    		}
    		postGetMyPublish();
    	}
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
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(LIAOTIAN_TIAOZHUAN_A1);
		 intentFilter.addAction(LIAOTIAN_BOHAOMA);
		 intentFilter.addAction(LIAOTIAN_XIUGAI1);			 		    			    
		 // This receiver takes only broadcasts from within the app: Android 13 and above accept
		 // the export flag, and below it the app's own signature permission is asked of senders.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			 registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		 } else {
			 registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".permission.LIAOTIAN", null);
		 }
	}
	/**
	 * Set once the receiver is registered, so onResume and onDestroy each act at most once.
	 */
	private boolean mReceiverRegistered;
	
	/**
	 * The first two actions copy their extras into a new broadcast with the matching second-stage
	 * action and close this screen; the call action dials the number it carries.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LIAOTIAN_TIAOZHUAN_A1)) {
				
				int d_userid = intent.getIntExtra("d_userid", 0);
				String d_leixin = intent.getStringExtra("d_leixin");
				String d_headpic = intent.getStringExtra("d_headpic");
				String d_username = intent.getStringExtra("d_username");
           
                 Intent bd = new Intent("LIAOTIAN_TIAOZHUAN_A2");
                 bd.putExtra("d_userid", d_userid);
                 bd.putExtra("d_leixin", d_leixin);
                 bd.putExtra("d_headpic", d_headpic);
                 bd.putExtra("d_username", d_username);       
                 
                 // finish() only asks the system to close the activity, so the broadcast sent next
                 // still goes out.
                 finish();
                 
                 sendBroadcast(bd);                 
			}else
				if (intent.getAction().equals(LIAOTIAN_XIUGAI1)) {
					
            	    int huhuanid = intent.getIntExtra("huhuanid", 0);
            	  	String usersn = intent.getStringExtra("usersn");
					
	                 Intent bd = new Intent("LIAOTIAN_XIUGAI2");
	                 bd.putExtra("huhuanid", huhuanid);
	                 bd.putExtra("usersn", usersn);
	                 
	                 finish();
	                 
	                 sendBroadcast(bd);                 
				}else
				if (intent.getAction().equals(LIAOTIAN_BOHAOMA))
				{
            	    String d_leixin = intent.getStringExtra("dianhuahaoma");
					 calltelephoe(d_leixin);
				}	
			}
		
	};
	
    /**
     * Dials directly with ACTION_CALL, which needs the phone-call permission. Numbers of 7 or
     * fewer characters show a toast instead.
     */
    private void calltelephoe(String d_dianhua){
		
		String number = d_dianhua;				
		if(number != "null"
				&&
				number.length() > 7){
			       Intent myInt = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));  
			                startActivity(myInt);  
		}else{
			Toast.makeText(getApplicationContext(), "电话信息不全", Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
}
