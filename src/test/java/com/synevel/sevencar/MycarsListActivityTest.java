/*
 * Tests MycarsListActivity, opened from MainActivity's car card, opened by itself and opened from
 * SellerDetailActivity. Each test starts with logout and loginNewUser, so every test runs as a new
 * user with no cars, and cars are added straight to the backend through addCar. The helpers form a
 * chain: started runs the screen the host launched for a result, loaded waits for the backend
 * reply and lays the list out so rows exist as children, swipe deletes a row with a touch gesture,
 * and giveBack delivers the list's result to the host. The current car is read from MySession
 * through currentCar, which gives -1 once no car is left.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** My cars: the list from the home card, the current car, deleting, and picking a car for an order. */
@RunWith(RobolectricTestRunner.class)
public class MycarsListActivityTest {

	/** adds a car for the logged-in user straight to the backend (set-up) and gives its id */
	static int addCar(String license, int brandId, String series, int clubId) throws Exception {
		// The colour is fixed to 白色, which is why the home card text checked later ends in that
		// colour.
		JSONObject reply = TestSupport.post("car/myAdd", new JSONObject().put("usersn", MySession.getInstance().usersn)
				.put("license", license).put("color", "白色").put("brandId", brandId).put("seriesName", series)
				.put("modelName", "").put("clubId", clubId).put("remark", " "));
		// The reply is passed as the assertion message so a failure shows what the backend said;
		// "200000" is the success code.
		assertEquals(reply.toString(), "200000", reply.getString("code"));
		// The reply's data field holds the id of the new car.
		return reply.getInt("data");
	}

