/*
 * Shows a paged list of the posts published by one user, whose id, type and name arrive as intent
 * extras, and has a second mode that puts each post on a Baidu map. Each request goes out through
 * MyHttpPost with a message code. mHandle parses the JSON reply into ItemData rows in mData and
 * then redraws the list or the map: code 2 carries a page of posts, 6 a like sent by postZan, 7
 * the like list and 8 the comment list. MmhhListItemAdapter draws each row with a date header, a
 * picture grid, up to three voice clips and a nested list of likes and comments built by
 * PinlunListItemAdapter. All voice clips share one MediaPlayer, and a 100 ms timer animates the
 * icon of the clip that is playing. Button clicks and the pull-to-refresh listener set mDataType
 * and mCurMePage before each fetch, and a receiver registered at the first resume relays chat
 * jumps and places phone calls.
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
import android.text.SpannableString;
import android.text.Spanned;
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
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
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

public class Activityhuhuangenduogudingbak extends Activity implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{

	/**
	 * Same text as the actions the receiver filters on, but onResume and onReceive spell those
	 * strings out literally, so a change here has to be repeated there.
	 */
	private static final String LIAOTIAN_BOHAOMA = "LIAOTIAN_BOHAOMA";
	private static final String LIAOTIAN_TIAOZHUAN_A1 = "LIAOTIAN_TIAOZHUAN_A1";

	private Context mContext;

	private RelativeLayout mReturnBt;
	private RelativeLayout mMaibt;
	private TextView mMaitv;
	private RelativeLayout mAddBt;

	/**
	 * The voice-clip slot now playing. The click handler sets it, and the completion listener and
	 * the animation timer read it. updateMicStatusBOfang uses it without a null check, so it must
	 * be set before playback can start.
	 */
	private  ViewHolder holderPlaying = null;
	private LinearLayout l_head;
	private MapView bmapView;
	private TextView city_item_tvb;
	private TextView mmhh_name_tvmingzi;
	
	private RelativeLayout mMyPublishbt;
	private TextView mMyPublishtv;
	private ImageView image_add;
	private MyOnclick onclick = new MyOnclick();
	private ItemClickListener onitemclick = new ItemClickListener();
	public XListView mListview;
	/**
	 * Action popup with the like and reply entries. Every dismiss also sets it to null, and the
	 * code tests for null to learn whether it is showing.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * Reply popup with the text box. Like popupWindow, it is nulled on each dismiss, and handlers
	 * 7 and 8 close it when a reply comes in.
	 */
	private PopupWindow popupWindow_pinglun = null;
	public ItemData choosetodelete = null;
	private int xianshimoshi = 0;// 0为列表0，1为地图
	/**
	 * Rows shared by the list adapter, the map markers and the reply handler. MmhhListItemAdapter
	 * reads this field directly, so clearing or filling it is what the list shows after
	 * notifyDataSetChanged.
	 */
	public ArrayList<ItemData> mData = new ArrayList<ItemData>();
	private MyHttpPost mPost = new MyHttpPost();
	private int buyOrSell = 0;
	boolean mbBuy = false;
	boolean mbMyPublish = false;
	private TextView mQuyutv;
	private RelativeLayout mQuyubt;
	private boolean mbQuyu=false;
	/**
	 * A new dialog is created for each fetch in postGetMyPublish and is dismissed only when reply
	 * code 2 arrives.
	 */
	ProgressDialog mProgressDialog = null;
	public MmhhListItemAdapter mAdapter;
	private MediaPlayer mPlayer = null;
	/**
	 * Animation tick counter for the playing clip. onPrepared sets it to 0 and
	 * updateMicStatusBOfang cycles it through 1, 2, 3.
	 */
	private int bofangcnt = 0;
	private ArrayList<CategoryItemData> mCategoryListData = new ArrayList<CategoryItemData>();
	private MmhhCategoryItemAdapter mCategoryAdapter = null;
	/**
	 * Dates that have been given a header. Each fresh load clears it, and getView adds to it every
	 * time a header is drawn.
	 */
	private ArrayList<String> hasshowedDate = new ArrayList<String>();
	boolean mIsShowMyPublish = false;
	int mQuyuId = -1;
	/**
	 * Query type sent as dataType: "1" or "4" from the buy button (list or map), "2" or "5" from
	 * the area button, "3" from the publish button.
	 */
	String mDataType = "2";
	int mCurType = 0;
	int mCurMyType = 0;
	/**
	 * 1-based page number. Page 1 means a fresh load that replaces all rows; higher pages append.
	 */
	int mCurMePage = 1;
	/**
	 * Set once a page comes back short, so onLoadMore stops advancing the page and the footer
	 * shows that nothing is left.
	 */
	boolean mbNoMore = false;
	/**
	 * True only while a load-more request is in flight, so the code 2 reply appends rows instead
	 * of replacing them; the reply sets it back to false.
	 */
	boolean mbLoadMore = false;
	/**
	 * Ids of messages this device has liked. initZanList loads them from the "zan" table, doZan
	 * adds to them and isAlreadyZan checks them.
	 */
	private ArrayList<Integer> mZanList = new ArrayList<Integer>();
	/**
	 * Guards postZan so only one like request is in flight; reply code 6 clears it.
	 */
	private boolean mIsZaning = false;
	private void initZanList() {
		// Reads every stored msgid. moveToFirst is false on an empty table, so the list then stays
		// empty. Runs once from onCreate.
		DatabaseHelper helper = new DatabaseHelper(mContext);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("zan", new String[] { "msgid" }, null, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			do {
				mZanList.add(cursor.getInt(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}

	private boolean isAlreadyZan(int msgid) {
		// A logged-out user gets a toast and false, so such a user never counts as having liked.
		// true only when the id is already in mZanList.
		boolean ret = false;
		if (!MySession.getInstance().getIsLogin()) {
			Toast.makeText(mContext, "您还没有登录,请先登陆", Toast.LENGTH_SHORT).show();
		} else if (mZanList.contains(msgid)) {
			ret = true;
		}

		return ret;
	}

	private void doZan(int msgid) {
		// Updates the in-memory list first, then stores the id as text in the "zan" table. Handler
		// code 6 calls it only after the server answers with the success code.
		mZanList.add(msgid);
		DatabaseHelper helper = new DatabaseHelper(mContext);
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("msgid", Integer.toString(msgid));
		db.insert("zan", null, cv);
	}

	void postZan(int msgid) {
		// Drops a second tap while the first like is still pending.
		if (mIsZaning) {
			return;
		}
		mIsZaning = true;

		// Request envelope used by every call here: the id is a timestamp and the sign is derived
		// from that same timestamp, so both must come from one getTimeStamp call.
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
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
		// msgid travels with the request; the code 6 handler reads it back from the message bundle
		// under the key "int".
		mPost.postDataWithInt("/message/doLike", json, mHandle, 6,msgid);
	}
	public void resetMmhhPage() {
		// 重置
		mDataType = "2";
		mCurType = 0;
		mCurMePage = 1;
		mbNoMore = false;
		mbLoadMore = false;
	}
	
	/**
	 * Dispatches on msg.what: 2 is a page of posts, 3 and 4 only toast on success, 6 confirms a
	 * like, 7 rebuilds a row's likes and 8 its comments. Each branch parses mPost.getResponse(),
	 * so mPost must still hold the reply that raised this message. Any code other than "200000"
	 * leaves state unchanged.
	 */
	Handler mHandle = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				// Dismissed before parsing, so the dialog closes even when the reply is malformed.
				mProgressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONObject objdata = obj.getJSONObject("data");
						// On load more, an empty data object marks the end and the rows already
						// shown are kept. On a fresh load, rows and date headers are dropped
						// first.
						if (mbLoadMore) {
							int i = mData.size() - 1;
							if (objdata.length() == 0) {
								mbNoMore = true;
								mListview.setNoMore(mbNoMore);
							}

						} else {
							hasshowedDate.clear();
							mData.clear();
						}

						JSONArray array = objdata.getJSONArray("messages");
						// Pages hold 10 messages, so a short page is the last one: 7 messages set
						// mbNoMore and switch the footer off. A full page of 10 leaves more
						// loading on.
						if (array.length() < 10) {
							mbNoMore = true;
							mListview.setNoMore(mbNoMore);
						}

						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							ItemData dd = new ItemData();
							// Raw JSON of the message, kept with the row.
							dd.serialstr = o.toString();
							dd.id = o.getInt("id");
							dd.type = o.getString("zhuangtai");
							dd.jindu = o.getDouble("jindu");
							dd.weidu = o.getDouble("weidu");
							// Status text "1", "2" or "3" maps to zhuangtai 1 to 3 with a
							// bracketed label; any other value becomes 0 with the draft label.
							if (dd.type.equals("1")) {
								dd.type = "【发布中】";
								dd.zhuangtai = 1;
							} else if (dd.type.equals("2")) {
								dd.type = "【洽谈中】";
								dd.zhuangtai = 2;
							} else if (dd.type.equals("3")) {
								dd.type = "【交易成功】";
								dd.zhuangtai = 3;
							} else {
								dd.type = "【草稿】";
								dd.zhuangtai = 0;
							}
							JSONArray subarray = o
									.getJSONArray("huhuandetails");
							dd.name = o.getString("pubusername");
							dd.zhuti = o.getString("zhuti");
							dd.dizhi = o.getString("dizhi");

							dd.imgurl = o.getString("headerpic");
							dd.gender = o.getString("gender");
							dd.createTime = o.getString("shijian");
							dd.cmtNum = o.getInt("liulan");
							dd.commentNum = Integer.toString(dd.cmtNum);
							dd.userid = o.getInt("userid");
							dd.mainusertyped = o.getString("mainusertyped");
							dd.qiatan = o.getInt("qiatan");
							dd.qiatanStr = Integer.toString(dd.qiatan);
							
							List<String> lista, listb, listc,listd;
							lista = new ArrayList<String>();
							listb = new ArrayList<String>();
							listc = new ArrayList<String>();
							listd= new ArrayList<String>();
							String comment = "";
							// Detail entries are sorted by miaoshutype. "1" is text: non-empty
							// entries are collected and joined with newlines, so "a" then "b"
							// gives content "a\nb". "2" is an image URL. "3" is a voice-clip URL
							// with its duration.
							for (int m = 0; m < subarray.length(); m++) {
								JSONObject bb = subarray.getJSONObject(m);
								if (bb.getString("miaoshutype").equals("1")) {
									if (bb.getString("miaoshu").length() > 0) {
										lista.add(bb.getString("miaoshu"));

										if (!comment.equals("")) {
											comment = comment + "\n"
													+ bb.getString("miaoshu");
										} else {
											comment = comment
													+ bb.getString("miaoshu");
										}
									}
								} else if (bb.getString("miaoshutype")
										.equals("2")) {
									listb.add(bb.getString("miaoshu"));
								} else if (bb.getString("miaoshutype")
										.equals("3")) {
									listc.add(bb.getString("miaoshu"));
									// A missing duration becomes "0" so listd stays aligned with
									// listc index for index; getView reads both arrays with the
									// same index and parses the duration as an integer.
									if(bb.isNull("shichang")){
										listd.add("0");
									}else{
									    listd.add(bb.getString("shichang"));
									}
								}
							}

							int size = lista.size();
							dd.mMiaoshuArray = lista.toArray(new String[size]);
							int sizeb = listb.size();
							dd.mImageArray = listb.toArray(new String[sizeb]);
							int sizec = listc.size();
							dd.mShengyinArray = listc.toArray(new String[sizec]);
							// Sized with sizec because listd always has exactly as many entries as
							// listc.
							dd.mShengyinArray_shichang=listd.toArray(new String[sizec]);
							dd.imgCount = sizeb;
							dd.content = comment;
							dd.zanNum = o.getInt("dianzan");
							dd.zanStr = Integer.toString(dd.zanNum);
							// Empty image and voice arrays become null because getView tests for
							// null to drop those sections. The duration array stays a non-null,
							// possibly empty array.
							if (sizeb <= 0) {
								dd.mImageArray = null;
							}
							if (sizec <= 0) {
								dd.mShengyinArray = null;
							}
							// Likes become leixin 0 entries, and their usernames are joined with
							// commas: likes from A and B give "A,B".
							JSONArray huhuandianzans = o
									.getJSONArray("huhuandianzans");
							dd.dianzanlist = new ArrayList<Itemdianzan>();
							dd.dianzanlist.clear();
							dd.dianzanandpinglunlist = new ArrayList<Itemdianzan>();
							dd.onlypinglunlist = new ArrayList<Itemdianzan>();
							dd.onlypinglunlist.clear();
							dd.dianzanandpinglunlist.clear();
							int ccc=0;
							String dianzan = "";
							for (ccc = 0; ccc < huhuandianzans.length(); ccc++) {
								Itemdianzan temp = new Itemdianzan();
								JSONObject oo = huhuandianzans.getJSONObject(ccc);
								temp.huhuanid = oo.getInt("huhuanid");
								temp.id = oo.getInt("id");
								temp.leixin = 0;
								temp.neirong = oo.getString("username");
								temp.userid = oo.getInt("userid");
								temp.username = oo.getString("username");
								temp.usertype = oo.getString("usertype");
								if (dianzan.equals("")) {
									dianzan = temp.username;
								} else {
									dianzan = dianzan + "," + temp.username;
								}

								dd.dianzanlist.add(temp);
							}
							// A single summary entry, with zero ids and the joined names as
							// neirong, goes first in the combined list. PinlunListItemAdapter
							// draws it as the like line. It is added only when there is at least
							// one like.
							if (!dianzan.equals("")) {
								Itemdianzan temp = new Itemdianzan();
								temp.huhuanid = 0;
								temp.id = 0;
								temp.leixin = 0;
								temp.neirong = dianzan;
								temp.userid = 0;
								temp.username = "";
								temp.usertype = "";

								dd.dianzanandpinglunlist.add(temp);
							}

							// Comments become leixin 1 entries and go into both lists.
							// onlypinglunlist lets handler 7 rebuild the combined list after likes
							// change without fetching comments again.
							JSONArray huhuandianzansb = o
									.getJSONArray("huhuancomments");
							for (ccc = 0; ccc < huhuandianzansb.length(); ccc++) {
								Itemdianzan tempb = new Itemdianzan();
								JSONObject oo = huhuandianzansb.getJSONObject(ccc);
								tempb.huhuanid = oo.getInt("huhuanid");
								tempb.id = oo.getInt("id");
								tempb.leixin = 1;
								tempb.neirong = oo.getString("comment");
								tempb.userid = oo.getInt("userid");
								tempb.username = oo.getString("username");
								tempb.usertype = oo.getString("usertype");
								tempb.touserid = oo.getInt("touserid");
								tempb.tousername = oo.getString("tousername");
								tempb.tousertype = oo.getString("tousertype");

								dd.dianzanandpinglunlist.add(tempb);
								dd.onlypinglunlist.add(tempb);
							}

							mData.add(dd);
						}

						// Stops both pull indicators before redrawing, whichever gesture started
						// the request.
						stopListViewLoad();
						// 显示
						if (xianshimoshi == 0) {

							// List mode only needs the adapter refreshed. Map mode redraws every
							// marker from mData.
							mAdapter.notifyDataSetChanged();
						} else {
							showToMap();

						}
						if (mbLoadMore) {
							mbLoadMore = false;
						}
					}

				} catch (JSONException e) {
					// On malformed JSON, rows parsed before the bad entry stay in mData, but the
					// adapter is not notified here.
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
			} else if (msg.what == 4) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						Toast.makeText(mContext, "成功删除", Toast.LENGTH_SHORT)
								.show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 6) {
				// Cleared before parsing, so a failed or malformed reply still allows another
				// like.
				mIsZaning = false;
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						Bundle bd = msg.getData();
						int msgid = bd.getInt("int");
						doZan(msgid);
						Toast.makeText(mContext, "已赞", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 7) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONArray huhuandianzansb = obj.getJSONArray("data");
						// huhuanidmain_caozuo holds the id postDianzan sent. When that id is 0,
						// the row is found from the first returned entry's huhuanid instead. The
						// reply is the full like list of the message, so the row's likes are
						// rebuilt from scratch.
						int mainid = Integer.valueOf(huhuanidmain_caozuo);
						ItemData bb = getByMAINid(Integer
								.valueOf(huhuanidmain_caozuo));
						// A message that is no longer loaded has no row to update.
						if (bb != null) {
							bb.dianzanlist.clear();
						} else if (mainid != 0) {
							return;
						}
						String dianzan = "";
						for (int ccc = 0; ccc < huhuandianzansb.length(); ccc++) {
							JSONObject oo = huhuandianzansb.getJSONObject(ccc);
							if (mainid == 0) {
								mainid = oo.getInt("huhuanid");
								bb = getByMAINid(mainid);
								if (bb == null) {
									return;
								}
								bb.dianzanlist.clear();
							}

							Itemdianzan temp = new Itemdianzan();
							temp.huhuanid = oo.getInt("huhuanid");
							temp.id = oo.getInt("id");
							temp.leixin = 0;
							temp.neirong = oo.getString("username");
							temp.userid = oo.getInt("userid");
							temp.username = oo.getString("username");
							temp.usertype = oo.getString("usertype");
							if (dianzan.equals("")) {
								dianzan = temp.username;
							} else {
								dianzan = dianzan + "," + temp.username;
							}

							bb.dianzanlist.add(temp);
						}
						// With id 0 and an empty array, no row was ever found, so there is nothing
						// to update.
						if (bb == null) {
							return;
						}
						// The combined list is rebuilt in the same order code 2 uses: the like
						// summary first, when any likes remain, then the row's stored comments.
						bb.dianzanandpinglunlist.clear();
						if (!dianzan.equals("")) {
							Itemdianzan temp = new Itemdianzan();
							temp.huhuanid = 0;
							temp.id = 0;
							temp.leixin = 0;
							temp.neirong = dianzan;
							temp.userid = 0;
							temp.username = "";
							temp.usertype = "";
							bb.dianzanandpinglunlist.add(temp);
						}
						for (int dd = 0; dd < bb.onlypinglunlist.size(); dd++) {
							Itemdianzan temp = bb.onlypinglunlist.get(dd);
							bb.dianzanandpinglunlist.add(temp);
						}

						// Both the like and the comment replies close the reply popup and redraw
						// the list.
						if (popupWindow_pinglun != null) {
							popupWindow_pinglun.dismiss();
							popupWindow_pinglun = null;
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 8) {
				// The reply is the full comment list of one message, identified by the first
				// entry's huhuanid. The like summary is rebuilt from the row's current
				// dianzanlist, then both comment lists are cleared and refilled. With an empty
				// array the loop never runs: the row is left as it was, but the popup still closes
				// and the list redraws.
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONArray huhuandianzansb = obj.getJSONArray("data");
						int mainid = 0;
						ItemData bb = null;
						String dianzan = "";
						for (int ccc = 0; ccc < huhuandianzansb.length(); ccc++) {
							JSONObject oo = huhuandianzansb.getJSONObject(ccc);
							if (mainid == 0) {
								mainid = oo.getInt("huhuanid");
								bb = getByMAINid(mainid);
								// a message that is no longer loaded has no row to update
								if (bb == null) {
									break;
								}
								if (bb.dianzanlist != null) {
									for (int dd = 0; dd < bb.dianzanlist
											.size(); dd++) {
										Itemdianzan temp = bb.dianzanlist
												.get(dd);
										if (dianzan.equals("")) {
											dianzan = temp.username;
										} else {
											dianzan = dianzan + ","
													+ temp.username;
										}

									}

								}
								bb.dianzanandpinglunlist.clear();
								bb.onlypinglunlist.clear();
								if (!dianzan.equals("")) {
									Itemdianzan temp = new Itemdianzan();
									temp.huhuanid = 0;
									temp.id = 0;
									temp.leixin = 0;
									temp.neirong = dianzan;
									temp.userid = 0;
									temp.username = "";
									temp.usertype = "";
									bb.dianzanandpinglunlist.add(temp);
								}

							}

							Itemdianzan tempb = new Itemdianzan();
							tempb.huhuanid = oo.getInt("huhuanid");
							tempb.id = oo.getInt("id");
							tempb.leixin = 1;
							tempb.neirong = oo.getString("comment");
							tempb.userid = oo.getInt("userid");
							tempb.username = oo.getString("username");
							tempb.usertype = oo.getString("usertype");
							tempb.touserid = oo.getInt("touserid");
							tempb.tousername = oo.getString("tousername");
							tempb.tousertype = oo.getString("tousertype");

							bb.dianzanandpinglunlist.add(tempb);
							bb.onlypinglunlist.add(tempb);

						}

						if (popupWindow_pinglun != null) {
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

	// 按比例缩放图片
	Transformation transformation = new Transformation() {

		// Picasso transformation for single pictures. Portrait images get width 270 and the rest
		// get 362, and the height keeps the source ratio: 1000x500 gives 362x181, and 600x900
		// gives 270x405.
		@Override
		public Bitmap transform(Bitmap source) {
			// 根据图片大小算出参数
			int targetWidth = 362;
			if (source.getHeight() > source.getWidth()) {
				targetWidth = 270;
			}

			double aspectRatio = (double) source.getHeight()
					/ (double) source.getWidth();
			int targetHeight = (int) (targetWidth * aspectRatio);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
					targetHeight, false);
			// Picasso's contract is that a transformation returning a new bitmap must recycle the
			// source.
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			return "transformation desiredWidth";
		}
	};

	/**
	 * Linear scan that returns the first row with that message id, or null when the message is not
	 * loaded. Handlers 7 and 8 rely on the null.
	 */
	public ItemData getByMAINid(int idbb) {

		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).id == idbb) {
				ItemData data = mData.get(i);
				return data;
			}
		}
		return null;
	}

	/**
	 * 结束刷新
	 */
	private void stopListViewLoad() {
		mListview.stopRefresh();
		mListview.stopLoadMore();
		mListview.setRefreshTime("刚刚");
	}

	void setBuyItemData(int value) {
	}

	private BaiduMap mMap;
	BitmapDescriptor mBd2;
	int mCityId;
	/**
	 * Puts the list into its refreshing look without going through the pull gesture.
	 */
	public void setRefreshState() {
		mListview.setRefreshingState();
	}
	/**
	 * Fetches one page of posts for d_userid and d_usertype, using mDataType and mCurMePage. All
	 * four must be set before the call. The reply arrives as code 2 in mHandle.
	 */
	public void postGetMyPublish() {
		// 个人中心数据	
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("获取信息");
		mProgressDialog.setMessage("正在获取..");
		mProgressDialog.show();
		if (mListview != null) {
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
			data.put("zduserid", d_userid);
			data.put("zdusertype", d_usertype);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Page 1 clears rows before sending, so stale rows vanish at once. The code 2 handler
		// clears again on any reply that is not a load more.
		if (mCurMePage == 1) {
			hasshowedDate.clear();
			mData.clear();
		}
		mPost.postData("/huhuanmessage/myotherList", json, mHandle, 2);
	}
	
	/**
	 * mMap.clear() also removes the own-position marker that setmapInithua placed, so map mode
	 * shows only the post markers.
	 */
	private void showToMap() {
		mMap.clear();

		for (int i = 0; i < mData.size(); i++) {
			ItemData sd = mData.get(i);
			double juli = Distancecalcu.getDistance(sd.jindu, sd.weidu,
					MySession.getInstance().getMyCurCity().jindu,
					MySession.getInstance().getMyCurCity().weidu);
			// Rounding mode 4 is ROUND_HALF_UP. 850.4 becomes 850.0 and shows "(相距约850.0米)".
			// 1234.56 becomes 1235, then 0.001*1235 rounds to one place as 1.2 and is shown with
			// 公里.
			double ccjuli = new BigDecimal(juli).setScale(0, 4).doubleValue();
			String distance = "";
			if (ccjuli < 1000) {
				distance = "(相距约" + String.valueOf(ccjuli) + "米)";
			} else {
				BigDecimal dd = new BigDecimal(0.001 * ccjuli);
				double ccjulid = dd.setScale(1, 4).doubleValue();
				distance = "(相距约" + String.valueOf(ccjulid) + "公里)";
			}
			// LatLng takes latitude first, so weidu goes first here, while getDistance above is
			// given jindu first.
			LatLng point = new LatLng(sd.weidu, sd.jindu);
			OverlayOptions option = new MarkerOptions().position(point)
					.draggable(false).icon(mBd2);
			Marker mk = (Marker) (mMap.addOverlay(option));
			Bundle bd = new Bundle();
			bd.putInt("id", sd.id);
			bd.putString("name", sd.zhuti);
			bd.putString("distance", distance);
			// The marker click listener reads id and name from this bundle. The distance text is
			// stored with them.
			mk.setExtraInfo(bd);
		}
	}

	BitmapDescriptor mBd;

	/**
	 * 地图初始化
	 */
	private void setmapInithua() {
		// Clears the map, puts the own-position marker at the current city and centres on it. It
		// then animates to zoom 16 and animates to the point again.
		mMap.clear();
		// 本地位置
		mBd = BitmapDescriptorFactory.fromResource(R.drawable.my_pos);
		LatLng point = new LatLng(MySession.getInstance().getMyCurCity().weidu,
				MySession.getInstance().getMyCurCity().jindu);
		OverlayOptions option = new MarkerOptions().position(point)
				.draggable(false).icon(mBd);
		mMap.addOverlay(option);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mMap.setMapStatus(u);

		// 移动
		MapStatus ms = new MapStatus.Builder(mMap.getMapStatus())
				.zoom((float) 16).build();
		MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms);
		mMap.animateMapStatus(u1);
		mMap.animateMapStatus(u);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		parent_view = (View) findViewById(R.layout.activity_huhuan_gengduoguding);
		// The layout is set before any findViewById below, since all of those look up views inside
		// it.
		setContentView(R.layout.activity_huhuan_gengduoguding);
		mReturnBt = (RelativeLayout) findViewById(R.id.mmhh_return_bt);
		mReturnBt.setOnClickListener(onclick);
		image_add = (ImageView) findViewById(R.id.imageView2);
		// Tag "1" means map mode to MyOnclick, so the performClick at the end of onCreate flips
		// into list mode and starts the first fetch.
		image_add.setTag("1");
		image_add.setImageResource(R.drawable.liebiao);
		// 地图相关
		bmapView = (MapView) findViewById(R.id.bmapView);
		city_item_tvb = (TextView) findViewById(R.id.city_item_tv);
		// The map stays hidden because list mode is where the screen starts.
		bmapView.setVisibility(View.GONE);
		mBd2 = BitmapDescriptorFactory.fromResource(R.drawable.fxp);
		mMap = bmapView.getMap();
		mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mMap.setMyLocationEnabled(true);
		mAddBt = (RelativeLayout) findViewById(R.id.mmhh_add_bt);
		mAddBt.setOnClickListener(onclick);
		l_head = (LinearLayout) findViewById(R.id.l_head);	
		l_head.setVisibility(View.GONE);
		

		try {
			// One player serves every voice clip and is reused through reset(). If setup throws,
			// the error is only logged.
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnPreparedListener(this);
			mPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// When a clip ends, its slot shows the idle icon and its duration
							// again.
							if (holderPlaying != null) {
								holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
								holderPlaying.tv_chatcontent.setText(holderPlaying.timelong);
							}
						}
					});
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}

		mListview = (XListView) findViewById(R.id.mmhh_lv);
		// Pull-to-refresh and load more go through XListViewListener, which adjusts paging and
		// refetches.
		mListview.setXListViewListener(new XListViewListener());
		mListview.setPullLoadEnable(true);

		// The adapter reads the activity's mData directly, so later fills of mData show after
		// notifyDataSetChanged.
		mAdapter = new MmhhListItemAdapter(mContext, mData);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on position 0 are ignored; other taps show a toast with the row's layout
				// width and height.
				if (position != 0) {
					View pp = view;
					ViewGroup.LayoutParams lp = pp.getLayoutParams();
					Toast.makeText(mContext, "w:" + lp.width + " h:" + lp.height,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		mMaibt = (RelativeLayout) findViewById(R.id.mmhh_buy_bt);
		mMaitv = (TextView) findViewById(R.id.unorder_seller_name);
		mMaibt.setOnClickListener(onclick);
		mMyPublishbt = (RelativeLayout) findViewById(R.id.mmhh_publish_bt);
		mMyPublishtv = (TextView) findViewById(R.id.textView4);
		mMyPublishbt.setOnClickListener(onclick);
		mQuyubt = (RelativeLayout) findViewById(R.id.mmhh_quyu_bt);
		mQuyutv = (TextView) findViewById(R.id.quyu_tv);
		mQuyubt.setOnClickListener(onclick);
		mCityId = MySession.getInstance().getCityInfo(mContext).id;
		// Liked ids must be loaded before any like check runs.
		initZanList();
		// Initialised before the marker listener is attached and before the first fetch.
		setmapInithua();	
		mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				Bundle bd = marker.getExtraInfo();
				if (bd != null) {
					final int id = bd.getInt("id");
					final String name = bd.getString("name");
					button.setText("\n" + name+"\n");
					button.setTextColor(Color.rgb(0, 0, 0));

					InfoWindow.OnInfoWindowClickListener listener = null;
					listener = new InfoWindow.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick() {
							Bundle bd = new Bundle();
							int shopid = marker.getExtraInfo().getInt("id");
							// Either branch ends by hiding the window when it is tapped.
							if (shopid > 0) {					
								mMap.hideInfoWindow();
							} else {
								CityInfo ci = MySession.getInstance().getMyCurCity();
								double jindu = ci.jindu;
								double weidu = ci.weidu;
								String name = ci.name;
								jindu = marker.getExtraInfo().getDouble("jindu");
								weidu = marker.getExtraInfo().getDouble("weidu");
								name = marker.getExtraInfo().getString("name");

								mMap.hideInfoWindow();
							}
						}
					};
					LatLng ll = marker.getPosition();
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button), ll, -47,
							listener);
					mMap.showInfoWindow(mInfoWindow);

				}
				return true;
			}
		});
		Intent it = getIntent();
		// The activity must be started with d_username, d_userid and d_usertype extras. There is
		// no fallback when the bundle is missing.
		Bundle bd = it.getExtras();
		d_username=bd.getString("d_username");
		d_userid=bd.getInt("d_userid");
		d_usertype=bd.getString("d_usertype");
		city_item_tvb.setText(d_username+"的呼唤");
		// The first fetch starts here, after d_userid and d_usertype are read, because the request
		// sends them.
		mAddBt.performClick();

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			CategoryItemData data = mCategoryListData.get(position);
			mbNoMore = false;
			mbLoadMore = false;
			mData.clear();
			hasshowedDate.clear();
			mAdapter = new MmhhListItemAdapter(mContext, mData);
			mListview.setAdapter(mAdapter);

			setRefreshState();

		}
	}

	private MyshengyinOnclick shengyinonclick=new MyshengyinOnclick();
	
	/**
	 * Plays the clip of the tapped voice slot. Tags on the slot's icon, text and container all
	 * hold the same ViewHolder.
	 */
	class MyshengyinOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ViewHolder temp = (ViewHolder) v.getTag();
			// indexsy is the row position set in getView, so any slot built there passes this
			// check.
			if (temp.indexsy >= 0) {
				holderPlaying = temp;
				String url = holderPlaying.urltporsy;
			
					// 播放
					if (url.length() < 10) {
						holderPlaying = null;
					} else {

						try {
							//开始播放						
							holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
							holderPlaying.tv_chatcontent.setVisibility(View.VISIBLE);
							// reset() lets the one player take a new source whether it is idle,
							// playing or finished. prepareAsync returns at once, and onPrepared
							// then starts playback and the animation.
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

	}
	
	
	/**
	 * State of one voice slot. numberArray holds three animation frames in indexes 0 to 2 and the
	 * idle icon in index 3. timelong is the duration text, indexsy the row position and urltporsy
	 * the clip URL.
	 */
	private final class ViewHolder {

		TextView tv_chatcontent;
		ImageView image_shengyin;
		ImageView imageView_delete;
		ImageView iv_userhead;
		TextView tv_sendtime;
		TextView tv_username;
		String timelong="";
		String urltporsy = "";
		int indexsy = 0;
		int[] numberArray = new int[4];
	}

	/**
	 * Tick interval of the play animation, in milliseconds.
	 */
	private int SPACE = 100;// 间隔取样时间
	private final Handler mHandler_bofang = new Handler();

	private Runnable mUpdateMicStatusTimerBofang = new Runnable() {
		public void run() {
			updateMicStatusBOfang();
		}
	};

	/**
	 * Animation tick. Starting from 0, tick 1 shows frame 0, tick 2 frame 1 and tick 3 frame 2,
	 * then the counter goes back to 0, so the frames cycle every 300 ms. It reschedules itself
	 * only while the player is playing; once playback stops it shows the idle icon and the chain
	 * ends.
	 */
	private void updateMicStatusBOfang() {

		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				bofangcnt++;

				if (bofangcnt == 0 || bofangcnt == 1) {
					holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
					
				} else if (bofangcnt == 2) {
					holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[1]);
					
				} else {
					holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[2]);
					
					bofangcnt = 0;
				}
				mHandler_bofang.postDelayed(mUpdateMicStatusTimerBofang, SPACE);
			} else {
				holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
			}
		} else {
			holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
		}
	}

	@Override
	protected void onDestroy() {
		// Callbacks are removed before release, so no tick runs against the released player.
		mHandler_bofang.removeCallbacks(mUpdateMicStatusTimerBofang);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// the flag set in onResume decides.
		if (mReceiverRegistered) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Reacts only to the shared player: it resets the frame counter, starts playback and runs
		// the first tick at once.
		if (mp.equals(mPlayer)) {
			bofangcnt = 0;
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
	 * Draws category names. A recycled row keeps its TextView in the tag, and gravity is set again
	 * on every call.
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
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			TextView tv;
			if (view == null) {
				view = mInflater.inflate(R.layout.city_item, null);
				tv = (TextView) view.findViewById(R.id.city_item_tv);
				tv.setGravity(Gravity.LEFT);
				tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
				view.setTag(tv);
			} else {
				tv = (TextView) view.getTag();

			}
			tv.setGravity(Gravity.LEFT);
			tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
			tv.setText(mData.get(position).name);

			return view;
		}
	}

	/**
	 * Sends a like request for one message. The same request goes out whether the popup label read
	 * 赞 or 取消. The id is kept in huhuanidmain_caozuo for reply code 7, which rebuilds the row from
	 * the returned like list.
	 */
	public void postDianzan(String huhuanidmain) {
		huhuanidmain_caozuo = huhuanidmain;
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

	/**
	 * Sends a top-level comment on the row held in editText_b's tag, which is set when the reply
	 * popup opens. touserid 0 makes it draw as "name:text". editText_b exists only after that
	 * popup is built, and btn_send in it is what calls this.
	 */
	public void postPinglun() {
		// 提交评论
		if (editText_b.getText().length() < 1) {
			Toast.makeText(mContext, "回复不能为空", Toast.LENGTH_SHORT).show();
		} else {
			ItemData aa = (ItemData) editText_b.getTag();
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

	static class QuyuData {
		String name;
		int id;
	}

	/**
	 * Adds a colour span to the given range and returns the same SpannableString it was given.
	 */
	public SpannableString getSpanS(int color, SpannableString ss,
			int startindex, int endindex) {

		ss.setSpan(new ForegroundColorSpan(color), startindex, endindex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;

	}

	/**
	 * Styles "A回复B:text" or "A:text" with blue-grey names and dark text, all at 13 dp. For
	 * "Tom回复Ann:hi": huifu is 3, so "Tom" is [0,3), "回复" [3,5), "Ann" [5,8), and the colon at 8
	 * starts the dark span [8,11). The first "回复" and the first ":" decide the split.
	 */
	public SpannableString getSpanSzhijiehuifu(String ss) {

		SpannableString sp = new SpannableString(ss);
		int huifu = ss.indexOf("回复");
		// Only an index above 0 counts, so text that starts with "回复" takes the plain branch.
		if (huifu > 0) {
			int start = 0;
			int end = huifu;
			int maohao = ss.indexOf(":");
			sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)),
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(13, true), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(Color.argb(255, 23, 23, 23)),
					end, end + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(13, true), end, end + 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(Typeface.NORMAL), end, end + 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			sp.setSpan(
					new ForegroundColorSpan(Color.argb(255, 94, 113, 153)),
					end + 2, maohao, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(13, true), end + 2, maohao,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(Color.argb(255, 23, 23, 23)),
					maohao, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(Typeface.NORMAL), maohao, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(13, true), maohao, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			sp.setSpan(new StyleSpan(Typeface.NORMAL), maohao, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			int start = 0;

			// The text must contain ':', because its first index ends the name span and setSpan
			// rejects a negative end.
			int end = ss.indexOf(":");
			sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)),
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(13, true), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			sp.setSpan(new ForegroundColorSpan(Color.argb(255, 23, 23, 23)),
					end, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(13, true), end, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(Typeface.NORMAL), end, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		return sp;

	}

	/**
	 * Date header styling. "今天" or "昨天" is black, bold and 31 dp. Otherwise the text is day plus
	 * month, such as "053月": "05" is [0,2) at 31 dp bold, the rest is 15 dp, and bold starts again
	 * at index 3, so only "月" is bold there.
	 */
	public SpannableString RiqiSpanable(String ss) {
		SpannableString sp = new SpannableString(ss);
		if (ss.equals("今天") || ss.equals("昨天")) {
			// 大
			int start = 0;
			int end = 2;
			sp.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(31, true), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			// 大
			int start = 0;
			int end = 2;
			sp.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(31, true), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			sp.setSpan(new ForegroundColorSpan(Color.BLACK), 2, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(15, true), 2, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(Typeface.BOLD), 3, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		return sp;

	}

	/**
	 * Whole like summary in blue-grey at 13 dp.
	 */
	public SpannableString getSpanSDianzan(String ss) {
		SpannableString sp = new SpannableString(ss);
		int start = 0;

		int end = ss.length();
		sp.setSpan(new ForegroundColorSpan(Color.argb(255, 94, 113, 153)),
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		sp.setSpan(new AbsoluteSizeSpan(13, true), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;

	}

	/**
	 * The constructor does not keep the list it is given; rows come from the activity's mData.
	 * getItem returns null and getItemId returns 0.
	 */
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
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored. The steps below
			// remove child views for missing parts, so a reused view could lack them.
			final ItemData idata = mData.get(position);
			boolean shifouxianshi;
			// ":01" is appended before each date helper call, here and below, and the header rule
			// compares this row's day with the row above it.
			String riqi = Distancecalcu.GetRiQI(idata.createTime + ":01");
			// a row shows the date when it is the first of its day, also when it is drawn again
			if (position > 0 && riqi.equals(Distancecalcu.GetRiQI(mData.get(position - 1).createTime + ":01"))) {
				shifouxianshi = false;
			} else {
				shifouxianshi = true;
				hasshowedDate.add(riqi);
			}
			String riqizwen = Distancecalcu
					.GerenXiangceRiQi(idata.createTime + ":01");
			String ri = "";
			String yue = "";
			// "今天" and "昨天" are used as they are. Other values are read as yyyy-MM-dd: month "03"
			// becomes "3月", day "05" stays, and the header becomes "053月".
			if (riqizwen.equals("今天") || riqizwen.equals("昨天")) {
				ri = riqizwen;
			} else {
				int month = Integer.valueOf(riqizwen.substring(5, 7));
				ri = riqizwen.substring(8, 10);
				yue = String.valueOf(month) + "月";
			}
			View view = mInflater.inflate(R.layout.mmhhhuhuan_list_item_pengyouquanguding,
					null);
			final ItemView view1 = new ItemView();
			// 月
			view1.t_yue = (TextView) view.findViewById(R.id.t_yue);
			view1.txt_xuxian = (TextView) view.findViewById(R.id.txt_xuxian);
			view1.rmainrelate = (RelativeLayout) view
					.findViewById(R.id.rmainrelate);
			view1.imageView1_weiyi = (ImageView) view
					.findViewById(R.id.imageView1_weiyi);
			view1.lll_listview = (LinearLayout) view
					.findViewById(R.id.lll_listview);
			view1.listpinglun = (ListView) view.findViewById(R.id.listpinglun);
			view1.image_sanjiaoxin = (ImageView) view
					.findViewById(R.id.image_sanjiaoxin);

			// Without a header, the dotted line is removed and the label is left empty.
			if (!shifouxianshi) {
				view1.rmainrelate.removeView(view
						.findViewById(R.id.txt_xuxian));
				view1.t_yue.setText("");
			} else {
				view1.t_yue.setText(RiqiSpanable(ri + yue));
			}
			view1.name = (TextView) view.findViewById(R.id.mmhh_name_tv);
			view1.content = (TextView) view.findViewById(R.id.mmhh_content_tv);
			view1.createTime = (TextView) view.findViewById(R.id.textView2);
			view1.mmhh_name_tvmingzi = (TextView) view
					.findViewById(R.id.mmhh_name_tvmingzi);
			view1.image_jiantou = (ImageView) view.findViewById(R.id.jian_tou);
			view1.imgs_sy[0] = (ImageView) view
					.findViewById(R.id.imageViewsy_1);
			view1.imgs_sy[1] = (ImageView) view
					.findViewById(R.id.imageViewsy_2);
			view1.imgs_sy[2] = (ImageView) view
					.findViewById(R.id.imageViewsy_3);
			view1.textsys[0] = (TextView) view
					.findViewById(R.id.tv_chatcontent_1);
			view1.textsys[1] = (TextView) view
					.findViewById(R.id.tv_chatcontent_2);
			view1.textsys[2] = (TextView) view
					.findViewById(R.id.tv_chatcontent_3);

			// The arrow carries its row, so the popup click reads the row from the tag rather than
			// from position.
			view1.image_jiantou.setTag(idata);
			view1.image_jiantou.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View popupWindow_view = getLayoutInflater().inflate(
							R.layout.activity_popupwindow_right, null, false);
					RelativeLayout r_dianzan = (RelativeLayout) popupWindow_view
							.findViewById(R.id.r_dianzan);
					RelativeLayout r_pinglun = (RelativeLayout) popupWindow_view
							.findViewById(R.id.r_pinglun);

					TextView t_xuxiana = (TextView) popupWindow_view
							.findViewById(R.id.t_xuxiana);
					ItemData item = (ItemData) v.getTag();
					int[] location = new int[2];

					v.getLocationOnScreen(location);
					// Popup size comes from the arrow's x position. At x 800 the popup is 400 wide
					// and 100 tall, shown at x 800-400-10 = 390 and 15 px above the arrow's top.
					int h = location[0] / 2;
					int y = location[0] / 8;
					boolean haszan = false;
					// Only a like entry from this user with the same app type counts, and it
					// switches the label to 取消.
					for (int i = 0; i < item.dianzanlist.size(); i++) {
						Itemdianzan like = item.dianzanlist.get(i);
						if (like.userid == MySession.getInstance().myuserid
								&& like.usertype.equals(MyConfig.APPTYPE)
								&& like.leixin == 0) {
							haszan = true;
							break;
						}
					}
					if (haszan) {
						t_xuxiana.setText("取消");
					} else {
						t_xuxiana.setText("赞");
					}

					// The like entry carries the message id, which postDianzan sends as a string;
					// the reply entry carries the whole row.
					r_dianzan.setTag(item.id);
					r_pinglun.setTag(item);
					r_dianzan.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							postDianzan(v.getTag().toString());
							// popupWindow is set below, before this popup can be tapped, so it is
							// non-null here.
							popupWindow.dismiss();
							popupWindow = null;
						}
					});
					r_pinglun.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ItemData idatab = (ItemData) arg0.getTag();
							// 获取自定义布局文件的视图
							View popupWindow_view = getLayoutInflater()
									.inflate(R.layout.activity_popupwindow_huifu,
											null, false);

							TextView bxuxian = (TextView) popupWindow_view
									.findViewById(R.id.bxuxian);
							bxuxian.setBackgroundColor(Color.rgb(0, 200, 40));
							editText_b = (EditText) popupWindow_view
									.findViewById(R.id.editText_b);
							btn_send = (Button) popupWindow_view
									.findViewById(R.id.btn_send);
							btn_send.setOnClickListener(onclick);

							editText_b.setHint("回复" + idatab.name);
							btn_send.setTag(arg0.getTag());
							// Both are tagged with the row, so postPinglun knows which message the
							// comment belongs to.
							editText_b.setTag(arg0.getTag());

							// Focusable, so the text box can take the soft keyboard.
							popupWindow_pinglun = new PopupWindow(
									popupWindow_view, LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT, true);

							popupWindow_view.setFocusableInTouchMode(true);

							popupWindow_view
									.setOnKeyListener(new View.OnKeyListener() {
										@Override
										public boolean onKey(View v,
												int keyCode, KeyEvent event) {
											if ((keyCode == KeyEvent.KEYCODE_BACK)
													&& popupWindow_pinglun != null) {
												popupWindow_pinglun.dismiss();
												popupWindow_pinglun = null;
											}
											return false;
										}

									});

							popupWindow_view
									.setOnTouchListener(new View.OnTouchListener() {

										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											if (popupWindow_pinglun != null
													&& popupWindow_pinglun
															.isShowing()) {
												popupWindow_pinglun.dismiss();
												popupWindow_pinglun = null;
											}
											return false;
										}
									});
							// The action popup is closed before the reply popup shows.
							popupWindow.dismiss();
							popupWindow = null;
							popupWindow_pinglun.setFocusable(true);
							// PopupWindow keeps one soft-input mode, so the second call replaces
							// the first and ADJUST_RESIZE is the mode that applies.
							popupWindow_pinglun
									.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
							popupWindow_pinglun
									.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							popupWindow_pinglun.showAtLocation(arg0,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

						}
					});

					// Created after the listeners above; they only run on later taps, by which
					// time this field is set.
					popupWindow = new PopupWindow(popupWindow_view, h, y, true);

					popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
							location[0] - popupWindow.getWidth() - 10,
							location[1] - 15);
					Activityhuhuangenduogudingbak.this.overridePendingTransition(
							R.anim.img_scale_in, R.anim.img_scale_out);

					// A touch that reaches the popup's root view closes it. Returning false leaves
					// the event unconsumed.
					popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
						@Override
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
					// Back closes the popup; returning false still lets the key through.
					popupWindow_view.setOnKeyListener(new View.OnKeyListener() {

						@Override
						public boolean onKey(View v, int keyCode,
								KeyEvent event) {
							if ((keyCode == KeyEvent.KEYCODE_BACK)
									&& popupWindow != null) {
								popupWindow.dismiss();
								popupWindow = null;
							}
							return false;
						}
					});

				}
			});

			// Nine image slots, so a row can show at most nine pictures.
			view1.imgs[0] = (ImageView) view.findViewById(R.id.imageView1);
			view1.imgs[1] = (ImageView) view.findViewById(R.id.imageView2);
			view1.imgs[2] = (ImageView) view.findViewById(R.id.imageView3);
			view1.imgs[3] = (ImageView) view.findViewById(R.id.imageView4);
			view1.imgs[4] = (ImageView) view.findViewById(R.id.imageView5);
			view1.imgs[5] = (ImageView) view.findViewById(R.id.imageView6);
			view1.imgs[6] = (ImageView) view.findViewById(R.id.imageView7);
			view1.imgs[7] = (ImageView) view.findViewById(R.id.imageView8);
			view1.imgs[8] = (ImageView) view.findViewById(R.id.imageView9);
			view1.ll = (LinearLayout) view.findViewById(R.id.lll);
			view1.lll_weiyi = (LinearLayout) view.findViewById(R.id.ll1_weiyi);
			view1.lll_weiyi.setVisibility(View.GONE);
			view1.imageView1_weiyi.setVisibility(View.GONE);

			view1.t_dizhi = (TextView) view.findViewById(R.id.t_dizhi);
			view1.t_dizhi.setText(idata.dizhi);
			// 图片大小填充栏目和语音大小栏目逻辑

			if (idata.mImageArray != null) {
				int imgcount = idata.mImageArray.length;
				for (int i = 0; i < imgcount; i++) {
					// The tag encodes row and picture as "row a index": row 3, picture 1 gives
					// "3a1". The click splits it on "a" and opens TwoActivity with the row's full
					// array and that index.
					String tempabc = String.valueOf(position) + "a"
							+ String.valueOf(i);
					view1.imgs[i].setTag(tempabc);
					view1.imgs[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							String[] my = v.getTag().toString().split("a");
							int objectindex = Integer.valueOf(my[0]);
							int objectselected = Integer.valueOf(my[1]);
							ItemData temp = mData.get(objectindex);
							Intent it = new Intent(Activityhuhuangenduogudingbak.this,
									TwoActivity.class);
							Bundle bd = new Bundle();

							bd.putStringArray("myiamgearry", (temp.mImageArray));
							bd.putInt("suoyin", objectselected);
							it.putExtras(bd);
							startActivity(it);
							Activityhuhuangenduogudingbak.this.overridePendingTransition(
									R.anim.img_scale_in, R.anim.img_scale_out);

						}
					});

				}
			}

			// 图片栏目
			if (idata.mImageArray == null) {
				view1.ll.removeView(view.findViewById(R.id.ll3));
				view1.ll.removeView(view.findViewById(R.id.ll2));
				view1.ll.removeView(view.findViewById(R.id.ll1));
			} else if (idata.mImageArray.length < 4) {
				view1.ll.removeView(view.findViewById(R.id.ll3));
				view1.ll.removeView(view.findViewById(R.id.ll2));
			} else if (idata.mImageArray.length < 7) {
				view1.ll.removeView(view.findViewById(R.id.ll3));
			}
			// 声音3个栏目
			if (idata.mShengyinArray == null) {
				view1.ll.removeView(view.findViewById(R.id.llsy_3));
				view1.ll.removeView(view.findViewById(R.id.llsy_2));
				view1.ll.removeView(view.findViewById(R.id.llsy_1));
			} else if (idata.mShengyinArray.length == 1) {

				// 考虑第二个和第三个的添加和删除逻辑
				view1.ll.removeView(view.findViewById(R.id.llsy_3));
				view1.ll.removeView(view.findViewById(R.id.llsy_2));
				// Icon, text and container all carry this holder, so a tap on any of them plays
				// the same clip.
				ViewHolder holder = new ViewHolder();// 考虑第一个语音播放逻辑
				holder.numberArray = new int[4];
				holder.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder.numberArray[3] = R.drawable.shengyin_zhanshi;
				holder.tv_chatcontent = (TextView) view
						.findViewById(R.id.tv_chatcontent_1); 
				holder.image_shengyin = (ImageView) view
						.findViewById(R.id.imageViewsy_1);
				holder.tv_chatcontent.setTag(holder);
				holder.image_shengyin.setTag(holder);
				holder.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder.image_shengyin.setOnClickListener(shengyinonclick);
				// The duration text is parsed as an integer. Handler code 2 stores "0" when the
				// server gave none.
				int du = Integer.valueOf(idata.mShengyinArray_shichang[0]);
				String timelong = Distancecalcu.GetTimeLong(du, 2);
				holder.timelong = timelong;
				holder.indexsy = position;
				holder.urltporsy = idata.mShengyinArray[0];
				holder.tv_chatcontent.setText(timelong);
				view1.ll.findViewById(R.id.llsy_1).setOnClickListener(shengyinonclick);
				view1.ll.findViewById(R.id.llsy_1).setTag(holder);
			} else if (idata.mShengyinArray.length == 2) {
				view1.ll.removeView(view.findViewById(R.id.llsy_3));
				ViewHolder holder = new ViewHolder();// 考虑第一个语音播放逻辑
				holder.numberArray = new int[4];
				holder.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder.numberArray[3] = R.drawable.shengyin_zhanshi;
				holder.tv_chatcontent = (TextView) view
						.findViewById(R.id.tv_chatcontent_1); 
				holder.image_shengyin = (ImageView) view
						.findViewById(R.id.imageViewsy_1);
				holder.tv_chatcontent.setTag(holder);
				holder.image_shengyin.setTag(holder);
				holder.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder.image_shengyin.setOnClickListener(shengyinonclick);
				int du = Integer.valueOf(idata.mShengyinArray_shichang[0]);
				String timelong = Distancecalcu.GetTimeLong(du, 2);
				holder.timelong = timelong;
				holder.tv_chatcontent.setText(timelong);
				holder.indexsy = position;
				holder.urltporsy = idata.mShengyinArray[0];
				view1.ll.findViewById(R.id.llsy_1).setOnClickListener(shengyinonclick);
				view1.ll.findViewById(R.id.llsy_1).setTag(holder);

				// 第二个
				ViewHolder holder1 = new ViewHolder();
				holder1.numberArray = new int[4];
				holder1.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder1.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder1.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder1.numberArray[3] = R.drawable.shengyin_zhanshi;
				holder1.tv_chatcontent = (TextView) view
						.findViewById(R.id.tv_chatcontent_2); 
				holder1.image_shengyin = (ImageView) view
						.findViewById(R.id.imageViewsy_2);
				holder1.tv_chatcontent.setTag(holder1);
				holder1.image_shengyin.setTag(holder1);
				holder1.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder1.image_shengyin.setOnClickListener(shengyinonclick);
				du = Integer.valueOf(idata.mShengyinArray_shichang[1]);
				timelong = Distancecalcu.GetTimeLong(du, 2);
				holder1.timelong = timelong;
				holder1.tv_chatcontent.setText(timelong);

				holder1.indexsy = position;
				holder1.urltporsy = idata.mShengyinArray[1];
				view1.ll.findViewById(R.id.llsy_2).setOnClickListener(shengyinonclick);
				view1.ll.findViewById(R.id.llsy_2).setTag(holder1);

			} else {
				ViewHolder holder = new ViewHolder();// 考虑第一个语音播放逻辑
				holder.numberArray = new int[4];
				holder.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder.numberArray[3] = R.drawable.shengyin_zhanshi;
				holder.tv_chatcontent = (TextView) view
						.findViewById(R.id.tv_chatcontent_1); 
				holder.image_shengyin = (ImageView) view
						.findViewById(R.id.imageViewsy_1);
				holder.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder.image_shengyin.setOnClickListener(shengyinonclick);
				int du = Integer.valueOf(idata.mShengyinArray_shichang[0]);
				String timelong = Distancecalcu.GetTimeLong(du, 2);
				holder.timelong = timelong;
				holder.tv_chatcontent.setText(timelong);
				holder.tv_chatcontent.setTag(holder);
				holder.image_shengyin.setTag(holder);
				holder.indexsy = position;
				holder.urltporsy = idata.mShengyinArray[0];
				view1.ll.findViewById(R.id.llsy_1).setOnClickListener(shengyinonclick);
				view1.ll.findViewById(R.id.llsy_1).setTag(holder);

				// 第二个
				ViewHolder holder1 = new ViewHolder();
				holder1.numberArray = new int[4];
				holder1.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder1.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder1.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder1.numberArray[3] = R.drawable.shengyin_zhanshi;
				holder1.tv_chatcontent = (TextView) view
						.findViewById(R.id.tv_chatcontent_2); 
				holder1.image_shengyin = (ImageView) view
						.findViewById(R.id.imageViewsy_2);
				holder1.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder1.image_shengyin.setOnClickListener(shengyinonclick);
				du = Integer.valueOf(idata.mShengyinArray_shichang[1]);
				timelong = Distancecalcu.GetTimeLong(du, 2);
				holder1.timelong = timelong;
				holder1.tv_chatcontent.setText(timelong);
				holder1.tv_chatcontent.setTag(holder1);
				holder1.image_shengyin.setTag(holder1);
				holder1.indexsy = position;
				holder1.urltporsy = idata.mShengyinArray[1];
				view1.ll.findViewById(R.id.llsy_2).setOnClickListener(shengyinonclick);
				view1.ll.findViewById(R.id.llsy_2).setTag(holder1);

				// 第三个
				ViewHolder holder2 = new ViewHolder();
				holder2.numberArray = new int[4];
				holder2.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder2.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder2.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder2.numberArray[3] = R.drawable.shengyin_zhanshi;
				holder2.tv_chatcontent = (TextView) view
						.findViewById(R.id.tv_chatcontent_3); 
				holder2.image_shengyin = (ImageView) view
						.findViewById(R.id.imageViewsy_3);
				holder2.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder2.image_shengyin.setOnClickListener(shengyinonclick);
				du = Integer.valueOf(idata.mShengyinArray_shichang[2]);
				timelong = Distancecalcu.GetTimeLong(du, 2);
				holder2.timelong = timelong;
				holder2.tv_chatcontent.setText(timelong);
				holder2.tv_chatcontent.setTag(holder2);
				holder2.image_shengyin.setTag(holder2);
				holder2.indexsy = position;
				holder2.urltporsy = idata.mShengyinArray[2];
				view1.ll.findViewById(R.id.llsy_3).setOnClickListener(shengyinonclick);
				view1.ll.findViewById(R.id.llsy_3).setTag(holder2);
			}

			view1.name.setText(idata.zhuti);
			view1.mmhh_name_tvmingzi.setText(idata.name);

			view1.content.setText(idata.content);
			// Hidden when the post has no type-1 text.
			if (idata.content.length() < 1) {
				view1.content.setVisibility(View.GONE);
			} else {
				view1.content.setVisibility(View.VISIBLE);
			}
			// Creation time is shown through getDateBetween, with the same ":01" suffix used for
			// the headers.
			view1.createTime.setText(Distancecalcu
					.getDateBetween(idata.createTime + ":01"));

			// Each used slot is blanked to white before Picasso loads into it; a null URL or one
			// of length 1 or less stays blank. Slots from len to 8 are INVISIBLE rather than GONE,
			// so they still take up their space in the grid.
			if (idata.mImageArray != null) {
				int len = idata.mImageArray.length;
				for (int i = 0; i < len; i++) {
					view1.imgs[i].setVisibility(View.VISIBLE);
					view1.imgs[i].setImageResource(R.color.white);
					if (idata.mImageArray[i]!=null&&idata.mImageArray[i].length() > 1) {
						Picasso.with(mContext).load(idata.mImageArray[i])
								.into(view1.imgs[i]);
					}
				}
				for (int i = len; i < 9; i++) {
					view1.imgs[i].setVisibility(View.INVISIBLE);
				}
				// A single picture drops the grid and shows one larger image scaled by the
				// transformation above. Its tag holds the whole array for the viewer.
				if (len == 1&&idata.mImageArray[0]!=null&&idata.mImageArray[0].length() > 1) {
					// 单张图片时的特殊处理逻辑
					view1.ll.removeView(view.findViewById(R.id.ll3));
					view1.ll.removeView(view.findViewById(R.id.ll2));
					view1.ll.removeView(view.findViewById(R.id.ll1));

					view1.lll_weiyi.setVisibility(View.VISIBLE);
					view1.imageView1_weiyi.setVisibility(View.VISIBLE);
					view1.imageView1_weiyi.setTag(idata.mImageArray);
					Picasso.with(mContext).load(idata.mImageArray[0])
							.transform(transformation)
							.into(view1.imageView1_weiyi);
					view1.imageView1_weiyi
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String[] urls = (String[]) v.getTag();
									Intent it = new Intent(
											Activityhuhuangenduogudingbak.this,
											TwoActivity.class);
									Bundle bd = new Bundle();

									bd.putStringArray("myiamgearry", urls);
									bd.putInt("suoyin", 0);
									it.putExtras(bd);
									startActivity(it);
									Activityhuhuangenduogudingbak.this
											.overridePendingTransition(
													R.anim.img_scale_in,
													R.anim.img_scale_out);

								}
							});
				}
			}

			// With no likes and no comments, the nested list and its pointer triangle are removed.
			// Otherwise the nested list shows the row's combined list.
			if (idata.dianzanandpinglunlist.size() < 1) {

				view1.lll_listview.removeView(view
						.findViewById(R.id.listpinglun));
				view1.rmainrelate.removeView(view
						.findViewById(R.id.image_sanjiaoxin));
			} else {
				PinlunListItemAdapter pAdapter = new PinlunListItemAdapter(
						mContext, idata.dianzanandpinglunlist);
				view1.listpinglun.setAdapter(pAdapter);
				Distancecalcu.setListViewHeightBasedOnChildren(view1.listpinglun);
			}

			return view;
		}
	}

	/**
	 * Draws the entries of one row's combined list: the like summary and then the comments.
	 */
	class PinlunListItemAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<Itemdianzan> mData_pinglun;

		public PinlunListItemAdapter(Context context,
				ArrayList<Itemdianzan> data) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mData_pinglun = data;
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
			final Itemdianzan idata = mData_pinglun.get(position);

			View view = mInflater.inflate(R.layout.mmhhhuhuan_list_item_pinglun,
					null);
			ImageView view1 = (ImageView) view.findViewById(R.id.mmhh_head_pic);
			RelativeLayout relll = (RelativeLayout) view
					.findViewById(R.id.relll2);
			TextView view2 = (TextView) view.findViewById(R.id.t_xuxianzuihou);
			TextView mmhh_name_tvmingzi = (TextView) view
					.findViewById(R.id.mmhh_name_tvmingzi);
			boolean hasleixin;
			// The leixin 0 summary keeps the head icon and shows the joined names. Comment entries
			// drop the icon, and a touserid above 0 gives "A回复B:text" instead of "A:text".
			if (idata.leixin == 0) {
				hasleixin = true;
				mmhh_name_tvmingzi.setText(getSpanSDianzan(idata.neirong));
			} else {
				hasleixin = false;
				relll.removeView(view.findViewById(R.id.mmhh_head_pic));
				if (idata.touserid > 0) {
					String neirong = idata.username + "回复" + idata.tousername
							+ ":" + idata.neirong;
					mmhh_name_tvmingzi.setText(getSpanSzhijiehuifu(neirong));
				} else {
					String neirong = idata.username + ":" + idata.neirong;
					mmhh_name_tvmingzi.setText(getSpanSzhijiehuifu(neirong));
				}

			}
			// Dividers: a single entry gets neither t_xuxian nor is it forced to keep more.
			// Comment entries lose t_xuxian, and entries that are neither first nor last lose
			// t_xuxianzuihou.
			if (mData_pinglun.size() == 1) {
				relll.removeView(view.findViewById(R.id.t_xuxian));
			} else {
				if (!hasleixin) {
					relll.removeView(view.findViewById(R.id.t_xuxian));
				}
				if (position != mData_pinglun.size() - 1 && position != 0) {
					relll.removeView(view.findViewById(R.id.t_xuxianzuihou));
				}
			}

			return view;
		}
	}

	static class ZanData {

		TextView tv;
		int count;
		ItemData itemdata;
		int msgid;
	}

	/**
	 * One post. The image and voice arrays are null when there are none, but the duration array is
	 * always set. dianzanlist holds the likes, onlypinglunlist the comments, and
	 * dianzanandpinglunlist the like summary followed by the comments.
	 */
	static class ItemData {
		int id;
		int userid;
		String name;
		String type;
		String zhuti;
		String content;
		String imgurl;
		String gender;
		String[] mImageArray;
		String[] mMiaoshuArray;
		String[] mShengyinArray;
		String[] mShengyinArray_shichang;
		int imgCount;
		String createTime;
		ArrayList<Itemdianzan> dianzanlist;
		ArrayList<Itemdianzan> dianzanandpinglunlist;
		ArrayList<Itemdianzan> onlypinglunlist;
		String mainusertyped;
		String commentNum;
		int cmtNum;
		String zanStr;
		int zanNum;
		int zhuangtai;// 0为草稿，1为发布中，2为洽谈中，3为交易成功
		String dizhi;
		double jindu;
		double weidu;
		String qiatanStr;
		int qiatan;// 洽谈
		String serialstr;
	}

	/**
	 * View references for one list row; getView builds a new one each time and does not store it
	 * in a tag.
	 */
	static class ItemView {
		TextView t_dizhi;
		TextView t_yue;
		LinearLayout ll;
		LinearLayout lll_weiyi;
		ImageView imageView1_weiyi;
		TextView name;
		TextView mmhh_name_tvmingzi;
		ImageView image_jiantou;
		TextView content;
		ImageView[] imgs = new ImageView[9];
		ImageView[] imgs_sy = new ImageView[3];
		TextView[] textsys = new TextView[3];
		TextView createTime;
		TextView txt_xuxian;
		RelativeLayout rmainrelate;
		ListView listpinglun;
		ImageView image_sanjiaoxin;
		LinearLayout imgBt;
		LinearLayout lll_listview;

	}

	/**
	 * One like or comment, told apart by leixin. The like summary row has zero ids and the joined
	 * names in neirong. The to-user fields are filled only for comments.
	 */
	static class Itemdianzan {

		String neirong;
		String shijian;
		int huhuanid;// 呼唤id
		int id;// 评论id/点赞id
		int leixin;// 0为点赞，1为回复
		int userid;// 点赞、回复userid
		String username;
		String usertype;
		int touserid;
		String tousername;
		String tousertype;
	}

	class CategoryItemData {
		int Id;
		String name;
		String dataType;
	}

	class MyOnclick implements View.OnClickListener {

		/**
		 * Routes clicks by view id; the same listener serves the header buttons and the reply
		 * popup's send button.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();

			
			if (id == R.id.btn_send) {
				postPinglun();

			} else if (id == R.id.mmhh_return_bt) {
				finish();
			} else if (id == R.id.mmhh_add_bt) {
				// Tag "0" means the list is showing, so this switches to the map and loads type
				// "4" through the buy button. The other branch switches to the list and loads type
				// "3" through the publish button, which is disabled while the map is shown.
				if (image_add.getTag().toString().equals("0")) {
					xianshimoshi = 1;
					image_add.setTag("1");
					image_add.setImageResource(R.drawable.liebiao);
					mListview.setVisibility(View.GONE);
					bmapView.setVisibility(View.VISIBLE);
					mMyPublishbt.setClickable(false);
					mMyPublishtv.setText("");
					mMaibt.performClick();
					// Layout params are in pixels: 60 in map mode, 100 in list mode.
					ViewGroup.LayoutParams lp = image_add.getLayoutParams();
					lp.width = 60;
					lp.height = 60;
					image_add.setLayoutParams(lp);

				} else {
					xianshimoshi = 0;
					image_add.setTag("0");
					image_add.setImageResource(R.drawable.huhuanditu_ico);
					bmapView.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					mMyPublishbt.setClickable(true);
					mMyPublishtv.setText("更多");
					mMaibt.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
					mMyPublishbt.performClick();
					ViewGroup.LayoutParams lp = image_add.getLayoutParams();
					lp.width = 100;
					lp.height = 100;
					image_add.setLayoutParams(lp);

				}

			} else if (id == R.id.mmhh_buy_bt) {
				// 动态类型
				if (xianshimoshi == 0) {
				// List mode asks for type "1" and map mode for "4". Either way the fetch starts
				// again from page 1.
				mDataType = "1";
				} else {
					mDataType = "4";
				}

				mCurMePage = 1;
				// 按钮颜色变化
				mMaibt.setBackgroundResource(R.drawable.huikuangkuang);
				mQuyubt.setBackgroundResource(0);
				mMyPublishbt.setBackgroundResource(0);
				postGetMyPublish();
			
				

			} else if (id == R.id.mmhh_quyu_bt) {
				// 动态类型
				if (xianshimoshi == 0) {
					// List mode asks for type "2" and map mode for "5".
					mDataType = "2";
					} else {
						mDataType = "5";
					}
				mCurMePage = 1;
				// 按钮颜色变化
				mQuyubt.setBackgroundResource(R.drawable.huikuangkuang);
				mMaibt.setBackgroundResource(0);
				mMyPublishbt.setBackgroundResource(0);
				postGetMyPublish();
				
			}

			else if (id == R.id.mmhh_publish_bt) {
				mDataType = "3";
				mCurMePage = 1;
				// 按钮颜色变化
				mMyPublishbt.setBackgroundResource(R.drawable.huikuangkuang);
				mMaibt.setBackgroundResource(0);
				mQuyubt.setBackgroundResource(0);
				// 个人中心数据
				postGetMyPublish();
			
			}  
		}
	}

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
			// The page advances only while more pages remain, and the reply appends because
			// mbLoadMore is set.
			mbLoadMore = true;
			if (!mbNoMore) {
				mCurMePage++;
			}
			postGetMyPublish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the action popup first. The key still goes to the default handling, whose
		// result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		return super.onKeyDown(keyCode, event);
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
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		// The same action strings as the constants at the top, written out literally.
		intentFilter.addAction("LIAOTIAN_TIAOZHUAN_A1");
		intentFilter.addAction("LIAOTIAN_BOHAOMA");
		// From Android 13 the receiver is registered as not exported, so only this app's
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			// below Android 13, the app's own signature permission keeps other apps' broadcasts out
			registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".permission.LIAOTIAN", null);
		}
	}
	private boolean mReceiverRegistered;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A chat jump is relayed as LIAOTIAN_TIAOZHUAN_A2 with the same four extras. finish()
			// only schedules the close, so the broadcast below is still sent.
			if (intent.getAction().equals("LIAOTIAN_TIAOZHUAN_A1")) {
				int d_userid = intent.getIntExtra("d_userid", 0);
				String d_leixin = intent.getStringExtra("d_leixin");
				String d_headpic = intent.getStringExtra("d_headpic");
				String d_username = intent.getStringExtra("d_username");

				Intent bd = new Intent("LIAOTIAN_TIAOZHUAN_A2");
				bd.putExtra("d_userid", d_userid);
				bd.putExtra("d_leixin", d_leixin);
				bd.putExtra("d_headpic", d_headpic);
				bd.putExtra("d_username", d_username);
				finish();
				sendBroadcast(bd);

			}  else if (intent.getAction().equals("LIAOTIAN_BOHAOMA")) {
				// A call request carries the number in the "dianhuahaoma" extra.
				String d_leixin = intent.getStringExtra("dianhuahaoma");
				calltelephoe(d_leixin);
			}

		}

	};

	private void calltelephoe(String d_dianhua) {
		String number = d_dianhua;
		// The number must be non-null, not the text "null", and longer than 7 characters:
		// "12345678" passes and a 7-character number gets the toast. ACTION_CALL dials directly
		// and needs the CALL_PHONE permission.
		if (number != null && !number.equals("null") && number.length() > 7) {
			Intent myInt = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ number));
			startActivity(myInt);
		} else {
			Toast.makeText(getApplicationContext(), "电话信息不全",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Set by postDianzan and read by reply code 7. A second like sent before the first reply
	 * arrives overwrites it.
	 */
	private String huhuanidmain_caozuo;
	/**
	 * The user whose posts are listed, read from the intent in onCreate and sent as zduserid and
	 * zdusertype.
	 */
	private int d_userid;
	private String d_username;
	private String d_usertype;
	public Button btn_send;
	public View parent_view;
	/**
	 * Replaced each time the reply popup opens; postPinglun reads both its text and its tag.
	 */
	public EditText editText_b;
	private InfoWindow mInfoWindow;
}
