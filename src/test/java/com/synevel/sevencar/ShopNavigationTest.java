/*
 * Reaches the shop screen from three places (the nearby list, the search list and a shop marker on
 * the nearby map), and then, in navigateBack, feeds the caller the result of that screen's address
 * row and checks that it guides from Shenzhen to the shop. Two tests build the introduction
 * directly for a shop id and press its navigation button: a known shop is guided to, while an
 * unknown id gives a failure toast and starts nothing. Every test starts from a fresh main screen
 * placed in Shenzhen.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Navigation to a shop. SellerDetailActivity's address row hands the start and the
 * shop back to the screen that opened it, which plans the route and opens BNDemoGuideActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopNavigationTest {

	private MainActivity main;

	@Before
	public void openMain() {
		main = MapJobSteps.mainInShenzhen();
		// Drops what the main screen started while being set up, so later start checks see only
		// the test's own taps.
		shadowOf(main).clearNextStartedActivities();
	}

	@Test
	public void fromTheNearbySellerPage() {
		main.findViewById(R.id.homepage_member_entrance_bt1).performClick();
		ListView list = (ListView) main.findViewById(R.id.nearseller_bottom_list);
		// rows between the list's header and footer
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		// Position 0 is the header, so 1 is the first shop row.
		list.performItemClick(null, 1, 0);
		navigateBack(main, "福田快洗中心", 114.055, 22.541);
	}

	@Test
	public void fromTheSearchList() {
		main.findViewById(R.id.search_bt).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_lv);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		list.performItemClick(null, 1, 0);
		navigateBack(search, "福田快洗中心", 114.055, 22.541);
	}

	@Test
	public void fromAShopMarkerOfTheNearbyMap() {
		main.findViewById(R.id.homepage_member_entrance_bt1).performClick();
		main.findViewById(R.id.map_rl).performClick();
		ActivityMapSearchpio pio = Robolectric.buildActivity(ActivityMapSearchpio.class, shadowOf(main).getNextStartedActivity()).setup().get();
		BaiduMap map = MapJobSteps.map(pio);
		TestSupport.waitFor(() -> !MapJobSteps.markers(map).isEmpty());
		// The shop expected here is the one introduction(4) shows below, with the same name and
		// place.
		MapJobSteps.tapMarker(map, MapJobSteps.marker(map, 4));
		map.performInfoWindowClick();
		// Longitude is passed before latitude, matching navigateBack's jindu, weidu order.
		navigateBack(pio, "罗湖美车坊", 114.131, 22.548);
	}

	@Test
	public void fromTheShopIntroduction() {
		SellerIntroduceActivity intro = introduction(4);
		TextView name = (TextView) intro.findViewById(R.id.seller_intro_name);
		TestSupport.waitFor(() -> "罗湖美车坊".equals(name.getText().toString()));
		intro.findViewById(R.id.nav_bt).performClick();
		MapJobSteps.assertGuided(intro, "深圳", "罗湖美车坊", 114.131, 22.548);
	}

	@Test
	public void aShopWithoutAPlaceCannotBeRoutedTo() {
		SellerIntroduceActivity intro = introduction(999);
		// An unknown shop shows no name, so the wait is on the reply itself; idling the looper
		// then runs its handling before the tap.
		TestSupport.waitFor(() -> intro.mPost.getResponse() != null);
		shadowOf(Looper.getMainLooper()).idle();
		intro.findViewById(R.id.nav_bt).performClick();
		// Idles again so that the toast raised by the tap is posted before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("算路失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	/** the shop introduction as ActivityMapSearch's bubble opens it */
	private SellerIntroduceActivity introduction(int shopid) {
		Intent it = new Intent(main, SellerIntroduceActivity.class).putExtra("shopid", shopid);
		return Robolectric.buildActivity(SellerIntroduceActivity.class, it).setup().get();
	}

	/** the shop screen that the caller opened for request 12 returns from its address row; the caller guides there */
	private static void navigateBack(Activity caller, String shop, double jindu, double weidu) {
		ShadowActivity.IntentForResult detail = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(12, detail.requestCode);
		// Builds the result that the address row of this shop would return to the caller.
		Intent result = MapJobSteps.addressRowResult(detail.intent, shop);
		shadowOf(caller).receiveResult(detail.intent, Activity.RESULT_OK, result);
		MapJobSteps.assertGuided(caller, "深圳", shop, jindu, weidu);
	}
}
