package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.CityInfo;
import com.synevel.config.MySession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the map, place-search and navigation tests. */
final class MapJobSteps {

	/**
	 * the centre of 深圳 as the seed gives it, kept as a float as SelectCityActivity and the saved city keep it:
	 * MainActivity takes the chosen city's centre as the user's place
	 */
	static final double CUR_JINDU = 114.01462f;
	static final double CUR_WEIDU = 22.64573f;

	private MapJobSteps() {
	}

	/** the main screen, logged out, with 深圳 chosen as the city */
	static MainActivity mainInShenzhen() {
		TestSupport.logout();
		CityInfo ci = new CityInfo();
		ci.id = 42;
		ci.name = "深圳";
		ci.firstLetter = "S";
		ci.spelling = "shenzhen";
		ci.openFlag = true;
		ci.jindu = CUR_JINDU;
		ci.weidu = CUR_WEIDU;
		MySession.getInstance().setCityInfo(RuntimeEnvironment.getApplication(), ci);
		return Robolectric.setupActivity(MainActivity.class);
	}

	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** the markers on the map that carry the screen's extra info (shops and the searched place) */
	static List<Marker> markers(BaiduMap map) {
		List<Marker> out = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o.getExtraInfo() != null) {
				out.add((Marker) o);
			}
		}
		return out;
	}

	static Marker marker(BaiduMap map, int id) {
		for (Marker m : markers(map)) {
			if (m.getExtraInfo().getInt("id") == id) {
				return m;
			}
		}
		throw new AssertionError("no marker " + id);
	}

	/** taps the marker and gives the text of its bubble */
	static String tapMarker(BaiduMap map, Marker m) {
		map.performMarkerClick(m);
		return ((TextView) map.getInfoWindow().getBitmapDescriptor().getView()).getText().toString();
	}

	/** opens SellerDetailActivity as the caller asked, waits for the shop and taps its address row; gives the result */
	static Intent addressRowResult(Intent detailIntent, String shopName) {
		SellerDetailActivity d = Robolectric.buildActivity(SellerDetailActivity.class, detailIntent).setup().get();
		TextView name = (TextView) d.findViewById(R.id.order_detail_seller_detail_name);
		TestSupport.waitFor(() -> shopName.equals(name.getText().toString()));
		d.findViewById(R.id.seller_address_bt).performClick();
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		return shadowOf(d).getResultIntent();
	}

	/** the route just planned runs from the user's place to the given end, and the guide screen it opened shows it */
	static void assertGuided(Activity caller, String startName, String endName, double endJindu, double endWeidu) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent guide = shadowOf(caller).getNextStartedActivity();
		assertEquals(BNDemoGuideActivity.class.getName(), guide.getComponent().getClassName());
		List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getRoute();
		BNRoutePlanNode start = route.get(0);
		BNRoutePlanNode end = route.get(route.size() - 1);
		assertEquals(CUR_JINDU, start.getLongitude(), 1e-6);
		assertEquals(CUR_WEIDU, start.getLatitude(), 1e-6);
		assertEquals(startName, start.getName());
		assertEquals(endName, end.getName());
		assertEquals(endJindu, end.getLongitude(), 1e-6);
		assertEquals(endWeidu, end.getLatitude(), 1e-6);
		BNDemoGuideActivity g = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup().get();
		assertEquals(startName + " → " + endName, ((TextView) g.findViewById(R.id.content)).getText().toString());
	}
}
