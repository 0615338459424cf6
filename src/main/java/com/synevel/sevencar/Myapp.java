package com.synevel.sevencar;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

/**
 * The application: starts the Baidu map SDK before any screen inflates a MapView or asks for place
 * suggestions (ActivitySellerMapAddress and SearchpoiActivity don't start it themselves), and holds
 * the update download that MorePage hands to NotificationUpdateActivity.
 */
public class Myapp extends Application {

	private String mApkUrl;
	private boolean mDownload;

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
	}

	public void setApkUrl(String url) {
		mApkUrl = url;
	}

	public String getApkUrl() {
		return mApkUrl;
	}

	public void setDownload(boolean download) {
		mDownload = download;
	}
}
