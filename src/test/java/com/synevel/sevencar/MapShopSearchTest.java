/*
 * Opens ActivityMapSearch the way a user does: main screen in 深圳, its search button, then
 * SearchActivity's map button. Set-up waits until shop markers exist. The tests then check the
 * five nearest shops and the own-place marker at the city centre. A shop's bubble opens its
 * introduction. A keyword search replaces the shop markers, and a word with no match toasts and
 * leaves only the own place. ids() counts only markers with extra info, so the own place never
 * appears in it.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The map search (ActivityMapSearch), opened from SearchActivity's map button. */
@RunWith(RobolectricTestRunner.class)
public class MapShopSearchTest {

	private ActivityMapSearch a;
	private BaiduMap map;

	@Before
	public void openFromSearch() {
		MainActivity main = MapJobSteps.mainInShenzhen();
		// Drops the intents main started while being set up, so the next started one is the search
		// screen.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.search_bt).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		search.findViewById(R.id.map_rl).performClick();
		Intent it = shadowOf(search).getNextStartedActivity();
		a = Robolectric.buildActivity(ActivityMapSearch.class, it).setup().get();
		map = MapJobSteps.map(a);
		// Shops load asynchronously, and every test starts only once at least one is marked.
		TestSupport.waitFor(() -> !MapJobSteps.markers(map).isEmpty());
	}

	@Test
	public void nearestShopsAreMarkedAndABubbleOpensTheShopIntroduction() {
		// The own-place marker has no extra info, so the set holds the shop ids only.
		assertEquals(Set.of(1, 2, 3, 4, 5), ids());
		Marker own = ownPlace();
		// The own place sits on the chosen city's centre.
		assertEquals(MapJobSteps.CUR_WEIDU, own.getPosition().latitude, 1e-9);
		assertEquals(MapJobSteps.CUR_JINDU, own.getPosition().longitude, 1e-9);

		Marker shop = MapJobSteps.marker(map, 2);
		assertEquals(R.drawable.icon_gcoding, shop.getIcon().getResourceId());
		assertEquals("南山汽车保养店", MapJobSteps.tapMarker(map, shop));
		map.performInfoWindowClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SellerIntroduceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("shopid", 0));
	}

	@Test
	public void aKeywordSearchesAgainAndAnEmptyAnswerKeepsTheOwnPlace() {
		search("南山");
		// Waiting for this exact set also proves that the earlier shop markers were removed.
		TestSupport.waitFor(() -> ids().equals(Set.of(2)));
		search("没有这家店");
		TestSupport.waitFor(() -> "没有搜索到商家信息".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one overlay is left, and the next line checks that it is the own place.
		assertEquals(1, map.getOverlays().size());
		ownPlace();
	}

	private void search(String word) {
		EditText edit = (EditText) a.findViewById(R.id.editText1);
		edit.setText(word);
		// Fires the keyboard's search action directly, since that action is what starts the search
		// here.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private Set<Integer> ids() {
		Set<Integer> ids = new HashSet<Integer>();
		for (Marker m : MapJobSteps.markers(map)) {
			ids.add(m.getExtraInfo().getInt("id"));
		}
		return ids;
	}

	/** the own-place marker (my_pos, no extra info) */
	private Marker ownPlace() {
		for (Overlay o : map.getOverlays()) {
			// Extra info is checked first so shop markers are skipped; the cast assumes every
			// overlay on this map is a Marker.
			if (o.getExtraInfo() == null && ((Marker) o).getIcon().getResourceId() == R.drawable.my_pos) {
				return (Marker) o;
			}
		}
		throw new AssertionError("no own-place marker");
	}
}
