/*
 * Follows an order from a shop's detail screen. Services are ticked on tabs, a car is picked and
 * quantities are raised, and then OrderDetailsActivity is confirmed either for payment at the shop
 * or for online payment through ConfirmOrdersActivity. Each screen is built from the intent the
 * previous one started. The car list, price screen and time picker answer through receiveResult,
 * so those child screens run only when a test builds them itself. TestSupport.loginNewUser and
 * ShopOrderSteps.addCar give each test its own user and car. The online test expects PayService's
 * test switch to be unpaid, and unpaid sets it back after every test.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.ShopOrderSteps.orderRows;
import static com.synevel.sevencar.ShopOrderSteps.serviceRow;
import static com.synevel.sevencar.ShopOrderSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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

/** A shop's services are ticked and ordered, paid at the shop or online. */
@RunWith(RobolectricTestRunner.class)
public class SellerDetailOrderTest {

	@After
	public void unpaid() {
		// Resets PayService's shared test flag, so a paid setting cannot carry over into another
		// test's payment.
		PayService.setPaidForTest(false);
	}

	/** the shop screen as the nearby-seller list opens it, once its details are shown */
	static SellerDetailActivity openShop(int shopId, String name) {
		// Builds the shop screen with only a shopid extra. It returns once the name label matches,
		// which shows that the shop's details have been loaded.
		SellerDetailActivity a = Robolectric.buildActivity(SellerDetailActivity.class, new Intent().putExtra("shopid", shopId)).setup().get();
		TestSupport.waitFor(() -> text(a, R.id.order_detail_seller_detail_name).equals(name));
		return a;
	}

