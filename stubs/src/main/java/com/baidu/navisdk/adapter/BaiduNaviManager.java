// Stand-in for the Baidu navigation device: plans a route through the given points and keeps it for the guide screen.
package com.baidu.navisdk.adapter;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BaiduNaviManager {

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager instance = new BaiduNaviManager();

	private List<BNRoutePlanNode> route;

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	/** The device needs no set-up, so it is always ready. */
	public static boolean isNaviInited() {
		return true;
	}

	public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean realGps,
			final RoutePlanListener listener) {
		final boolean planned = nodes != null && nodes.size() >= 2 && valid(nodes.get(0)) && valid(nodes.get(nodes.size() - 1));
		if (planned) {
			route = new ArrayList<BNRoutePlanNode>(nodes);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (planned) {
					listener.onJumpToNavigator();
				} else {
					listener.onRoutePlanFailed();
				}
			}
		});
	}

	/** The points of the last route planned, start first and end last, or null. */
	public List<BNRoutePlanNode> getRoute() {
		return route;
	}

	private static boolean valid(BNRoutePlanNode node) {
		if (node == null) {
			return false;
		}
		double lng = node.getLongitude();
		double lat = node.getLatitude();
		return Math.abs(lng) <= 180 && Math.abs(lat) <= 90 && !(lng == 0 && lat == 0);
	}
}
