/*
 * Sends JSON bodies by HTTP POST on background threads and reports each outcome to an Android
 * Handler through Message.what, keeping the latest status and body in instance fields that
 * getErrorCode and getResponse read back. The one-shot senders start one thread per call. The
 * polling senders loop with a sleep between requests while MySession flags allow, and build signed
 * request bodies from MySession. The two chat pollers write what the server returns into local
 * SQLite tables through DatabaseHelper, then reread or store the highest known id, which the next
 * request sends as maxid. Read getResponse only after the Handler receives the success what value,
 * because the worker thread sets the fields before it sends that message.
 */
package com.synevel.httputil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpPost {

	public static final int TYPE_GET_STORE_LIST = 0;
	public static final int GET_STORE_LIST_OK = 1;
	public static final int GET_STORE_LIST_ERROR = 0;
	private static final int REQUEST_TIMEOUT = 10*1000;//设置请求超时10秒钟
	private static final int SO_TIMEOUT = 10*1000;  //设置等待数据超时时间10秒钟
	private List<NameValuePair> mPostData;
	/**
	 * Request bodies for the one-shot posts and for the exit-check poll; the _check fields keep
	 * postDataCheck apart from the one-shot senders' URL, handler and results.
	 */
	private JSONObject mJson,mJson_check;
	private Handler mHandler,mHandler_check;
	private String mDataFromServer,mDataFromServer_check;
	/**
	 * Loop counters used only in log lines; jianche_cntb is shared by both chat pollers, so its
	 * values interleave when both run.
	 */
	private int jianche_cnt=0,jianche_cntb=0;
	/**
	 * Highest message id known locally for the open chat (from cl_Huhuanjiaotan) and across all
	 * chats (from cl_maxid); each chat poll sends one of them as maxid.
	 */
	private int maxcurrenid=0,maxcurrenidAll=0;
	private String lastUrl,lastUrl_check;
	
	/**
	 * HTTP status of the last one-shot post and of the last exit-check poll.
	 */
	private int mErrorCode,mErrorCode_check;
	private int mType;
	/**
	 * Copied into the success message's Bundle under the key "int" by postDataWithInt.
	 */
	private int intdata;
	/**
	 * Context for opening DatabaseHelper; only the chat pollers set it, so the database helpers
	 * rely on one of those pollers having been called first.
	 */
	private Context mcontex;

	/**
	 * Builds a new client for each request, with 10-second connect and read timeouts; a timeout
	 * surfaces as an exception, which callers turn into what = -1 or into another polling round.
	 */
	public HttpClient getHttpClient() {  
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

	/**
	 * Body of the last successful one-shot post; a failed post leaves the previous body here,
	 * since only the 200 branch assigns it.
	 */
	public String getResponse(){
		return mDataFromServer;
	}

	/**
	 * HTTP status of the last one-shot post; unchanged when the request throws before any response
	 * arrives.
	 */
	public int getErrorCode(){
		return mErrorCode;
	}

	/**
	 * post data to server
	 * @param url:your want post to url key word
	 * @param objpost your want post data
	 * @param handlerA
	 * @param messageWhat
	 */
	public void postData(String url,JSONObject objpost, Handler handlerA,
			int messageWhat) {
		// url is appended to a fixed base address, so callers pass only the trailing part.
		lastUrl="http://api.example/"+url;
		mHandler = handlerA;
		mJson = objpost;

		// The thread reads lastUrl, mJson and mHandler from fields rather than locals, so these
		// must stay unchanged until it has built its request.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				BufferedReader in = null;
				try {
					HttpClient client = getHttpClient();

					HttpPost request = new HttpPost(lastUrl);
					request.setHeader("Content-Type",
							"application/json;charset=utf-8"); 
					String tempstr=mJson.toString();
					request.setEntity(new StringEntity(tempstr,"utf-8"));
					// Network errors, timeouts and a null mJson all reach the catch below, which
					// reports what = -1.
					HttpResponse response = client.execute(request);
					mErrorCode = response.getStatusLine().getStatusCode();
					// Success sends the caller's messageWhat; any other status is sent as the what
					// value itself, e.g. a 404 reply arrives as what = 404, so messageWhat should
					// differ from HTTP codes and -1.
					if (mErrorCode == HttpStatus.SC_OK) {
						mDataFromServer= new String(EntityUtils.toString(response.getEntity()));
						Log.e("get data from server ok:", mDataFromServer);
						Message message = new Message();
						message.what = messageWhat; 
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what = mErrorCode ;  
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = -1;
					mHandler.sendMessage(message);
				}finally{
					if(in != null){
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		});
		thread.start();
	}
	/**
	 * post data to server
	 * @param url:the full url to post to
	 * @param objpost your want post data 
	 * @param handlerA  
	 * @param messageWhat  
	 */
	public void postDataWithAllUrl(String url,JSONObject objpost, Handler handlerA,
			int messageWhat) {
		// Same flow as postData, except url is used exactly as given with no base prefix.
		lastUrl=url;
		mHandler = handlerA;
		mJson = objpost;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				BufferedReader in = null;
				try {
					HttpClient client = getHttpClient();

					HttpPost request = new HttpPost(lastUrl);
					request.setHeader("Content-Type",
							"application/json;charset=utf-8"); 
					String tempstr=mJson.toString();
					request.setEntity(new StringEntity(tempstr,"utf-8"));
					HttpResponse response = client.execute(request);
					mErrorCode = response.getStatusLine().getStatusCode();
					if (mErrorCode == HttpStatus.SC_OK) {
						mDataFromServer= new String(EntityUtils.toString(response.getEntity()));
						Log.e("get data from server ok:", mDataFromServer);
						Message message = new Message();
						message.what = messageWhat; 
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what = mErrorCode ;  
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = -1;
					mHandler.sendMessage(message);
				}finally{
					if(in != null){
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		});
		thread.start();
	}
	/**
	 * post data to server, the message carries data under the key "int"
	 * @param url:your want post to url key word
	 * @param objpost your want post data
	 * @param handlerA
	 * @param messageWhat
	 */
	public void postDataWithInt(String url,JSONObject objpost, Handler handlerA,
			int messageWhat,int data ) {
		lastUrl="http://api.example/"+url;
		mHandler = handlerA;
		mJson = objpost;     
		// Stored in a field for the success Bundle, so the same rule as for lastUrl and mJson
		// applies until the thread reads it.
		intdata=data;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				BufferedReader in = null;
				try {
					HttpClient client = getHttpClient();

					HttpPost request = new HttpPost(lastUrl);
					request.setHeader("Content-Type",
							"application/json;charset=utf-8");  
					request.setEntity(new StringEntity(mJson.toString(),"utf-8"));
					HttpResponse response = client.execute(request);
					mErrorCode = response.getStatusLine().getStatusCode();
					if (mErrorCode == HttpStatus.SC_OK) {
						mDataFromServer= new String(EntityUtils.toString(response.getEntity()));
						Log.e("get data from server ok:", mDataFromServer);
						Message message = new Message();
						message.what = messageWhat ;
						Bundle bunde=new Bundle();
						bunde.putInt("int", intdata);
						message.setData(bunde);    
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						// Unlike postData, a non-200 status is reported as -1, so the handler
						// cannot tell it apart from an exception.
						message.what = -1;  
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = -1;
					mHandler.sendMessage(message);
				}finally{
					if(in != null){
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		});
		thread.start();
	}
	/**
	 * polls the server every 5 seconds with the session's device and user;
	 * sends messageWhat and stops when the server answers "exitout"
	 * @param url:your want post to url key word  
	 * @param objpost stored only, the posted data is built from the session
	 * @param handlerA  
	 * @param messageWhat  
	 */
	public void postDataCheck(String url,JSONObject objpost, Handler handlerA,
			int messageWhat) {
		// Uses the _check fields, so this poller and a one-shot post do not overwrite each other's
		// URL, handler or results.
		lastUrl_check="http://api.example/"+url;
		mHandler_check = handlerA;
		mJson_check = objpost;
		jianche_cnt=0;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Loops until the session is logged out, background threads are disabled, or the
				// server answers exitout; every other outcome, errors included, waits 5 seconds
				// and tries again.
				while(true){
					jianche_cnt=jianche_cnt+1;
					synchronized (this) {	
						boolean youback=false;
						if(MySession.getInstance().getIsLogin()&&MySession.getInstance().getCanrun_thread()){
							BufferedReader in = null;
							JSONObject json = new JSONObject();
							JSONObject data = new JSONObject();
							// Each request gets a fresh timestamp id and a signature that
							// MySession computes from that id.
							String id=MySession.getTimeStamp();
							try {
								json.put("id", id);
								json.put("caller","UserAndroid");
								json.put("sign",MySession.getSign(id));
								data.put("devicesn", MySession.getInstance().devicesn);
								data.put("usersn", MySession.getInstance().usersn);
								json.put("data", data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							HttpClient client = null;
							try {
								client = getHttpClient();

								HttpPost request = new HttpPost(lastUrl_check);
								request.setHeader("Content-Type",
										"application/json;charset=utf-8");
								String tempstr=json.toString();
								request.setEntity(new StringEntity(tempstr,"utf-8"));
								HttpResponse response = client.execute(request);
								mErrorCode_check = response.getStatusLine().getStatusCode();
								if (mErrorCode_check == HttpStatus.SC_OK) {
									mDataFromServer_check= new String(EntityUtils.toString(response.getEntity()));
									Log.e("CheckOUT,ok:",String.valueOf(jianche_cnt)+":"+mDataFromServer_check);

									// A body that is not JSON, lacks code, or carries any other
									// code is ignored, and the loop goes on to its next round.
									JSONObject obj = new JSONObject(mDataFromServer_check);
									if(obj.getString("code").equals("200000")){
										// data must be a string here; a non-string value throws
										// ClassCastException, which the catch logs before polling
										// continues.
										String objstr=(String)obj.get("data");
										if(objstr.equals("exitout")){
											Message message = new Message();
											message.what = messageWhat;
											mHandler_check.sendMessage(message);	
											youback=true;
										}
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							} finally{
								if(client != null){
									// Shuts down the client built for this round, so each poll
									// releases its own connections.
									client.getConnectionManager().shutdown();
								}
								if(in != null){
									try {
										in.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}else{
							Log.e("CheckOUT,out:",String.valueOf(jianche_cnt));
							youback=true;
						}
						if(!youback){
							try {
								Thread.sleep(5000);
							} catch (Exception e) {
							}
						}else{
							break;
						}
					}
				}
			}

		});
		thread.start();
	}

	/**
	 * Reads the largest stored message id for the pair into maxcurrenid, or 0 when none exist
	 * because of ifnull; any failure leaves the previous value in place.
	 */
	void resetMaxid(int myu,int hisu){//myu为自己，hisu是当前对方
		DatabaseHelper database;
		try {
			database = new DatabaseHelper(mcontex);
			String sqls="select ifnull(max(id),0) as id  from cl_Huhuanjiaotan where myu="+String.valueOf(myu)+" and hisu="+String.valueOf(hisu)+" ;";
			SQLiteDatabase db = database.getReadableDatabase();  
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sqls, null);
				cursor.moveToFirst();
				int idindex=cursor.getColumnIndex("id");
				maxcurrenid=cursor.getInt(idindex);
			} finally {
				if(cursor!=null){
					cursor.close();
				}
				db.close();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Reads the stored cross-chat high-water mark from cl_maxid into maxcurrenidAll; gives 0 when
	 * the table is empty and leaves the field unchanged on any exception.
	 */
	void resetMaxidALL(){
		DatabaseHelper database;
		try {
			database = new DatabaseHelper(mcontex);
			String sqls="select ifnull(max(maxid),0) as id  from cl_maxid ;";
			SQLiteDatabase db = database.getReadableDatabase();  
			Cursor cursor = db.rawQuery(sqls, null);
			cursor.moveToFirst();
			int idindex=cursor.getColumnIndex("id");
			maxcurrenidAll=cursor.getInt(idindex);
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
	}
	/**
	 * Writes the server's maxid into every row of cl_maxid, since the update has no where clause,
	 * and mirrors it in maxcurrenidAll only when the SQL succeeds; with no rows the update changes
	 * nothing, yet the field still advances.
	 */
	void resetMaxidALLUpdate(int maxcurrenid){
		DatabaseHelper database;
		SQLiteDatabase db=null;
		try {
			database = new DatabaseHelper(mcontex);
			String sqls="update cl_maxid set maxid="+String.valueOf(maxcurrenid)+" ;";
			db = database.getWritableDatabase(); 
			db.execSQL(sqls);
			maxcurrenidAll=maxcurrenid;
		} catch (Exception e) {
		}
		db.close();
	}
	/**
	 * Inserts one chat message row; if insertOrThrow rejects it, the exception is swallowed and
	 * the poller carries on.
	 */
	void InsertIntohuhuan(ContentValues values ){
		DatabaseHelper database;
		SQLiteDatabase db=null;
		try {
			database = new DatabaseHelper(mcontex);
			db = database.getWritableDatabase();
			db.insertOrThrow("cl_Huhuanjiaotan", null, values);
		} catch (Exception e) {

		}
		db.close();
	}
	/**
	 * Inserts one history record, then updates the matching contact in cl_yonghuziliao: it marks
	 * the contact shown, sets the last time and preview text, and adds one to zongshu.
	 */
	void InsertIntohuhuanall(ContentValues values ){
		DatabaseHelper database;
		SQLiteDatabase db=null;
		try {
			database = new DatabaseHelper(mcontex);
			db = database.getWritableDatabase();
			db.insertOrThrow("cl_Huhuanjiaotanall", null, values);
			//更改联系人
			String shijian,miaoshu,huifuuserid,usertype;
			int miaoshutype;
			miaoshutype =  values.getAsInteger("miaoshutype");
			miaoshu  =  values.getAsString("miaoshu");
			shijian =  values.getAsString("shijian");
			huifuuserid  =  values.getAsString("huifuuserid");
			String purposetype= values.getAsString("usertype");
			// A usertype of USER maps to leixin U and anything else to S; a missing usertype
			// throws here, which skips the contact update after the insert has already happened.
			if(purposetype.equals("USER")){
				usertype="U";	
			}else{
				usertype="S";	
			}
			// Types 2 to 5 replace the preview with a fixed label; any other type keeps the
			// miaoshu text from the record.
			if(miaoshutype==2){
				miaoshu ="[图片]";
			}else if(miaoshutype==3){
				miaoshu ="[声音]";
			}else if(miaoshutype==4){
				miaoshu ="[向你发起交易]";
			}else if(miaoshutype==5){
				miaoshu ="[交易成功]";
			}
			db.execSQL("update cl_yonghuziliao set xianshi=1,lastdate=?,lastneirong=?,zongshu=zongshu+1 where  userid="+huifuuserid+" AND leixin='"+usertype+"' ;",
					new Object[]{shijian,miaoshu});
		} catch (Exception e) {

		}
		db.close();
	}
	/**
	 * Upserts a contact keyed by userid and leixin: the query returns the largest matching row id,
	 * or 0 when none match, so 0 means insert. For example, userid 7 with leixin U already stored
	 * at id 12 gives hascount 12, and row 12 is updated.
	 */
	void InsertIntohuhuanYonghu(ContentValues values ){
		DatabaseHelper database;
		SQLiteDatabase db=null;
		try {
			database = new DatabaseHelper(mcontex);
			db = database.getWritableDatabase();
			String leixin,sqls;
			//判断原数据是否存在
			int userid,hascount=0,idindex;
			leixin =  values.getAsString("leixin");
			userid =  values.getAsInteger("userid");
			Cursor cursor;
			sqls="select  ifnull(max(id),0) as id    from cl_yonghuziliao where userid="+String.valueOf(userid)+" and leixin=?;";
			cursor = db.rawQuery(sqls, new String[]{leixin});
			cursor.moveToFirst();
			idindex=cursor.getColumnIndex("id");
			hascount=cursor.getInt(idindex);
			cursor.close();
			if(hascount<1){
				db.insertOrThrow("cl_yonghuziliao", null, values);
			}else{
				// Drops the key columns and zongshu before updating, so the existing row keeps its
				// message count instead of being reset to the 0 that the poller puts in.
				values.remove("userid");
				values.remove("leixin");
				values.remove("zongshu");
				long l=db.update("cl_yonghuziliao", values, "id=?", new String[]{String.valueOf(hascount)});
			}

		} catch (Exception e) {

		}
		db.close();
	}
	/**
	 * 获取聊天信息
	 * @param messageWhat
	 */
	public void postDataCheckMessage(Context mcontexa,String url,int huhuanid,int fromuserid,int touserid,Handler handlerA,
			int messageWhat) {
		// Kept in locals rather than fields, so each chat poller keeps its own URL and handler;
		// mcontex and maxcurrenid are still shared between pollers.
		String lastUrl_checkb="http://api.example/"+url;
		Handler mHandler_checkb = handlerA;
		mcontex=mcontexa;
		// Loads the starting maxid before the thread starts; touserid goes in as myu and
		// fromuserid as hisu, matching the columns of the rows inserted below.
		resetMaxid(touserid,fromuserid);//现实自己id是目的
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// polls every second, also while not logged in, until this chat is no longer the open one
				while(MySession.getInstance().sessionidhuhuan==huhuanid){
					jianche_cntb=jianche_cntb+1;
					synchronized (this) {	
						// Requests are made only while logged in and while a chat id is set;
						// otherwise the round only logs and sleeps.
						if(MySession.getInstance().getIsLogin()&&MySession.getInstance().sessionidhuhuan>0){
							BufferedReader in = null;
							JSONObject json = new JSONObject();
							JSONObject data = new JSONObject();
							String id=MySession.getTimeStamp();
							try {
								json.put("id", id);
								json.put("caller","UserAndroid");
								json.put("sign",MySession.getSign(id));
								data.put("huhuanid", huhuanid);   
								data.put("fromuserid", fromuserid);
								data.put("touserid", touserid);
								// Sends the highest stored id for this pair, which is reread after
								// each non-empty batch.
								data.put("maxid", maxcurrenid);
								json.put("data", data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							HttpClient client = null;
							try {
								client = getHttpClient();

								HttpPost request = new HttpPost(lastUrl_checkb);
								request.setHeader("Content-Type",
										"application/json;charset=utf-8"); 
								String tempstr=json.toString();
								request.setEntity(new StringEntity(tempstr,"utf-8"));
								HttpResponse response = client.execute(request);
								int mError_check = response.getStatusLine().getStatusCode();
								if (mError_check == HttpStatus.SC_OK) {
									String mDataFromServer= new String(EntityUtils.toString(response.getEntity()));
									Log.e("MESSAGE,ok:",String.valueOf(jianche_cntb)+":"+mDataFromServer);
									Log.e("MESSAGE-json:", json.toString());
									boolean hasdata=false;
									JSONObject obj = new JSONObject(mDataFromServer);
									if(obj.getString("code").equals("200000")){
										JSONArray array = obj.getJSONArray("data");
										// Each returned message is stored whole as JSON text in
										// msgrec, with its server id as the row id and zt set to
										// 0.
										for (int i = 0; i < array.length(); i++) {  
											hasdata=true;
											JSONObject o = array.getJSONObject(i);			 						
											ContentValues values=new ContentValues();
											values.put("hisu",  fromuserid);
											values.put("myu", touserid);
											values.put("msgrec", o.toString());
											values.put("id",o.getInt("id"));
											values.put("zt",0);
											values.put("hhid",huhuanid);
											InsertIntohuhuan(values);
										}
										// Only a non-empty batch rereads maxcurrenid and notifies
										// the handler, so an empty poll sends no message.
										if(hasdata){
											resetMaxid(touserid,fromuserid);
											Message message = new Message();
											message.what = messageWhat;
											mHandler_checkb.sendMessage(message);	
										}
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							} finally{
								if(client != null){
									client.getConnectionManager().shutdown();
								}
								if(in != null){
									try {
										in.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}else{
							Log.e("MESSAGE,out:",String.valueOf(jianche_cntb));
						}
						try {
							// Sleeps after failures and logged-out rounds as well, so the loop
							// rechecks sessionidhuhuan about once per second.
							Thread.sleep(1000);
						} catch (Exception e) {
						}

					}
				}

			}

		});
		thread.start();
	}
	/**
	 * 获取所有消息记录
	 * @param messageWhat
	 */
	public void postDataCheckMessageAll(Context mcontexa,String url,int touserid,Handler handlerA,
			int messageWhat) {
		String lastUrl_checkb="http://api.example/"+url;
		Handler mHandler_checkb = handlerA;
		mcontex=mcontexa;
		// Loads the stored high-water mark before the first poll, so the first request already
		// carries it.
		resetMaxidALL();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Stops only when logged out or when background threads are disabled; errors just
				// wait a second and try again.
				while(true){
					jianche_cntb=jianche_cntb+1;
					synchronized (this) {	
						boolean youback=false;
						if(MySession.getInstance().getIsLogin()&&MySession.getInstance().getCanrun_thread()){
							BufferedReader in = null;
							JSONObject json = new JSONObject();
							JSONObject data = new JSONObject();
							String id=MySession.getTimeStamp();
							try {
								json.put("id", id);
								json.put("caller","UserAndroid");
								json.put("sign",MySession.getSign(id));
								data.put("touserid", touserid);
								data.put("usertype", MyConfig.APPTYPE);
								data.put("maxid", maxcurrenidAll);
								json.put("data", data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							HttpClient client = null;
							try {
								client = getHttpClient();

								HttpPost request = new HttpPost(lastUrl_checkb);
								request.setHeader("Content-Type",
										"application/json;charset=utf-8"); 
								String tempstr=json.toString();
								request.setEntity(new StringEntity(tempstr,"utf-8"));
								HttpResponse response = client.execute(request);
								int mError_check = response.getStatusLine().getStatusCode();
								if (mError_check == HttpStatus.SC_OK) {
									String mDataFromServer= new String(EntityUtils.toString(response.getEntity()));
									boolean hasdata=false;
									JSONObject obj = new JSONObject(mDataFromServer);
									if(obj.getString("code").equals("200000")){
										JSONObject data_all = obj.getJSONObject("data");
										// The reply's maxid is saved only when at least one
										// contact or record came back.
										int maxid=data_all.getInt("maxid");
										JSONArray userdata = data_all.getJSONArray("userdata");
										JSONArray jiaotandata = data_all.getJSONArray("jiaotandata");
										//更新联系人
										for (int i = 0; i < userdata.length(); i++) {  
											hasdata=true;
											JSONObject o = userdata.getJSONObject(i);			 						
											ContentValues values=new ContentValues();
											values.put("leixin",  o.getString("leixin"));
											values.put("headpic", o.getString("headpic"));
											values.put("username", o.getString("username"));
											values.put("userid",o.getInt("userid"));
											values.put("zongshu",0);
											InsertIntohuhuanYonghu(values);
										}
										//插入历史纪录
										for (int i = 0; i < jiaotandata.length(); i++) {  
											hasdata=true;
											JSONObject o = jiaotandata.getJSONObject(i);			 						
											ContentValues values=new ContentValues();
											values.put("id",  o.getInt("id"));
											values.put("miaoshutype", o.getInt("miaoshutype"));
											values.put("miaoshu", o.getString("miaoshu"));
											values.put("shijian", o.getString("shijian"));
											values.put("huifuuserid",o.getInt("huifuuserid"));
											values.put("zhuangtai",0);
											values.put("mainid",o.getInt("mainid"));
											values.put("touserid",o.getInt("touserid"));
											values.put("usertype",o.getString("usertype"));
											values.put("tousertype",o.getString("tousertype"));
											// A null shichang is stored as 0, because getInt
											// throws on a JSON null.
											if(o.isNull("shichang")){
												values.put("shichang",0);	
											}else{
												values.put("shichang",o.getInt("shichang"));	
											}
											InsertIntohuhuanall(values);
										}
										if(hasdata){
											resetMaxidALLUpdate(maxid);
										}
									}
									// Unlike the per-chat poller, every parsed 200 reply notifies
									// the handler, including replies with no data or a different
									// code.
									Message message = new Message();
									message.what = messageWhat;
									mHandler_checkb.sendMessage(message);	
								}
							}catch (Exception e) {
								e.printStackTrace();
							} finally{
								if(client != null){
									client.getConnectionManager().shutdown();
								}
								if(in != null){
									try {
										in.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}else{
							Log.e("MESSAGE,out:",String.valueOf(jianche_cntb));
							youback=true;
						}
						// Round-trips repeat about once per second until a stop condition sets
						// youback.
						if(!youback){
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
						}else{
							break;
						}

					}
				}

			}

		});
		thread.start();
	}

}
