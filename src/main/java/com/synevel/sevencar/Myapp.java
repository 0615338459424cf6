package com.synevel.sevencar;

import android.app.Application;

/** The application: holds the update download that MorePage hands to NotificationUpdateActivity. */
public class Myapp extends Application {

	private String mApkUrl;
	private boolean mDownload;

	public void setApkUrl(String url) {
		mApkUrl = url;
	}

	public String getApkUrl() {
		return mApkUrl;
	}

	public void setDownload(boolean download) {
		mDownload = download;
	}

	public boolean isDownload() {
		return mDownload;
	}
}
