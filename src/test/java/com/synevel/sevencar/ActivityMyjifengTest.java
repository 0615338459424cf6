/*
 * Two orders are placed and served: one paid at the shop with a total of 320, and one paid online
 * with a total of 30. Their totals then appear as points on ActivityMyjifeng, opened from the
 * myself tab. The points header has to read 350.0 (320 + 30). The log has to hold two rows, the
 * shop order first, each with a "+" and two decimals. The rule link opens ActivityWebview with the
 * rule title.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.AccountSteps.open;
import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyjifengTest {

	@Test
	public void theMyselfTabOpensThePointsLogAndItsRule() throws Exception {
		// served orders earn their totals as points: one paid at the shop, one paid online
		String mobile = TestSupport.loginNewUser("积分");
		int carId = ShopOrderSteps.addCar();
		String atShop = ShopOrderSteps.placeOrder(2, carId, "OFFLINE", "201a1a320.0a");
		String online = ShopOrderSteps.placeOrder(1, carId, "ONLINE", "101a1a30.0a");
		ShopOrderSteps.pay(online, 30.0);
		// The online order is served only after it reaches status 4, which is polled because the
		// payment lands outside the test thread.
		TestSupport.waitFor(() -> ShopOrderSteps.status(online) == 4);
		ShopOrderSteps.serve(atShop);
		ShopOrderSteps.serve(online);
		TestSupport.login(mobile, "abc123");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.ll_myself).performClick();
		main.findViewById(R.id.myjifeng_bt_ll).performClick();
		ActivityMyjifeng points = open(main, ActivityMyjifeng.class);
		// 320 from the shop order plus 30 from the online order gives 350, shown with one decimal.
		assertEquals("350.0 分", ((TextView) points.findViewById(R.id.jf_value_tv)).getText().toString());
		LinearLayout rows = (LinearLayout) points.findViewById(R.id.jifeng_container);
		// The log rows load after the screen opens, and the first row is the order placed first,
		// the shop order.
		TestSupport.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("订单" + atShop + "消费得积分", ((TextView) rows.getChildAt(0).findViewById(R.id.jf_item_name)).getText().toString());
		assertEquals("+320.00", ((TextView) rows.getChildAt(0).findViewById(R.id.jf_item_value)).getText().toString());
		assertEquals("+30.00", ((TextView) rows.getChildAt(1).findViewById(R.id.jf_item_value)).getText().toString());

		// The rule link opens a web screen, and only its title text is checked.
		points.findViewById(R.id.myjifeng_rule).performClick();
		ActivityWebview rule = open(points, ActivityWebview.class);
		assertEquals("积分规则", ((TextView) rule.findViewById(R.id.ueser_xieyi_tv_name)).getText().toString());
		controller.destroy();
	}
}