	/** picks the car through the car list, as MycarsListActivity answers */
	static void pickCar(SellerDetailActivity a, int carId) {
		// The car button must start MycarsListActivity for a result with the boolean extra b set
		// to true. The answer carries a carid and a fixed car name, and the label must then show
		// that name.
		a.findViewById(R.id.select_car_bt).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MycarsListActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertTrue(pick.intent.getBooleanExtra("b", false));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("carid", carId).putExtra("carname", "朗逸 白色"));
		assertEquals("朗逸 白色", text(a, R.id.sd_mycar_name));
	}

	@Test
	public void tickedServicesAreOrderedToPayAtTheShop() throws Exception {
		TestSupport.loginNewUser("到店付");
		int carId = ShopOrderSteps.addCar();
		SellerDetailActivity a = openShop(1, "福田快洗中心");
		assertEquals("本店无需预约", text(a, R.id.seller_order_time_tv));
		// The 小保养 row of the second tab is there before any tab is clicked. service_bt1 then
		// switches to the tab that holds 普通洗车.
		assertNotNull("the second tab is shown first", serviceRow(a, "小保养"));
		a.findViewById(R.id.service_bt1).performClick();
		View wash = serviceRow(a, "普通洗车");
		assertEquals("30.0元", text(wash, R.id.service_pp_tv));
		pickCar(a, carId);
		wash.findViewById(R.id.service_choice_iv).performClick();
		wash.findViewById(R.id.service_add).performClick();
		// Ticking starts the quantity at 1 and one add click raises it to 2, so the order is 2 ×
		// 30.0 = 60.0元.
		assertEquals("2", text(wash, R.id.service_shuliang));
		a.findViewById(R.id.order_ok_bt).performClick();

		Intent next = ShopOrderSteps.started(a, OrderDetailsActivity.class);
		// Placing the order starts OrderDetailsActivity and also finishes the shop screen.
		assertTrue(a.isFinishing());
		OrderDetailsActivity o = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();
		assertEquals("普通洗车=60.0元, 合计=60.0元, 预计服务时长=60分钟", orderRows(o));
		assertEquals("车型选择：朗逸 白色", text(o, R.id.order_detail_car_tv));
		// r_xxzf picks payment at the shop. Confirming then opens ActivityLookOrderDetails with
		// payWay OFFLINE and status 2 instead of a payment screen.
		o.findViewById(R.id.r_xxzf).performClick();
		o.findViewById(R.id.confirm_orders_bt).performClick();
		TestSupport.waitFor(o::isFinishing);

		Intent look = shadowOf(o).getNextStartedActivity();
		assertEquals(ActivityLookOrderDetails.class.getName(), look.getComponent().getClassName());
		assertEquals("OFFLINE", look.getStringExtra("payWay"));
		assertEquals(2, look.getIntExtra("status", 0));
		ActivityLookOrderDetails d = Robolectric.buildActivity(ActivityLookOrderDetails.class, look).setup().get();
		// The detail screen loads the order named by the ordernum extra; the awaited label shows
		// that it is the same order.
		TestSupport.waitFor(() -> text(d, R.id.ordersn_tv).equals("订单号：" + look.getStringExtra("ordernum")));
		// Loaded from the server, the amount appears as 60元 without the .0, and the car appears by
		// make, model and plate instead of the picked name.
		assertEquals("福田快洗中心   60元", text(d, R.id.order_detail_seller_detail_name));
		assertEquals("车辆选择：大众 朗逸", text(d, R.id.order_detail_car_tv));
		assertEquals("车牌号：粤B54321", text(d, R.id.textView5));
		assertEquals("普通洗车=60元", orderRows(d));
	}

	@Test
	public void aServicePricedZeroTakesTheTypedPriceAndOnlinePaymentStaysUnpaid() throws Exception {
		TestSupport.loginNewUser("补价");
		int carId = ShopOrderSteps.addCar();
		SellerDetailActivity a = openShop(1, "福田快洗中心");
		pickCar(a, carId);
		// service_bt3 shows the tab with 轮胎更换, a service priced zero. Ticking it therefore starts
		// Activitychangeprice for a result.
		a.findViewById(R.id.service_bt3).performClick();
		View tyre = serviceRow(a, "轮胎更换");
		tyre.findViewById(R.id.service_choice_iv).performClick();

		IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Activitychangeprice.class.getName(), ask.intent.getComponent().getClassName());
		Activitychangeprice p = Robolectric.buildActivity(Activitychangeprice.class, ask.intent).setup().get();
		((EditText) p.findViewById(R.id.edit_jine)).setText("150");
		p.findViewById(R.id.mycars_add).performClick();
		assertTrue(p.isFinishing());
		// The price screen's own result code and intent are passed back, and the typed 150 becomes
		// the row price 150.0元.
		shadowOf(a).receiveResult(ask.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("150.0元", text(tyre, R.id.service_pp_tv));
		a.findViewById(R.id.order_ok_bt).performClick();

		OrderDetailsActivity o = Robolectric.buildActivity(OrderDetailsActivity.class, ShopOrderSteps.started(a, OrderDetailsActivity.class)).setup().get();
		// Without r_xxzf chosen, confirming leads to ConfirmOrdersActivity with a totalprice of
		// 150.0.
		o.findViewById(R.id.confirm_orders_bt).performClick();
		TestSupport.waitFor(o::isFinishing);
		Intent pay = shadowOf(o).getNextStartedActivity();
		assertEquals(ConfirmOrdersActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(150.0, pay.getDoubleExtra("totalprice", 0), 0.001);
		ConfirmOrdersActivity c = Robolectric.buildActivity(ConfirmOrdersActivity.class, pay).setup().get();
		// With PayService unpaid, the pay button shows the failure toast and the screen stays
		// open.
		c.findViewById(R.id.confirm_pay_bt).performClick();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());

		// the order is open and unpaid, at the typed price
		ListView list = (ListView) Robolectric.setupActivity(ActivityUnOrderList.class).findViewById(R.id.unorder_lv);
		// The new user has exactly one open order, the one just placed, and its row is found by
		// ordernum.
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 1);
		View row = ShopOrderSteps.row(list, ShopOrderSteps.position(list, R.id.unorder_number, pay.getStringExtra("ordernum")));
		assertEquals("150.0元", text(row, R.id.unorder_money));
		assertEquals("待支付", text(row, R.id.textView8));
	}

	@Test
	public void aBookingShopAsksForTheCarThenForATime() throws Exception {
		TestSupport.loginNewUser("预约");
		int carId = ShopOrderSteps.addCar();
		// Shop 2 takes bookings and shop 1 does not. Ordering is checked in steps: without a car,
		// then without a time, and neither attempt leaves the screen.
		SellerDetailActivity a = openShop(2, "南山汽车保养店");
		a.findViewById(R.id.service_bt1).performClick();
		serviceRow(a, "普通洗车").findViewById(R.id.service_choice_iv).performClick();
		a.findViewById(R.id.order_ok_bt).performClick();
		assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
		pickCar(a, carId);
		a.findViewById(R.id.order_ok_bt).performClick();
		assertEquals("请选择到店时间", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.order_time_rl).performClick();
		IntentForResult time = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DateTimeActivity.class.getName(), time.intent.getComponent().getClassName());
		// The picked time string is carried unchanged as plantime. price holds the one ticked
		// service at shop 2's 25.0, against 30.0 for the same service at shop 1.
		shadowOf(a).receiveResult(time.intent, Activity.RESULT_OK, new Intent().putExtra("datetime", "2030-01-02 10:30:00"));
		a.findViewById(R.id.order_ok_bt).performClick();
		Intent next = ShopOrderSteps.started(a, OrderDetailsActivity.class);
		assertEquals("2030-01-02 10:30:00", next.getStringExtra("plantime"));
		assertArrayEquals(new double[] {25.0}, next.getDoubleArrayExtra("price"), 0.001);
	}

	@Test
	public void leavingThePriceScreenWithoutAPriceUnticksTheService() throws Exception {
		TestSupport.loginNewUser("无价");
		int carId = ShopOrderSteps.addCar();
		SellerDetailActivity a = openShop(1, "福田快洗中心");
		pickCar(a, carId);
		a.findViewById(R.id.service_bt3).performClick();
		View tyre = serviceRow(a, "轮胎更换");
		tyre.findViewById(R.id.service_choice_iv).performClick();
		IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		Activitychangeprice p = Robolectric.buildActivity(Activitychangeprice.class, ask.intent).setup().get();
		// An empty amount and then a zero amount are each refused with their own toast, and
		// neither finishes the price screen.
		p.findViewById(R.id.mycars_add).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.edit_jine)).setText("0");
		p.findViewById(R.id.mycars_add).performClick();
		assertEquals("金额不能为零", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		// Leaving by the return button passes back whatever result the screen set. The shop screen
		// then unticks the row: the tick image shows again and the quantity is hidden.
		p.findViewById(R.id.mycar_return_ll).performClick();
		shadowOf(a).receiveResult(ask.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

		assertEquals(View.VISIBLE, tyre.findViewById(R.id.service_choice_iv).getVisibility());
		assertEquals(View.GONE, tyre.findViewById(R.id.service_shuliang).getVisibility());
		a.findViewById(R.id.order_ok_bt).performClick();
		// With the zero-priced row still unpriced, ordering is refused and the shop screen stays.
		assertEquals("没有设置价格", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void placingAnOrderAsksForLoginFirst() {
		TestSupport.logout();
		// The order screen is given a full intent by hand. serviceid, price, shuliang and
		// servicename each hold one entry for the single service.
		Intent it = new Intent().putExtra("sellername", "福田快洗中心").putExtra("carname", "朗逸").putExtra("shopid", 1)
				.putExtra("carid", 1).putExtra("plantime", "2030-01-02 10:00:00").putExtra("serviceid", new int[] {101})
				.putExtra("price", new double[] {30.0}).putExtra("shuliang", new int[] {1}).putExtra("servicetime", "30分钟")
				.putExtra("servicename", new String[] {"普通洗车"});
		OrderDetailsActivity o = Robolectric.buildActivity(OrderDetailsActivity.class, it).setup().get();
		o.findViewById(R.id.confirm_orders_bt).performClick();
		// Confirming while logged out starts LoginActivity and keeps the order screen open.
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
		assertFalse(o.isFinishing());
	}
}
