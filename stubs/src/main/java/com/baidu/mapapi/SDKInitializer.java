// Stand-in for the Baidu map SDK's start-up: the map stand-in needs no keys or native libraries, only the app's context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	/** As in the SDK, a map view can only be made once the SDK was started for this application. */
	public static void check(Context context) {
		if (appContext == null || appContext != context.getApplicationContext()) {
			throw new IllegalStateException("the map SDK was not started: call SDKInitializer.initialize(Context) first");
		}
	}
}