	/** the screen that the activity started for a result, running with the intent it was given */
	static <T extends Activity> T started(Activity from, Class<T> type, int requestCode) {
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		// The screen is built with the intent the host actually started, so extras the host set
		// are part of the test.
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** hands the finished screen's result back to the activity that started it */
	static void giveBack(Activity to, Activity from) {
		// The screen must already be finishing, so its result code and intent are final when they
		// are handed back.
		assertTrue(from.isFinishing());
		// Passing the screen's own intent lets the host's shadow find the request code it was
		// started with and call onActivityResult.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static int currentCar() {
		// mId is -1 when the session holds no car, as the swipe test expects after deleting both
		// cars.
		return MySession.getInstance().getMyCarInfo(RuntimeEnvironment.getApplication()).mId;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** the list once the backend's reply has filled it with count rows (header and footer included), laid out */
	static ListView loaded(Activity a, int id, int count) {
		ListView lv = (ListView) a.findViewById(id);
		// The adapter count is awaited because the rows arrive only with the backend's reply.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == count);
		// Robolectric does not lay the list out on its own; measuring and laying out at 480 x 800
		// creates the row children and gives the list a width, both of which swipe needs.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	/** swipes a row two thirds of the list's width to the right */
	static void swipe(ListView lv, int position) {
		// The adapter position is turned into a child index by subtracting the first visible
		// position, because only visible rows are children.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// The gesture runs along the vertical middle of the row.
		float y = row.getTop() + row.getHeight() / 2f;
		float w = lv.getWidth();
		long t = SystemClock.uptimeMillis();
		// Down at x 10, then moves to 10 + w/3 and 10 + 2w/3, then up, 50 ms apart; with w 480 the
		// finger goes 10, 170, 330.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + w / 3, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10 + w * 2 / 3, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10 + w * 2 / 3, y, 0));
	}

	@Test
	public void tappingACarMakesItCurrentAndTheHomeCardShowsIt() throws Exception {
		TestSupport.logout();
		TestSupport.loginNewUser("车主甲");
		int first = addCar("粤B11111", 1, "朗逸", 1);
		int second = addCar("粤B22222", 2, "卡罗拉", 0);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Waiting for the first car's plate shows that the first car added becomes current by
		// default.
		TestSupport.waitFor(() -> text(main, R.id.tv_carnum).equals("粤B11111"));

		main.findViewById(R.id.homepage_mycarinfo).performClick();
		MycarsListActivity list = started(main, MycarsListActivity.class, 2);
		ListView lv = loaded(list, R.id.mycars_lv, 2);
		assertEquals(first, currentCar());
		// Only the first car was given club 1, so only its row shows a club name.
		assertEquals("车会：大众车友会", text(lv.getChildAt(0), R.id.mycar_list_car_ch));

		// The second car becomes current at once after the tap, with no wait, so the choice is
		// stored before the click returns.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals(second, currentCar());
		giveBack(main, list);
		assertEquals("粤B22222", text(main, R.id.tv_carnum));
		// The card text keeps the spaces around series and colour exactly as the view builds it.
		assertEquals(" 卡罗拉 白色 ", text(main, R.id.tv_carbrand));
	}

	@Test
	public void theFirstCarBecomesCurrentAndTheHomeCardShowsItOnReturn() throws Exception {
		TestSupport.logout();
		TestSupport.loginNewUser("车主乙");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The empty-card prompt is awaited before the car is added, so the card starts with no car
		// and has to pick it up on return.
		TestSupport.waitFor(() -> text(main, R.id.name).equals("请添加爱车信息"));
		int car = addCar("粤B12121", 4, "汉", 0);

		main.findViewById(R.id.homepage_mycarinfo).performClick();
		MycarsListActivity list = started(main, MycarsListActivity.class, 2);
		loaded(list, R.id.mycars_lv, 1);
		// The only car is current straight after the list loads, with no tap on it.
		assertEquals(car, currentCar());
		list.findViewById(R.id.mycar_return_ll).performClick();
		giveBack(main, list);
		assertEquals("粤B12121", text(main, R.id.tv_carnum));
	}

	@Test
	public void notLoggedInTheListSendsTheUserToLogin() {
		TestSupport.logout();
		MySession.getInstance().usersn = null; // as after a fresh start: nobody has logged in
		MycarsListActivity list = Robolectric.setupActivity(MycarsListActivity.class);
		assertEquals("您还没登陆 请先登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void swipingTheCurrentCarAwayMakesTheNextCurrentThenNone() throws Exception {
		TestSupport.logout();
		TestSupport.loginNewUser("车主丙");
		addCar("粤B33333", 1, "速腾", 0);
		int second = addCar("粤B44444", 3, "思域", 0);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TestSupport.waitFor(() -> text(main, R.id.tv_carnum).equals("粤B33333"));
		main.findViewById(R.id.homepage_mycarinfo).performClick();
		MycarsListActivity list = started(main, MycarsListActivity.class, 2);
		ListView lv = loaded(list, R.id.mycars_lv, 2);

		// Swiping the first row removes it from the adapter at once; the count is checked without
		// waiting.
		swipe(lv, 0);
		assertEquals(1, lv.getAdapter().getCount());
		// The session moves on to the remaining car only after the backend answers, hence the
		// wait.
		TestSupport.waitFor(() -> currentCar() == second);
		// The list is laid out again with its single row before the second swipe.
		swipe(loaded(list, R.id.mycars_lv, 1), 0);
		TestSupport.waitFor(() -> currentCar() == -1);
		// The backend's own list confirms that both deletions reached the server.
		assertEquals(0, TestSupport.post("car/myList", new JSONObject().put("usersn", MySession.getInstance().usersn))
				.getJSONArray("data").length());

		list.findViewById(R.id.mycar_return_ll).performClick();
		// The list returns RESULT_OK even when no car is left.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		giveBack(main, list);
		TestSupport.waitFor(() -> text(main, R.id.name).equals("请添加爱车信息"));
	}

	@Test
	public void aCarGoneFromTheServerCannotBeDeletedAgain() throws Exception {
		TestSupport.logout();
		TestSupport.loginNewUser("车主丁");
		int car = addCar("粤B55555", 2, "凯美瑞", 0);
		MycarsListActivity list = Robolectric.setupActivity(MycarsListActivity.class);
		ListView lv = loaded(list, R.id.mycars_lv, 1);
		// The car is deleted behind the list's back, so its row is still on screen when it is
		// swiped.
		TestSupport.post("car/myDelete", new JSONObject().put("usersn", MySession.getInstance().usersn).put("carId", car));

		swipe(lv, 0);
		// The server refuses the second delete with the 没有这辆车 toast, and the session keeps the car
		// as current.
		TestSupport.waitFor(() -> "没有这辆车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(car, currentCar());
	}

	@Test
	public void aCarPickedForAnOrderGoesBackToTheShop() throws Exception {
		TestSupport.logout();
		TestSupport.loginNewUser("车主戊");
		int car = addCar("粤B66666", 3, "雅阁", 0);
		Intent shop = new Intent(RuntimeEnvironment.getApplication(), SellerDetailActivity.class).putExtra("shopid", 1);
		SellerDetailActivity seller = Robolectric.buildActivity(SellerDetailActivity.class, shop).setup().get();

		seller.findViewById(R.id.select_car_bt).performClick();
		// In this flow the list is started with SellerDetailActivity.GET_CAR rather than with 2.
		MycarsListActivity list = started(seller, MycarsListActivity.class, SellerDetailActivity.GET_CAR);
		// The add-car control is hidden while a car is being picked.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.mycar_addcar_ll).getVisibility());
		ListView lv = loaded(list, R.id.mycars_lv, 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);

		// The result code is the ADD_CAR constant, not RESULT_OK, and the intent carries the car
		// id under "carid".
		assertEquals(MycarsListActivity.ADD_CAR, shadowOf(list).getResultCode());
		assertEquals(car, shadowOf(list).getResultIntent().getIntExtra("carid", -1));
		giveBack(seller, list);
		// The seller screen shows the picked car's name, built from its brand and series.
		assertEquals("本田雅阁", text(seller, R.id.sd_mycar_name));
	}
}
