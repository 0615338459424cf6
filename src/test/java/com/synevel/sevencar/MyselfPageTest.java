/*
 * Tests the 我的 tab of MainActivity, logged out and logged in. ENTRIES, SCREENS and REQUESTS are
 * parallel arrays read at the same index: each entry, the screen it opens and its request code,
 * with -1 for a plain start. Logged out, every entry must show the not-logged-in toast and start
 * nothing, while the login button starts LoginActivity with code 1. Logged in, the tab has to show
 * the user's figures, built up by set-up calls to the backend, and a QR code that decodes to the
 * user's usersn.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyselfPageTest {

	/** the entries that need a login, the screens they open and their request codes (-1: not for a result) */
	private static final int[] ENTRIES = {R.id.myself_rl_btn, R.id.myjifeng_bt_ll, R.id.mybalance_bt,
			R.id.my_complement_orders, R.id.my_uncomplement_orders, R.id.my_collection_bt, R.id.my_pzm_bt,
			R.id.my_zhifumima_bt};
	/**
	 * SCREENS[i] is the screen that ENTRIES[i] opens; the three arrays must stay the same length
	 * and order.
	 */
	private static final Class<?>[] SCREENS = {MyinfoMoreActivity.class, ActivityMyjifeng.class,
			ActivityMyBalance.class, ActivityOrderOkList.class, ActivityUnOrderList.class,
			ActivityMyCollections.class, ActivityMypzmaList.class, ActivitySzmima.class};
	/**
	 * -1 marks the entries whose screen is started without asking for a result.
	 */
	private static final int[] REQUESTS = {5, -1, 6, -1, -1, 7, -1, -1};

	static MainActivity openMyself() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ll_myself).performClick();
		return main;
	}

	static String text(MainActivity main, int id) {
		// The tab page is the eighth child (index 7) of FramePager; ids are looked up inside it,
		// not in the whole activity.
		View myself = ((ViewGroup) main.findViewById(R.id.FramePager)).getChildAt(7);
		return ((TextView) myself.findViewById(id)).getText().toString();
	}

	static void ok(JSONObject reply) throws Exception {
		// The reply is the assertion message so a failed set-up call shows what the backend
		// answered.
		assertEquals(reply.toString(), "200000", reply.getString("code"));
	}

	@Test
	public void loggedOutEveryEntryButLoginSaysSo() {
		TestSupport.logout();
		MainActivity main = openMyself();
		assertTrue(main.findViewById(R.id.myself_notlogined_ll).isShown());
		for (int entry : ENTRIES) {
			// Toasts are reset on each turn so the check cannot pass on the previous entry's
			// toast.
			ShadowToast.reset();
			main.findViewById(entry).performClick();
			assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
			// A refused entry must not start anything, plain or for a result.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		main.findViewById(R.id.myself_login_bt).performClick();
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
		// The login button asks for a result with request code 1.
		assertEquals(1, next.requestCode);
	}

	@Test
	public void loggedInTheUsersFiguresAndNumberShow() throws Exception {
		String mobile = TestSupport.loginNewUser("我自己");
		String usersn = MySession.getInstance().usersn;
		// an open order and a favourite, made the way the app sends them
		ok(TestSupport.post("car/myAdd", new JSONObject().put("usersn", usersn).put("license", "粤B55555").put("color", "白色")
				.put("brandId", 1).put("seriesName", "朗逸").put("modelName", "").put("clubId", 1).put("remark", "")));
		// The new user has just this one car, so the first element of the list is it.
		int carId = TestSupport.post("car/myList", new JSONObject().put("usersn", usersn)).getJSONArray("data").getJSONObject(0).getInt("id");
		ok(TestSupport.post("user/order/post", new JSONObject().put("usersn", usersn).put("shopId", 1).put("carId", carId)
				.put("planToTime", "2026-12-20 10:00:00").put("totalprice", 30.0).put("payWay", "OFFLINE")
				.put("serviceIds", new JSONArray().put(101)).put("serviceIdssl", new JSONArray().put("101a1a30.0a"))));
		ok(TestSupport.post("collect/myAdd", new JSONObject().put("usersn", usersn).put("shopId", 2)));
		// Logging in again comes after the set-up posts and before the tab opens.
		TestSupport.login(mobile, "abc123");

		MainActivity main = openMyself();
		assertTrue(main.findViewById(R.id.myself_logined_ll).isShown());
		assertEquals("我自己", text(main, R.id.myself_mobile_tv));
		// Balance and points are shown with two decimals even at zero.
		assertEquals("0.00", text(main, R.id.myself_money_tv));
		assertEquals("0.00", text(main, R.id.myself_integral_tv));
		// The three count fields read 0, 1 and 1 after one open order and one favourite.
		assertEquals("0", text(main, R.id.name));
		assertEquals("1", text(main, R.id.textView2));
		assertEquals("1", text(main, R.id.textView3));
		Bitmap qr = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.myself_7cheerweima)).getDrawable()).getBitmap();
		// The pixels are copied out as ARGB ints, the form that zxing's RGBLuminanceSource takes.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// The QR code must decode to ":" followed by the usersn.
		assertEquals(":" + usersn, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
	}

	@Test
	public void loggedInEachEntryOpensItsScreen() throws Exception {
		TestSupport.loginNewUser("入口");
		MainActivity main = openMyself();
		for (int i = 0; i < ENTRIES.length; i++) {
			main.findViewById(ENTRIES[i]).performClick();
			IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
			// A null for-result entry means the click made a plain start, so the intent is taken
			// from the plain queue instead.
			Intent intent = next == null ? shadowOf(main).getNextStartedActivity() : next.intent;
			assertEquals(SCREENS[i].getName(), intent.getComponent().getClassName());
			// Plain starts count as -1, matching the marks in REQUESTS.
			assertEquals(REQUESTS[i], next == null ? -1 : next.requestCode);
		}
	}
}
