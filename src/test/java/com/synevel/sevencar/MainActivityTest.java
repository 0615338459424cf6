/*
 * Clicks MainActivity's four tabs in turn, checking that each shows its page and hides the page
 * before it. It then opens the find tab's board and illegal-query pages.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theFourTabsSwitchPages() {
		TestSupport.logout();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertTrue(main.findViewById(R.id.homepage_mycarinfo).isShown());
		int[] tabs = {R.id.ll_find, R.id.ll_more, R.id.ll_myself, R.id.ll_homepage};
		int[] shown = {R.id.find_maimai_bt, R.id.rjgx, R.id.myself_notlogined_ll, R.id.homepage_mycarinfo};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// The tabs are clicked in the order find, more, myself, home, so the page index runs
			// 1, 2, 3, 0, which is (i + 1) % 4.
			assertEquals((i + 1) % 4, main.mCurPage);
			assertTrue(main.findViewById(shown[i]).isShown());
			// (i + 3) % 4 is the previous tab's view; for i = 0 it is 3, the home card shown at
			// start.
			assertFalse(main.findViewById(shown[(i + 3) % 4]).isShown());
		}
	}

	@Test
	public void findEntriesOpenTheBoardAndTheIllegalQuery() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ll_find).performClick();
		main.findViewById(R.id.find_maimai_bt).performClick();
		assertTrue(main.findViewById(R.id.mmhh_return_bt).isShown());
		// Going back to the find page first makes the second entry reachable.
		main.findViewById(R.id.mmhh_return_bt).performClick();
		main.findViewById(R.id.find_illegal_bt).performClick();
		assertTrue(main.findViewById(R.id.illegal_return_bt).isShown());
		assertFalse(main.findViewById(R.id.find_maimai_bt).isShown());
	}
}
