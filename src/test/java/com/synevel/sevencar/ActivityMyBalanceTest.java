/*
 * An order is cancelled while its online payment is under way, and a payment of 60 then lands in
 * the user's balance. The test first polls the user/getInfo endpoint until money is 60.0, so the
 * screens opened later read a settled balance. It then goes from the myself tab to
 * ActivityMyBalance and on to ActivityMyBalanceRecord. There it checks the header amount and the
 * single log row.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.AccountSteps.open;
import static com.synevel.sevencar.AccountSteps.openForResult;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyBalanceTest {

	/**
	 * This reads the text of the TextView with the given id inside a list row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theMyselfTabOpensTheBalanceAndItsLog() throws Exception {
		String mobile = TestSupport.loginNewUser("退款");
		int carId = ShopOrderSteps.addCar();
		String order = ShopOrderSteps.placeOrder(1, carId, "ONLINE", "101a2a30.0a");
		// cancelled while its payment was under way: the money that then arrives goes to the balance
		ShopOrderSteps.mine("user/order/cancel", new JSONObject().put("ordersn", order));
		ShopOrderSteps.pay(order, 60.0);
		// The exact comparison with 60.0 is reliable because the value is whole, and the poll
		// keeps the UI checks from running before the refund is booked.
		TestSupport.waitFor(() -> ShopOrderSteps.mine("user/getInfo", new JSONObject()).optJSONObject("data").optDouble("money") == 60.0);
		TestSupport.login(mobile, "abc123");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.ll_myself).performClick();
		main.findViewById(R.id.mybalance_bt).performClick();
		ActivityMyBalance balance = openForResult(main, ActivityMyBalance.class);
		// The balance screen shows two decimals ("60.00"), while the record header at 221 shows
		// the same amount as "60.0".
		assertEquals("60.00", ((TextView) balance.findViewById(R.id.mybalance_value_tv)).getText().toString());
		balance.findViewById(R.id.balance_bt).performClick();
		ActivityMyBalanceRecord record = open(balance, ActivityMyBalanceRecord.class);
		assertEquals("我的余额：60.0 元", ((TextView) record.findViewById(R.id.textView1)).getText().toString());

		LinearLayout rows = (LinearLayout) record.findViewById(R.id.container);
		// Log rows are added after a load, so the test waits until the container holds exactly one
		// row.
		TestSupport.waitFor(() -> rows.getChildCount() == 1);
		// The row's name puts the order number on its own line after the label.
		assertEquals("订单取消退款，交易号：\n" + order, text(rows.getChildAt(0), R.id.jf_item_name));
		assertEquals("+60.00", text(rows.getChildAt(0), R.id.jf_item_value));
		assertEquals("元", text(rows.getChildAt(0), R.id.textView4));
		// The only row in the log has its separator line set to GONE.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.rl_line).getVisibility());
		controller.destroy();
	}
}
