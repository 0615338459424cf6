/*
 * Drives the nearby-seller page of MainActivity under Robolectric. Each test opens the page
 * through the club entrance button and waits for the bottom XListView to hold shop rows. It then
 * taps rows, drags the list, or opens the sort, category and region drawers, and checks rows, hint
 * texts, toasts and started intents. The static helpers read rows through the adapter rather than
 * from on-screen children. So rows() leaves out the XListView's header and footer, and names() and
 * stars() start at adapter position 1. Six tests log out first; the sort test logs out at the end
 * of gradeTwoShops().
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
public class NearsellerPageTest {

	/** the main screen with the nearby-seller page opened from a club entrance and its first page loaded */
	static MainActivity openSellers() {
		// setupActivity creates, starts and resumes the activity, so its views exist before the
		// click.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.homepage_member_entrance_bt1).performClick();
		// The first page arrives asynchronously; without this wait every test would read an empty
		// list.
		TestSupport.waitFor(() -> rows(list(main)) > 0);
		return main;
	}

	static XListView list(MainActivity main) {
		return (XListView) main.findViewById(R.id.nearseller_bottom_list);
	}

	/** the shop rows shown (the list's own header and footer rows left out) */
	static int rows(XListView list) {
		// Example: an adapter count of 7 with one header and one footer gives 5 shop rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter inflate a fresh row, so the reading does not depend
		// on which rows are laid out on screen.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** the shop names shown, top down */
	static String names(XListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < rows(list); i++) {
			// Adapter position i + 1 skips a single header row at position 0. For five shops,
			// positions 1 to 5 are read, and the names are joined with commas and no trailing
			// comma.
			names.append(i == 0 ? "" : ",").append(row(list, i + 1, R.id.find_item_shopname_tv));
		}
		return names.toString();
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** drags the list by the finger from one height to another and lets go */
	static void drag(XListView list, int from, int to) {
		// All events share the down time t. The moves are 50 ms apart and the release comes at t +
		// 1000.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten evenly spaced moves. For drag(list, 10, 600), step 1 is at 10 + 590 * 1 / 10 =
			// 69 and step 10 is at 600. Integer division rounds each step toward zero.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void nearestSellersFirstAndARowOpensTheShop() {
		TestSupport.logout();
		MainActivity main = openSellers();
		XListView list = list(main);
		assertEquals("福田快洗中心,南山汽车保养店,罗湖美车坊,宝安轮胎专家,龙岗车之家", names(list));
		assertEquals("【福田区】福田区深南大道1001号", row(list, 1, R.id.find_item_address_tv));
		assertEquals("12.38km", row(list, 1, R.id.find_item_distance_tv));
		// Adapter position 2 is the second shop row, because of the header. Its shop id 2 and
		// request code 12 are checked below.
		list.performItemClick(null, 2, 0);
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SellerDetailActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(12, next.requestCode);
		assertEquals(2, next.intent.getIntExtra("shopid", 0));
	}

	@Test
	public void pullRefreshesAndLoadMoreEndsWithNoMoreSellers() {
		TestSupport.logout();
		MainActivity main = openSellers();
		XListView list = list(main);
		// Pulling 590 px down from near the top triggers a refresh. The loading hint is checked
		// right after release, before the reply is handled.
		drag(list, 10, 600);
		assertEquals("正在加载...", text(main, R.id.xlistview_header_hint_textview));
		// The header hint returns to its idle text once the refresh has finished.
		TestSupport.waitFor(() -> text(main, R.id.xlistview_header_hint_textview).equals("下拉刷新"));
		assertEquals(5, rows(list));
		// Clearing earlier toasts ensures that only a toast from the load-more can satisfy the
		// next wait.
		ShadowToast.reset();
		// Dragging 1320 px upward past the end asks for the next page. With no more shops, the
		// toast shows, the count stays at 5 and the footer shows its end text.
		drag(list, 320, -1000);
		TestSupport.waitFor(() -> "没有搜索到商家信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, rows(list));
		assertEquals("没有更多了", text(main, R.id.xlistview_footer_hint_textview));
	}

	@Test
	public void aServiceFromTheCategoryDrawerNarrowsTheList() {
		TestSupport.logout();
		MainActivity main = openSellers();
		main.findViewById(R.id.nearseller_car_bt).performClick();
		ListView left = (ListView) main.findViewById(R.id.nearseller_left_list);
		ListView right = (ListView) main.findViewById(R.id.nearseller_right_list);
		// The category list comes from a reply, so the test waits for its 4 entries before
		// tapping.
		TestSupport.waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 4);
		left.performItemClick(null, 2, 0);
		assertEquals("保养维修", text(main, R.id.nearseller_car_tv));
		assertEquals("小保养", row(right, 0, R.id.city_item_tv));
		// Choosing a service closes the drawer and reloads the list, narrowed to 3 shops.
		right.performItemClick(null, 0, 0);
		assertFalse(left.isShown());
		TestSupport.waitFor(() -> rows(list(main)) == 3);
		assertEquals("福田快洗中心,南山汽车保养店,罗湖美车坊", names(list(main)));
	}

	@Test
	public void aRegionFromTheRegionDrawerNarrowsTheList() {
		TestSupport.logout();
		MainActivity main = openSellers();
		main.findViewById(R.id.nearseller_quyu_bt).performClick();
		ListView left = (ListView) main.findViewById(R.id.nearseller_left_list);
		// The region list has 6 entries, the first being the catch-all row.
		TestSupport.waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 6);
		assertEquals("全部", row(left, 0, R.id.city_item_tv));
		left.performItemClick(null, 4, 0);
		assertEquals("罗湖区", text(main, R.id.nearseller_quyu_tv));
		TestSupport.waitFor(() -> rows(list(main)) == 1);
		assertEquals("罗湖美车坊", names(list(main)));
	}

	@Test
	public void aTapInTheCategoryDrawerBeforeItsListArrivesDoesNothing() {
		TestSupport.logout();
		MainActivity main = openSellers();
		ListView left = (ListView) main.findViewById(R.id.nearseller_left_list);
		main.findViewById(R.id.nearseller_quyu_bt).performClick();
		TestSupport.waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 6);
		main.findViewById(R.id.nearseller_car_bt).performClick();
		// The left list still shows the region adapter here. The later check that the second tap
		// sets the category text shows this first tap changed nothing lasting.
		left.performItemClick(null, 2, 0); // the category reply has not been handled yet
		// The wait is for the adapter to switch from 6 region entries to the 4 categories.
		TestSupport.waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 4);
		left.performItemClick(null, 2, 0);
		assertEquals("保养维修", text(main, R.id.nearseller_car_tv));
	}

	/** the lit stars of a shop row */
	static int stars(XListView list, int position) {
		return stars(list.getAdapter().getView(position, null, list));
	}

	/** the lit stars of a shop row's view */
	static int stars(View v) {
		int n = 0;
		for (int id : new int[] {R.id.lstar1, R.id.lstar2, R.id.lstar3, R.id.lstar4, R.id.lstar5}) {
			// A star counts as lit only when its drawable was created from lstar_good. Any other
			// drawable counts as unlit.
			if (shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.lstar_good) n++;
		}
		return n;
	}

	/** a user's comments grade two shops differently: shop 5 best, shop 3 worst; then the user logs out */
	static void gradeTwoShops() throws Exception {
		// Two orders by one car: shop 5 is rated 5 with GOOD, shop 3 is rated 1 with BAD. The
		// logout keeps the later page load from depending on this user.
		TestSupport.loginNewUser("评分");
		int carId = ShopOrderSteps.addCar();
		ShopOrderSteps.ratedOrder(5, carId, "101a1a20.0a", 5, "GOOD", "很好");
		ShopOrderSteps.ratedOrder(3, carId, "303a1a20.0a", 1, "BAD", "很差");
		TestSupport.logout();
	}

	@Test
	public void theSortDrawerListsTheBestGradedFirst() throws Exception {
		gradeTwoShops();
		MainActivity main = openSellers();
		main.findViewById(R.id.nearseller_nearme_bt).performClick();
		ListView left = (ListView) main.findViewById(R.id.nearseller_left_list);
		// Idling the main looper lets the drawer lay out its children, so getChildAt(2) returns a
		// row instead of null.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("好评优先", ((TextView) left.getChildAt(2).findViewById(R.id.name)).getText().toString());
		left.performItemClick(null, 2, 0);
		assertEquals("好评优先", text(main, R.id.nearseller_nearme_tv));
		assertFalse(left.isShown());
		TestSupport.waitFor(() -> text(main, R.id.xlistview_header_hint_textview).equals("下拉刷新"));
		XListView list = list(main);
		assertEquals(5, rows(list));
		// Lit stars must not increase down positions 1 to 5. The strict check after the loop then
		// rules out a list where all shops have equal grades.
		for (int i = 1; i < 5; i++) {
			assertTrue(names(list), stars(list, i) >= stars(list, i + 1));
		}
		assertTrue(stars(list, 1) > stars(list, 5));
	}

	@Test
	public void returnClosesAnOpenDrawerFirstThenGoesHome() {
		TestSupport.logout();
		MainActivity main = openSellers();
		main.findViewById(R.id.nearseller_nearme_bt).performClick();
		assertTrue(main.findViewById(R.id.nearseller_left_list).isShown());
		// With a drawer open, the first return tap only closes it and shows the shop list again.
		main.findViewById(R.id.return_rl).performClick();
		assertFalse(main.findViewById(R.id.nearseller_left_list).isShown());
		assertTrue(main.findViewById(R.id.nearseller_bottom_list).isShown());
		// The wait for five rows lets the first load settle before the second tap leaves for the
		// home screen.
		TestSupport.waitFor(() -> rows(list(main)) == 5);
		main.findViewById(R.id.return_rl).performClick();
		assertTrue(main.findViewById(R.id.homepage_mycarinfo).isShown());
	}
}
