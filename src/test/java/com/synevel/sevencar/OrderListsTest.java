/*
 * Exercises the order screens: the open and done order lists with their paging and reloads, and
 * the details screen reached from them, including cancelling, the voucher QR and the rating. It
 * also covers the order-placed screen and the complement-orders list. Each test that needs data
 * registers a new user and places, serves or cancels orders through ShopOrderSteps before building
 * the screen under test. Started activities are only recorded, so results go back through
 * receiveResult. PayService's paid flag is set in one test and reset after each test by unpaid().
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.ShopOrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;
import com.synevel.util.XListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pay.PayService;

/** Open and done orders with paging, an order's details, cancelling; the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {

	@After
	public void unpaid() {
		// Resetting the flag after every test stops a paid state from leaking into later tests.
		PayService.setPaidForTest(false);
	}

	/** drags an XListView up to its end, as a user does, so that it loads the next page */
	static void scrollToEnd(XListView list) {
		// Dragging upward from y 400 in ten steps of 300 px: step 1 is at 100, step 10 at -2600,
		// and the release is at 400 - 3000 = -2600.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, 400 - 300 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 400 - 3000, 0));
	}

	@Test
	public void openOrdersListAndACancelledOrderLeavesIt() throws Exception {
		TestSupport.loginNewUser("待办");
		int carId = ShopOrderSteps.addCar();
		String atShop = ShopOrderSteps.placeOrder(2, carId, "OFFLINE", "201a1a320.0a");
		// The online order is placed last and is expected as the newest row.
		String online = ShopOrderSteps.placeOrder(1, carId, "ONLINE", "101a2a30.0a");

		ActivityUnOrderList a = Robolectric.setupActivity(ActivityUnOrderList.class);
		ListView list = (ListView) a.findViewById(R.id.unorder_lv);
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 2);
		// Loading the list sets the session's open-order count to match, here 2.
		assertEquals(2, MySession.getInstance().unfilledOrders);
		// Position 1 holds the newest order, so the online one is read there.
		View newest = ShopOrderSteps.row(list, 1);
		assertEquals(online, text(newest, R.id.unorder_number));
		assertEquals("店名：福田快洗中心", text(newest, R.id.unorder_seller_name));
		assertEquals("60.0元", text(newest, R.id.unorder_money));
		assertEquals("在线支付", text(newest, R.id.unorder_status));
		assertEquals("待支付", text(newest, R.id.textView8));

		// position() finds the at-shop order's row by its number, whatever its place in the list.
		ShopOrderSteps.tap(list, ShopOrderSteps.position(list, R.id.unorder_number, atShop));
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActivityLookOrderDetails.class.getName(), open.intent.getComponent().getClassName());
		// Details opened from the open list get canshow true, which is what makes the cancel
		// button visible.
		assertTrue(open.intent.getBooleanExtra("canshow", false));
		ActivityLookOrderDetails d = Robolectric.buildActivity(ActivityLookOrderDetails.class, open.intent).setup().get();
		TestSupport.waitFor(() -> text(d, R.id.ordersn_tv).equals("订单号：" + atShop));
		assertEquals("南山汽车保养店   320元", text(d, R.id.order_detail_seller_detail_name));
		assertEquals("小保养=320元", ShopOrderSteps.orderRows(d));
		assertEquals(View.VISIBLE, d.findViewById(R.id.button1).getVisibility());
		d.findViewById(R.id.button1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(d::isFinishing);
		assertEquals("成功取消订单", ShadowToast.getTextOfLatestToast());
		// The details screen finishes with result code 1 after a cancel.
		assertEquals(1, shadowOf(d).getResultCode());

		// Handing that result back makes the list reload, leaving one order and no row for the
		// cancelled one.
		shadowOf(a).receiveResult(open.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 1);
		assertEquals(-1, ShopOrderSteps.position(list, R.id.unorder_number, atShop));
	}

	@Test
	public void openOrdersComePageByPage() throws Exception {
		TestSupport.loginNewUser("多单");
		int carId = ShopOrderSteps.addCar();
		// The oldest order is placed first, followed by ten newer ones. A page holds 10 orders, so
		// it falls onto the second page.
		String first = ShopOrderSteps.placeOrder(3, carId, "OFFLINE", "303a1a20.0a");
		for (int i = 0; i < 10; i++) {
			ShopOrderSteps.placeOrder(5, carId, "ONLINE", "101a1a20.0a");
		}
		ActivityUnOrderList a = Robolectric.setupActivity(ActivityUnOrderList.class);
		XListView list = (XListView) a.findViewById(R.id.unorder_lv);
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 10);
		assertEquals(-1, ShopOrderSteps.position(list, R.id.unorder_number, first));
		scrollToEnd(list);
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 11);
		// After the second page, the oldest order is at position 11, the last of 11 rows.
		assertEquals(11, ShopOrderSteps.position(list, R.id.unorder_number, first));

		// an order paid on a screen above reloads the list from its first page
		a.sendBroadcast(new Intent("DINGDAN_ORDERS"));
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 10);
		assertEquals(-1, ShopOrderSteps.position(list, R.id.unorder_number, first));
	}

	@Test
	public void doneOrdersComePageByPageAndServedOnesOfferAComment() throws Exception {
		String mobile = TestSupport.loginNewUser("完成");
		int carId = ShopOrderSteps.addCar();
		String first = ShopOrderSteps.placeOrder(2, carId, "OFFLINE", "201a1a320.0a");
		ShopOrderSteps.serve(first);
		// This order is cancelled through the user API, so it joins the done list without being
		// served.
		String cancelledOrder = ShopOrderSteps.placeOrder(5, carId, "OFFLINE", "101a1a20.0a");
		ShopOrderSteps.mine("user/order/cancel", new JSONObject().put("ordersn", cancelledOrder));
		for (int i = 0; i < 9; i++) {
			ShopOrderSteps.serve(ShopOrderSteps.placeOrder(1, carId, "OFFLINE", "101a1a30.0a"));
		}
		// One open online order, so the done count is 1 + 1 + 9 = 11 and the open count is 1.
		ShopOrderSteps.placeOrder(1, carId, "ONLINE", "101a1a30.0a");
		// Logging in again makes the session recount both order kinds before the asserts.
		TestSupport.login(mobile, "abc123");
		assertEquals("the login counts the user's orders", 11, MySession.getInstance().filledOrders);
		assertEquals(1, MySession.getInstance().unfilledOrders);
		ActivityOrderOkList a = Robolectric.setupActivity(ActivityOrderOkList.class);
		XListView list = (XListView) a.findViewById(R.id.unorder_lv);
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 10);
		assertEquals(-1, ShopOrderSteps.position(list, R.id.unorder_number, first));
		scrollToEnd(list);
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 11);

		int cancelled = ShopOrderSteps.position(list, R.id.unorder_number, cancelledOrder);
		assertEquals("已取消", text(ShopOrderSteps.row(list, cancelled), R.id.textView8));
		// A cancelled order shows no comment button.
		assertEquals(View.GONE, ShopOrderSteps.row(list, cancelled).findViewById(R.id.button_gopingjia).getVisibility());
		View served = ShopOrderSteps.row(list, ShopOrderSteps.position(list, R.id.unorder_number, first));
		assertEquals("已消费", text(served, R.id.textView8));
		assertEquals("店名：南山汽车保养店", text(served, R.id.unorder_seller_name));
		assertEquals("到店支付", text(served, R.id.unorder_status));
		// The comment button starts ActivityOrderComment with the order number and the shop name.
		served.findViewById(R.id.button_gopingjia).performClick();
		IntentForResult comment = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActivityOrderComment.class.getName(), comment.intent.getComponent().getClassName());
		assertEquals(first, comment.intent.getStringExtra("ordersn"));
		assertEquals("南山汽车保养店", comment.intent.getStringExtra("name"));

		// Tapping the row itself opens the details with request code 1 and canshow false, so no
		// cancel is offered.
		ShopOrderSteps.tap(list, ShopOrderSteps.position(list, R.id.unorder_number, first));
		IntentForResult details = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActivityLookOrderDetails.class.getName(), details.intent.getComponent().getClassName());
		assertEquals(1, details.requestCode);
		assertFalse(details.intent.getBooleanExtra("canshow", true));

		// back from the comment screen after paging: the list starts again from the first page
		shadowOf(a).receiveResult(comment.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 10);
	}

	@Test
	public void detailsShowTheVoucherCodeAsQrAndTheRating() throws Exception {
		TestSupport.loginNewUser("凭证码");
		int carId = ShopOrderSteps.addCar();
		// An online order with two service items, 30 and 68, giving the 98.0 total passed to the
		// pay screen.
		String online = ShopOrderSteps.placeOrder(1, carId, "ONLINE", "101a1a30.0a", "102a1a68.0a");
		// paid on the pay screen: the payment service tells the backend, which makes the voucher code
		PayService.setPaidForTest(true);
		ConfirmOrdersActivity pay = Robolectric.buildActivity(ConfirmOrdersActivity.class,
				new Intent().putExtra("ordernum", online).putExtra("totalprice", 98.0)).setup().get();
		pay.findViewById(R.id.confirm_pay_bt).performClick();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> ShopOrderSteps.status(online) == 4);
		Intent paid = new Intent().putExtra("isorderover", false).putExtra("canshow", true).putExtra("ordernum", online)
				.putExtra("status", 4).putExtra("payWay", "ONLINE");
		ActivityLookOrderDetails d = Robolectric.buildActivity(ActivityLookOrderDetails.class, paid).setup().get();
		// The voucher code is eight digits. It is drawn as a 150 px wide QR bitmap, and the cancel
		// button is hidden.
		TestSupport.waitFor(() -> text(d, R.id.pzm_tv).matches("凭证码：\\d{8}"));
		assertEquals("线上支付", text(d, R.id.textView2));
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_detail_erweima).getVisibility());
		assertEquals(150, ((android.graphics.drawable.BitmapDrawable) ((ImageView) d.findViewById(R.id.order_detail_erweima)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, d.findViewById(R.id.button1).getVisibility());
		assertEquals("普通洗车=30元, 精致洗车=68元", ShopOrderSteps.orderRows(d));

		String ratedOrder = ShopOrderSteps.ratedOrder(1, carId, "102a1a68.0a", 5, "GOOD", "洗得很干净，还送了香薰");
		// Status 9 with a stored rating shows the review text and hides the QR image.
		Intent rated = new Intent().putExtra("ordernum", ratedOrder).putExtra("status", 9).putExtra("payWay", "OFFLINE");
		ActivityLookOrderDetails r = Robolectric.buildActivity(ActivityLookOrderDetails.class, rated).setup().get();
		TestSupport.waitFor(() -> r.findViewById(R.id.text_pingjia).getVisibility() == View.VISIBLE);
		assertEquals("评    价:洗得很干净，还送了香薰", text(r, R.id.text_pingjia));
		assertEquals(View.GONE, r.findViewById(R.id.order_detail_erweima).getVisibility());
		assertEquals("返回", text(r, R.id.confirm_orders_bt));
	}

	@Test
	public void orderPlacedScreenLeadsToPaymentOrToTheOrder() {
		// With online true, the order-placed screen offers payment, passes the total to
		// ConfirmOrdersActivity and finishes.
		ActivityOrderOk online = Robolectric.buildActivity(ActivityOrderOk.class, new Intent().putExtra("ordernum", "20300102100000001")
				.putExtra("online", true).putExtra("totalprice", 60.0)).setup().get();
		assertEquals("订单号：20300102100000001", text(online, R.id.name));
		assertEquals("去支付", text(online, R.id.button1));
		online.findViewById(R.id.button1).performClick();
		Intent pay = shadowOf(online).getNextStartedActivity();
		assertEquals(ConfirmOrdersActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(60.0, pay.getDoubleExtra("totalprice", 0), 0.001);
		assertTrue(online.isFinishing());

		// With online false, it instead opens the order details with payWay OFFLINE and the same
		// order number.
		ActivityOrderOk atShop = Robolectric.buildActivity(ActivityOrderOk.class, new Intent().putExtra("ordernum", "20300102100000002")
				.putExtra("online", false).putExtra("totalprice", 60.0)).setup().get();
		assertEquals("查看订单", text(atShop, R.id.button1));
		atShop.findViewById(R.id.button1).performClick();
		Intent look = shadowOf(atShop).getNextStartedActivity();
		assertEquals(ActivityLookOrderDetails.class.getName(), look.getComponent().getClassName());
		assertEquals("OFFLINE", look.getStringExtra("payWay"));
		assertEquals("20300102100000002", look.getStringExtra("ordernum"));
	}

	@Test
	public void complementOrdersScreenListsTheOpenOrders() throws Exception {
		TestSupport.loginNewUser("补单");
		int carId = ShopOrderSteps.addCar();
		// The complement screen lists the user's open orders. Its status shows both the pay way
		// and the unpaid state, and its amount has no unit suffix.
		String order = ShopOrderSteps.placeOrder(4, carId, "OFFLINE", "103a1a120.0a");
		ActivityComplementOrders a = Robolectric.setupActivity(ActivityComplementOrders.class);
		ListView list = (ListView) a.findViewById(R.id.unorder_lv);
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 1);
		View row = ShopOrderSteps.row(list, ShopOrderSteps.position(list, R.id.unorder_number, order));
		assertEquals("罗湖美车坊", text(row, R.id.unorder_seller_name));
		assertEquals("到店支付/未支付", text(row, R.id.unorder_status));
		assertEquals("120.0", text(row, R.id.unorder_money));
	}
}
