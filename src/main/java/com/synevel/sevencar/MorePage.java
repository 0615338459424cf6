/*
 * Wires the "more" screen of the main activity. The constructor finds the row views inside the
 * given view, shows the installed version name and routes every row's taps to one MyOnClick
 * listener. Three rows open ActivityWebview with a page name in the "name" extra, one starts
 * ActivityYjfk and the share row opens a OnekeyShare panel. The update row posts a version query
 * whose reply reaches mHandlerUpdate. There the server version is compared with the installed one;
 * if it is newer, the download URL is stored on the Myapp instance before a dialog offers to start
 * NotificationUpdateActivity.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.synevel.update.NotificationUpdateActivity;
import com.raldevia.sevencar.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MorePage {
	private Context mContext;
	private View mView;
	private RelativeLayout mAboutUs_ll;
	private RelativeLayout mContact_ll;
	private RelativeLayout mUserNeedKnown_ll;
	private RelativeLayout mYjfkBt;
	private RelativeLayout mUpdateBt;
	private RelativeLayout mShareBt;
	private TextView mCodeNameTv;
	/**
	 * Installed version name, read once in the constructor; it is both shown in mCodeNameTv and
	 * used as the local side of the update comparison.
	 */
	private String mSoftwareCodeStr;
	private int mSoftwareCode;
	private Myapp app;
	
	/**
	 * Shared request object: postGetNew sends through it and mHandlerUpdate reads the reply body
	 * back from it with getResponse.
	 */
	MyHttpPost mPost = new MyHttpPost();
	Handler mHandlerUpdate = new Handler(){
		
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Only what 1 is handled, the value postGetNew passes to postData; a reply whose code
			// is not "200000" is dropped without any message to the user.
			if (msg.what == 1){
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")){
						JSONObject objdata = obj.getJSONObject("data");
						String version = objdata.getString("version");
						String url = objdata.getString("downloadUrl");
						objdata.getBoolean("forceUpdate");
						// Update only on a strictly newer server version; an equal or older one
						// shows the up-to-date toast instead.
						if (compareVersion(version, mSoftwareCodeStr) > 0){
							app.setApkUrl(url);
							showUpdateDialog();
						}else{
							Toast.makeText(mContext, "当前软件为最新版本", Toast.LENGTH_SHORT).show();
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public MorePage(Context context,View view){
		mContext = context;
		mView = view;
		// The context must be a MainActivity whose application is a Myapp, otherwise these casts
		// throw ClassCastException.
		app  = (Myapp) ((MainActivity)mContext).getApplication();
		mAboutUs_ll = (RelativeLayout) mView.findViewById(R.id.sevencarinfo_aboutus_rl);
		mContact_ll = (RelativeLayout) mView.findViewById(R.id.sevencarinfo_contactus_rl);
		mUserNeedKnown_ll = (RelativeLayout) mView.findViewById(R.id.sevencarinfo_unk_rl);
		mYjfkBt = (RelativeLayout) mView.findViewById(R.id.yjfk);
		mUpdateBt = (RelativeLayout) mView.findViewById(R.id.rjgx);
		mCodeNameTv = (TextView) mView.findViewById(R.id.name);
		mSoftwareCodeStr = getVerName(mContext);
		mCodeNameTv.setText(mSoftwareCodeStr);
		MyOnClick onclick = new MyOnClick();
		mAboutUs_ll.setOnClickListener(onclick);
		mContact_ll.setOnClickListener(onclick);
		mUserNeedKnown_ll.setOnClickListener(onclick);
		mYjfkBt.setOnClickListener(onclick);
		mUpdateBt.setOnClickListener(onclick);
		mSoftwareCode =  getVerCode(mContext);
		mShareBt = (RelativeLayout) mView.findViewById(R.id.share);
		mShareBt.setOnClickListener(onclick);
	}
	
	private void showShare() {
		
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// title标题
		oks.setTitle("7车会");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.app-share.example/downloadApp");
		// text是分享文本
		oks.setText("这个养车软件不错哦，赶紧试试吧");
		// 分享图片的网络地址
		oks.setImageUrl("http://www.app-share.example/static/images/logo1_72.png");
		// url是分享链接
		oks.setUrl("http://www.app-share.example/downloadApp");
		// comment是我对这条分享的评论
		oks.setComment("这个养车软件不错哦，赶紧试试吧");
		// site是分享此内容的网站名称
		oks.setSite("7车会");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.app-share.example/downloadApp");

		// 启动分享GUI
		oks.show(mContext);
	}
	
	/**
	 * Looks up a fixed package name rather than the context's own package, and returns -1 when
	 * that package is not found.
	 */
	public  static int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo("com.raldevia.sevencar", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(MyConfig.LOGTAG, e.getMessage());
		}
		return verCode;
	}
	
	/**
	 * Same fixed-package lookup as getVerCode, returning an empty string when the package is not
	 * found.
	 */
	public  static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo("com.raldevia.sevencar", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(MyConfig.LOGTAG, e.getMessage());
		}
		return verName;
	}
	
	/**
	 * Compares dot-separated versions part by part, padding the shorter one with "0". Numeric
	 * parts compare as longs, so "1.10" against "1.9" gives 1 at the second part, and "1.2"
	 * against "1.2.0" gives 0. A part that fails to parse falls back to case-insensitive text
	 * order, whose result can be any positive or negative int, not only 1 or -1.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				long la = Long.parseLong(sa);
				long lb = Long.parseLong(sb);
				c = la < lb ? -1 : (la == lb ? 0 : 1);
			} catch (NumberFormatException e) {
				c = sa.compareToIgnoreCase(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	
	void postGetNew(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("appType", "USER");
			data.put("client", "ANDROID");
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The handler receives what 1, so its update branch runs on the reply.
		mPost.postData("/version/app", json, mHandlerUpdate, 1);
	}
	
	private void showUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("检测到新版本");
		builder.setMessage("是否下载更新?");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(mContext,NotificationUpdateActivity.class);
				mContext.startActivity(it);
				// Marks the Myapp instance as downloading; the URL to fetch was stored on it
				// before this dialog was shown.
				app.setDownload(true);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
	
	public class MyOnClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			int id = view.getId();
			// The intent and bundle are built on every tap but only sent for the three web-page
			// rows.
			Intent it = new Intent(mContext,ActivityWebview.class);
			Bundle bd = new Bundle();
			if (id == R.id.sevencarinfo_aboutus_rl){
				bd.putString("name", "aboutus");
				it.putExtras(bd);
				mContext.startActivity(it);
			}else if (id == R.id.sevencarinfo_contactus_rl){
				bd.putString("name", "contactus");
				it.putExtras(bd);
				mContext.startActivity(it);
			}else if (id == R.id.sevencarinfo_unk_rl){
				bd.putString("name", "xieyi");
				it.putExtras(bd);
				mContext.startActivity(it);
			}else if (id == R.id.yjfk){
				Intent itt = new Intent(mContext,ActivityYjfk.class);
				mContext.startActivity(itt);
			}else if (id == R.id.rjgx){
				postGetNew();
			}else if (id == R.id.share){
				showShare();
			}
		}
		
	}

}
