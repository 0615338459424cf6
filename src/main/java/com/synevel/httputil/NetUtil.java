/*
 * Asks the system ConnectivityManager for the active network; a missing service and no active
 * network both count as not connected.
 */
package com.synevel.httputil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/** Returns true when a network connection is up. */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
