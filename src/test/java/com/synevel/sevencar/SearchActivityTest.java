/*
 * Checks the shop search screen as MainActivity's search button starts it. It covers the first
 * list of nearby shops, keyword searches submitted as the keyboard's search action, paging past
 * the last shop, a row click and row recycling. openSearch and search are the shared steps, and
 * the list readers rows, names, drag and stars come from NearsellerPageTest. The rows arrive after
 * setup, so each check waits for the expected row count before it reads names. Tests that call
 * TestSupport.logout first run the screen as a logged-out user.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.util.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/** the search screen as the home page's search button opens it, with its first list loaded */
	static SearchActivity openSearch() {
		// Starts from MainActivity so that SearchActivity gets the same intent the home page
		// builds. It returns only once the list holds five rows.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.search_bt).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		XListView list = (XListView) search.findViewById(R.id.search_lv);
		TestSupport.waitFor(() -> NearsellerPageTest.rows(list) == 5);
		return search;
	}

	static void search(SearchActivity search, String keyword) {
		EditText edit = (EditText) search.findViewById(R.id.editText1);
		edit.setText(keyword);
		// Submits the keyword the way the keyboard's search key does, with no button involved.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void nearbyShopsThenAKeywordSearchAndARowOpensTheShop() {
		TestSupport.logout();
		SearchActivity search = openSearch();
		XListView list = (XListView) search.findViewById(R.id.search_lv);
		assertEquals("福田快洗中心,南山汽车保养店,罗湖美车坊,宝安轮胎专家,龙岗车之家", NearsellerPageTest.names(list));
		search(search, "轮胎");
		TestSupport.waitFor(() -> NearsellerPageTest.rows(list) == 2);
		assertEquals("福田快洗中心,宝安轮胎专家", NearsellerPageTest.names(list));
		// Position 2 is the second listed name, 宝安轮胎专家, whose id is 3. Positions here run one
		// ahead of the names, as the star loop over positions 1 to 5 for five shops also shows.
		// The shop screen must be started for a result with request code 12.
		list.performItemClick(null, 2, 0);
		IntentForResult next = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(SellerDetailActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(12, next.requestCode);
		assertEquals(3, next.intent.getIntExtra("shopid", 0));
	}

	@Test
	public void aNewKeywordAfterTheLastPageStartsFromTheFirstPage() {
		TestSupport.logout();
		SearchActivity search = openSearch();
		XListView list = (XListView) search.findViewById(R.id.search_lv);
		ShadowToast.reset();
		// ShadowToast.reset clears older toasts so the awaited one is new. The drag past the end
		// asks for another page, and with all five shops already shown the screen answers with the
		// no-shops toast.
		NearsellerPageTest.drag(list, 320, -1000);
		TestSupport.waitFor(() -> "没有搜索到商家信息".equals(ShadowToast.getTextOfLatestToast()));
		search(search, "轮胎");
		TestSupport.waitFor(() -> NearsellerPageTest.rows(list) == 2);
		assertEquals("福田快洗中心,宝安轮胎专家", NearsellerPageTest.names(list));
		// The footer hint reads 查看更多 again, so the new keyword restarted paging instead of staying
		// at the end.
		assertEquals("查看更多", ((TextView) search.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
	}

	@Test
	public void aRecycledRowShowsTheStarsOfItsOwnShop() throws Exception {
		NearsellerPageTest.gradeTwoShops();
		XListView list = (XListView) openSearch().findViewById(R.id.search_lv);
		// Finds the positions of the shops with the most and the fewest lit stars. gradeTwoShops
		// makes the two differ, and because the comparisons are strict, a tie keeps the earlier
		// position.
		int best = 1, worst = 1;
		for (int i = 1; i <= 5; i++) {
			best = NearsellerPageTest.stars(list, i) > NearsellerPageTest.stars(list, best) ? i : best;
			worst = NearsellerPageTest.stars(list, i) < NearsellerPageTest.stars(list, worst) ? i : worst;
		}
		// The best shop's row is passed as the convertView for the worst shop. If the adapter did
		// not reset every star on reuse, lit would stay above the worst shop's own count.
		View row = list.getAdapter().getView(best, null, list);
		int lit = NearsellerPageTest.stars(list.getAdapter().getView(worst, row, list));
		assertEquals(NearsellerPageTest.stars(list, worst), lit);
		assertTrue(NearsellerPageTest.stars(list, best) > lit);
	}

	@Test
	public void aKeywordThatNothingMatchesSaysSo() {
		TestSupport.logout();
		SearchActivity search = openSearch();
		XListView list = (XListView) search.findViewById(R.id.search_lv);
		search(search, "火星");
		TestSupport.waitFor(() -> "没有搜索到商家信息".equals(ShadowToast.getTextOfLatestToast()));
		// A keyword with no match empties the list instead of leaving the previous rows.
		assertEquals(0, NearsellerPageTest.rows(list));
	}
}
