/*
 * Opens ActivityMapSearchpio from the nearby-seller page of main in 深圳 and waits for its first
 * markers. Unlike the search map, the user's own place here is a marker with extra info and id -1,
 * so ids() includes it. Typing fills a suggestion list that hides the map. Row 0 searches shops by
 * the typed word. Later rows are places, and the map moves to the chosen one; its bubble shows the
 * distance from the user and starts navigation there.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The map of nearby shops (ActivityMapSearchpio), opened from the nearby-seller page. */
@RunWith(RobolectricTestRunner.class)
public class MapShopsNearbyTest {

	private ActivityMapSearchpio pio;
	private BaiduMap map;

	@Before
	public void openFromNearbySellers() {
		MainActivity main = MapJobSteps.mainInShenzhen();
		// Entrance 1 shows the nearby-seller page, whose map button is tapped below.
		main.findViewById(R.id.homepage_member_entrance_bt1).performClick();
		// Clears what main started during set-up, so the next started intent is the map's.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.map_rl).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		pio = Robolectric.buildActivity(ActivityMapSearchpio.class, it).setup().get();
		map = MapJobSteps.map(pio);
		TestSupport.waitFor(() -> !MapJobSteps.markers(map).isEmpty());
	}

	@Test
	public void shopsNearbyAreMarkedAndABubbleOpensTheShop() {
		// the five shops of 深圳 and the user's own place
		assertEquals(Set.of(1, 2, 3, 4, 5, -1), ids());
		Marker shop = MapJobSteps.marker(map, 1);
		// Shop 1 is marked at its stored coordinates, to within 1e-9.
		assertEquals(22.541, shop.getPosition().latitude, 1e-9);
		assertEquals(114.055, shop.getPosition().longitude, 1e-9);
		assertEquals(R.drawable.fxp, shop.getIcon().getResourceId());
		assertEquals(R.drawable.my_pos, MapJobSteps.marker(map, -1).getIcon().getResourceId());

		String bubble = MapJobSteps.tapMarker(map, shop);
		// Only the name and the distance label are fixed, since the distance itself is worked out
		// from the user's place.
		assertTrue(bubble, bubble.startsWith("福田快洗中心\n距离:"));
		map.performInfoWindowClick();
		ShadowActivity.IntentForResult next = shadowOf(pio).getNextStartedActivityForResult();
		assertEquals(SellerDetailActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1, next.intent.getIntExtra("shopid", 0));
		// The shop detail is opened for a result under the screen's navigation request code.
		assertEquals(ActivityMapSearchpio.REQUEST_DAOHANG, next.requestCode);
	}

	@Test
	public void rowZeroSearchesShopsByTheTypedWord() {
		type("福田");
		ListView list = (ListView) pio.findViewById(R.id.search_lv);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, pio.findViewById(R.id.bmapView).getVisibility());
		// Row 0 is always the search-engine entry, with the typed word in its name field.
		assertEquals("使用7车会搜索引擎", rowText(list, 0, R.id.find_item_address_tv));
		assertEquals("福田", rowText(list, 0, R.id.find_item_shopname_tv));

		list.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, pio.findViewById(R.id.bmapView).getVisibility());
		TestSupport.waitFor(() -> !MapJobSteps.markers(map).isEmpty());
		// Searching for 福田 leaves shop 1 and the own place, id -1.
		assertEquals(Set.of(1, -1), ids());
	}

	@Test
	public void anotherRowMovesToThePlaceWhoseBubbleNavigatesThere() {
		type("深圳湾");
		ListView list = (ListView) pio.findViewById(R.id.search_lv);
		// The fixed search row plus one place row.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("深圳湾公园", rowText(list, 1, R.id.find_item_shopname_tv));
		assertEquals("深圳市南山区 (相距约15.6公里)", rowText(list, 1, R.id.find_item_address_tv));

		list.performItemClick(null, 1, 0);
		// Choosing a place centres the map on it at zoom 13.
		assertEquals(22.5168, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(113.955, map.getMapStatus().target.longitude, 1e-9);
		assertEquals(13f, map.getMapStatus().zoom, 0f);
		TestSupport.waitFor(() -> !MapJobSteps.markers(map).isEmpty());
		Marker place = MapJobSteps.marker(map, -1);
		assertEquals(22.5168, place.getPosition().latitude, 1e-9);
		// 15605.75 m from the user's place, rounded to whole metres
		assertEquals("深圳湾公园\n距离:15606.0米\nGO!!\n", MapJobSteps.tapMarker(map, place));
		map.performInfoWindowClick();
		// The route must start at the user's place, named 深圳, and end at the chosen place.
		MapJobSteps.assertGuided(pio, "深圳", "深圳湾公园", 113.955, 22.5168);
	}

	@Test
	public void aWordThatFindsNoShopSaysSoAndKeepsThePlace() {
		type("没有这家店");
		ListView list = (ListView) pio.findViewById(R.id.search_lv);
		// When no place matches, only the fixed search row is listed.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> !MapJobSteps.markers(map).isEmpty());
		assertEquals(Set.of(-1), ids());
		// With no shop found, the own-place marker still carries the city's name.
		assertEquals("深圳", MapJobSteps.marker(map, -1).getExtraInfo().getString("name"));
		assertEquals("没有搜索到商家信息", ShadowToast.getTextOfLatestToast());
		// An empty answer only toasts; the screen stays open.
		assertFalse(pio.isFinishing());
	}

	private void type(String text) {
		((EditText) pio.findViewById(R.id.editText1)).setText(text);
		// Runs the tasks queued on the main looper so the suggestion list is updated before the
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Set<Integer> ids() {
		Set<Integer> ids = new HashSet<Integer>();
		for (Marker m : MapJobSteps.markers(map)) {
			ids.add(m.getExtraInfo().getInt("id"));
		}
		return ids;
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row from the adapter instead of reading the list's children, since a list
		// that was never laid out may have none.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
