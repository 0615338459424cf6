/*
 * Follows an order from the mall web page through the pay screen and back. The page's bridge call
 * starts ConfirmYiyuangouActivity for a result, and the test builds that activity from the
 * captured intent. It flips the PayService test switch, taps pay or return, and feeds the result
 * back to the mall activity. The outcome is read as the javascript URL that the web view loads
 * last, together with the latest toast. The pay switch is global, so it is reset after every test.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import pay.PayService;

@RunWith(RobolectricTestRunner.class)
public class ConfirmYiyuangouActivityTest {

	/**
	 * Resets the global paid switch so a paid test cannot make a later test pay.
	 */
	@After
	public void unpaid() {
		PayService.setPaidForTest(false);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the page buys through the bridge and the pay screen pays; gives what the web view runs then */
	static String buy(boolean paid) throws Exception {
		TestSupport.loginNewUser("付款");
		ActivityYiyuangouWebview mall = ActivityYiyuangouEerweimaTest.mall();
		// The mall's current page URL is passed to the bridge call as both the page and the return
		// address.
		String home = shadowOf((WebView) mall.findViewById(R.id.user_xieyi_wv)).getLastLoadedUrl();
		ActivityYiyuangouWebviewTest.bridge(mall).jsCallWebView(home, "1", "http://mall.carclub.example/?/notify", home, "YG42", "精致洗车一次", "2", "2.00");
		// The bridge call starts the pay screen for a result. That intent is captured here and
		// used to build the pay activity.
		IntentForResult started = shadowOf(mall).getNextStartedActivityForResult();
		ConfirmYiyuangouActivity pay = Robolectric.buildActivity(ConfirmYiyuangouActivity.class, started.intent).setup().get();
		// The pay screen's labels are built from the order number, item name, count and amount
		// passed to the bridge.
		assertEquals("订单号：YG42", text(pay, R.id.order_num_tv));
		assertEquals("精致洗车一次 × 2", text(pay, R.id.order_item_name));
		assertEquals("支付金额：2.00元", text(pay, R.id.need_money_tv));
		// Set only after the labels are checked, just before the tap, so the switch decides only
		// the pay result.
		PayService.setPaidForTest(paid);
		pay.findViewById(R.id.confirm_pay_bt).performClick();
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// The default is the opposite of the expected value, so the assert fails if the "success"
		// extra is missing.
		assertEquals(paid, shadowOf(pay).getResultIntent().getBooleanExtra("success", !paid));
		// Hands the pay screen's result to the mall activity as if it had returned, which makes
		// the web view load the callback URL.
		shadowOf(mall).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		return shadowOf((WebView) mall.findViewById(R.id.user_xieyi_wv)).getLastLoadedUrl();
	}

	@Test
	public void unpaidOrderTellsThePageItFailed() throws Exception {
		assertEquals("javascript:FailedCallback()", buy(false));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidOrderTellsThePageItSucceeded() throws Exception {
		assertEquals("javascript:SuccessCallback()", buy(true));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingThePayScreenCountsAsUnpaid() throws Exception {
		TestSupport.loginNewUser("不付");
		ActivityYiyuangouWebview mall = ActivityYiyuangouEerweimaTest.mall();
		ActivityYiyuangouWebviewTest.bridge(mall).jsCallWebView("h", "1", "n", "r", "YG43", "洗车", "1", "1");
		ConfirmYiyuangouActivity pay = Robolectric.buildActivity(ConfirmYiyuangouActivity.class,
				shadowOf(mall).getNextStartedActivityForResult().intent).setup().get();
		// The return button finishes the pay screen with RESULT_OK and "success" false, the same
		// result an unpaid order gives.
		pay.findViewById(R.id.return_bt).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// The default is true, so a missing extra fails this check.
		assertFalse(shadowOf(pay).getResultIntent().getBooleanExtra("success", true));
	}
}
