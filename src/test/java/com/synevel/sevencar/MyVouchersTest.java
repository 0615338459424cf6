/*
 * Checks the voucher list screen ActivityMypzmaList against orders a new user places through
 * ShopOrderSteps. Only orders paid at the shop ("OFFLINE") are expected to produce a voucher row;
 * an "ONLINE" order of the same service produces none. The list fills asynchronously, so every
 * count is awaited, and it loads ten rows per page, newest first, bringing in further rows only
 * after a scroll to the end.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.ShopOrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;
import com.synevel.util.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The voucher messages that the user's orders made. */
@RunWith(RobolectricTestRunner.class)
public class MyVouchersTest {

	@Test
	public void anOrderAtTheShopSendsItsVoucherAndAnUnpaidOneNone() throws Exception {
		TestSupport.loginNewUser("凭证");
		int carId = ShopOrderSteps.addCar();
		// The order number returned here is kept so the voucher text can be matched against it.
		String atShop = ShopOrderSteps.placeOrder(2, carId, "OFFLINE", "101a1a25.0a");
		ShopOrderSteps.placeOrder(2, carId, "ONLINE", "101a1a25.0a");
		ActivityMypzmaList a = Robolectric.setupActivity(ActivityMypzmaList.class);
		XListView list = (XListView) a.findViewById(R.id.unorder_lv);
		// Two orders were placed but only one row is expected, because the ONLINE order does not
		// get a voucher.
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 1);
		String message = text(ShopOrderSteps.row(list, 1), R.id.unorder_seller_name);
		// The message must name the shop and the order number and end in exactly eight digits of
		// voucher code.
		assertTrue(message, message.matches("您在南山汽车保养店的订单" + atShop + "的凭证码：\\d{8}"));
		// Loading the list also sets the session's voucher counter, which here must equal the
		// single row.
		assertEquals(1, MySession.getInstance().mypingzhengmas);
	}

	@Test
	public void vouchersComePageByPage() throws Exception {
		TestSupport.loginNewUser("多凭证");
		int carId = ShopOrderSteps.addCar();
		String first = ShopOrderSteps.placeOrder(2, carId, "OFFLINE", "101a1a25.0a");
		for (int i = 0; i < 10; i++) {
			ShopOrderSteps.placeOrder(1, carId, "OFFLINE", "101a1a30.0a");
		}
		ActivityMypzmaList a = Robolectric.setupActivity(ActivityMypzmaList.class);
		XListView list = (XListView) a.findViewById(R.id.unorder_lv);
		// Eleven orders exist but the first page holds only ten rows.
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 10);
		OrderListsTest.scrollToEnd(list);
		TestSupport.waitFor(() -> ShopOrderSteps.count(list) == 11);
		// The earliest order turns up in row 11, the last one, which shows that the list runs
		// newest first.
		assertTrue(text(ShopOrderSteps.row(list, 11), R.id.unorder_seller_name).contains(first));
	}
}
