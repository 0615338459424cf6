/*
 * Drives the club picker through Robolectric: it waits for pages to load, scrolls to the end to
 * ask for more, and searches by name from either the search button or the keyboard's search
 * action. Page size is read from adapter counts that include a header and a footer row, so twelve
 * adapter rows mean ten clubs. The helpers here stand in for the user's scrolling, and other
 * picker tests reuse them. A pick must return RESULT_OK with the club's id and name as extras.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.MycarsListActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.util.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The club picker: ten clubs a page, pull-up for the next page, search by name. */
@RunWith(RobolectricTestRunner.class)
public class ChehuiSelectActivityTest {

	/** the user scrolls to the end of the list and lets go */
	static void scrollToEnd(ListView lv) {
		// Selecting the last adapter position, which is the footer, puts the list at its end.
		lv.setSelection(lv.getCount() - 1);
		// Gives the list a fixed 480 by 800 size so the selection is laid out before the idle
		// scroll event is delivered to the XListView.
		lv.layout(0, 0, 480, 800);
		((XListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** rows of the list besides its header and footer */
	static int clubs(ListView lv) {
		// Subtracts the header and footer rows. An adapter count of 12 is 10 clubs, and a count of
		// 2 means no clubs at all.
		return lv.getAdapter().getCount() - 2;
	}

	@Test
	public void clubsComeTenAPageUntilAnEmptyPage() {
		ChehuiSelectActivity a = Robolectric.setupActivity(ChehuiSelectActivity.class);
		// Twelve adapter rows is the first page of ten clubs.
		ListView lv = loaded(a, R.id.chehui_lv, 12);
		scrollToEnd(lv);
		// Two more clubs arrive, so the second page is shorter than ten.
		TestSupport.waitFor(() -> clubs(lv) == 12);
		// Waits for 14 adapter rows (12 clubs) before scrolling again. The third page is empty, so
		// it brings the "no club found" toast and adds nothing.
		scrollToEnd(loaded(a, R.id.chehui_lv, 14));
		TestSupport.waitFor(() -> "没有搜索到车会信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, clubs(lv));

		// Position 0 is the header, so position 11 is the eleventh club, the first one from the
		// second page.
		lv.performItemClick(null, 11, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(11, shadowOf(a).getResultIntent().getIntExtra("chehuiid", -1));
		assertEquals("广州车友会", shadowOf(a).getResultIntent().getStringExtra("chehuiname"));
	}

	@Test
	public void aSearchNarrowsTheListAndANewSearchPagesAgainAfterAnEmptyOne() {
		ChehuiSelectActivity a = Robolectric.setupActivity(ChehuiSelectActivity.class);
		ListView lv = loaded(a, R.id.chehui_lv, 12);
		EditText search = (EditText) a.findViewById(R.id.searchText);
		// The name search narrows the list to exactly one club.
		search.setText("越野");
		a.findViewById(R.id.search_club).performClick();
		TestSupport.waitFor(() -> clubs(lv) == 1);
		search.setText("没有这个车会");
		// The keyboard's search action starts a search just as the button does.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> "没有搜索到车会信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, clubs(lv));

		// An empty search term brings back the full first page. Scrolling then loads a second
		// page, which shows that the earlier empty result did not stop paging.
		search.setText("");
		a.findViewById(R.id.search_club).performClick();
		scrollToEnd(loaded(a, R.id.chehui_lv, 12));
		TestSupport.waitFor(() -> clubs(lv) == 12);
	}
}
