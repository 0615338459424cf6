/*
 * Checks the car card and the club entrances on MainActivity's home page. Logged out, the card
 * shows the no-car icon, and a tap toasts and starts LoginActivity with request code 1. Logged in
 * with two cars, the card shows the first car and starts MycarsListActivity with request code 2.
 * After a row is picked there and its result is fed back by hand, the card shows the chosen car.
 * The static helpers read views under the home page and seed cars with the same request the
 * add-car screen sends.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;
import com.synevel.util.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	/** the home page of MainActivity (its first page) */
	static View home(MainActivity main) {
		// The home page is the first child of the page frame, and lookups go through it rather
		// than through the whole activity.
		return ((ViewGroup) main.findViewById(R.id.FramePager)).getChildAt(0);
	}

	static String text(View root, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
		// not under root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** adds a car for the logged-in user (set-up, as AddCarActivity sends it) */
	static void addCar(String license, int brandId, String series, String color, int clubId) throws Exception {
		// The usersn comes from the current session, so a user must be logged in first; model name
		// and remark are sent empty.
		JSONObject reply = TestSupport.post("car/myAdd", new JSONObject().put("usersn", MySession.getInstance().usersn)
				.put("license", license).put("color", color).put("brandId", brandId).put("seriesName", series)
				.put("modelName", "").put("clubId", clubId).put("remark", ""));
		// The whole reply is the failure message, so a rejected request shows the server's code
		// and text.
		assertEquals(reply.toString(), "200000", reply.getString("code"));
	}

	@Test
	public void loggedOutCarCardAsksForLogin() {
		TestSupport.logout();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("请添加爱车信息", text(home(main), R.id.name));
		// getCreatedFromResId tells which drawable resource the image came from; car_icon is what
		// shows while no car is known.
		assertEquals(R.drawable.car_icon, shadowOf(((ImageView) main.findViewById(R.id.iv_car_brand)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.homepage_mycarinfo).performClick();
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
		// Login uses request code 1, while the car list below uses 2.
		assertEquals(1, next.requestCode);
	}

	@Test
	public void carCardShowsTheFirstCarAndThenTheOneChosen() throws Exception {
		TestSupport.loginNewUser("卡片");
		addCar("粤B12345", 1, "朗逸", "白色", 1);
		addCar("粤B67890", 1, "速腾", "黑色", 2);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View home = home(main);
		// The car loads asynchronously, and the car added first is the one the card is expected to
		// show.
		TestSupport.waitFor(() -> text(home, R.id.tv_carnum).equals("粤B12345"));
		// The series and colour are padded with spaces, so the exact string keeps the leading,
		// middle and trailing space.
		assertEquals(" 朗逸 白色 ", text(home, R.id.tv_carbrand));
		assertEquals("大众车友会", text(home, R.id.tv_car_party));
		ImageView logo = (ImageView) home.findViewById(R.id.iv_car_brand);
		// The brand logo replaces car_icon only once the brand image is in, so the test waits for
		// a drawable made from some other resource.
		ShopOrderSteps.waitWhileTimePasses(() -> logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.car_icon);

		main.findViewById(R.id.homepage_mycarinfo).performClick();
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MycarsListActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(2, next.requestCode);
		MycarsListActivity cars = Robolectric.buildActivity(MycarsListActivity.class, next.intent).setup().get();
		ListView list = (ListView) cars.findViewById(R.id.mycars_lv);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// Position 1 is the second car added.
		list.performItemClick(null, 1, 0);
		assertTrue(cars.isFinishing());
		// Robolectric does not carry results between activities built separately, so the list's
		// result code and intent are handed to main by hand.
		shadowOf(main).receiveResult(next.intent, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
		// The card switches to the chosen car from the returned result, with no new load awaited.
		assertEquals("粤B67890", text(home, R.id.tv_carnum));
		assertEquals(" 速腾 黑色 ", text(home, R.id.tv_carbrand));
	}

	@Test
	public void clubEntrancesShowTheClubLogosAndOpenTheNearbySellers() {
		TestSupport.logout();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ImageView logo = (ImageView) main.findViewById(R.id.wx_iv);
		// Logged out, the club logos still load, and the test waits for them before tapping an
		// entrance.
		TestSupport.waitFor(() -> logo.getDrawable() != null);
		main.findViewById(R.id.homepage_member_entrance_bt3).performClick();
		// Entrance 3 shows the nearby-seller list inside MainActivity itself, not as a new
		// activity.
		assertTrue(main.findViewById(R.id.nearseller_bottom_list).isShown());
		XListView sellers = (XListView) main.findViewById(R.id.nearseller_bottom_list);
		// More than two rows must arrive, so a list with one or two shops fails.
		TestSupport.waitFor(() -> sellers.getAdapter().getCount() > 2);
	}
}
