// Stand-in for the JPush push service client: the app only starts it and reports resume/pause; no pushes come.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
