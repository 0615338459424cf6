package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pay.PayService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps shared by the shop and order tests: set-up posts and looks into the screens' views. */
final class ShopOrderSteps {

	private ShopOrderSteps() {
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** adds a car for the logged-in user (set-up, as AddCarActivity sends it) and gives its id */
	static int addCar() throws Exception {
		JSONObject reply = TestSupport.post("car/myAdd", new JSONObject().put("usersn", MySession.getInstance().usersn)
				.put("license", "粤B54321").put("color", "白色").put("brandId", 1).put("seriesName", "朗逸")
				.put("modelName", "").put("clubId", 1).put("remark", ""));
		assertEquals(reply.toString(), "200000", reply.getString("code"));
		return reply.getInt("data");
	}

	/** places an order for the logged-in user (set-up, as OrderDetailsActivity sends it); entries "<id>a<qty>a<price>a" */
	static String placeOrder(int shopId, int carId, String payWay, String... entries) throws Exception {
		JSONArray ids = new JSONArray();
		JSONArray withQuantities = new JSONArray();
		for (String entry : entries) {
			ids.put(Integer.parseInt(entry.split("a")[0]));
			withQuantities.put(entry);
		}
		JSONObject reply = TestSupport.post("user/order/post", new JSONObject().put("usersn", MySession.getInstance().usersn)
				.put("shopId", shopId).put("carId", carId).put("planToTime", "2030-01-02 10:00:00").put("totalprice", 0)
				.put("payWay", payWay).put("serviceIds", ids).put("serviceIdssl", withQuantities));
		assertEquals(reply.toString(), "200000", reply.getString("code"));
		return reply.getString("data");
	}

	/** posts to a backend path for the logged-in user (its usersn added to the data), as set-up or check */
	static JSONObject mine(String path, JSONObject data) {
		try {
			return TestSupport.post(path, data.put("usersn", MySession.getInstance().usersn));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** the status of the logged-in user's order, as the backend holds it */
	static int status(String ordersn) {
		try {
			return mine("user/order/show", new JSONObject().put("ordersn", ordersn)).getJSONObject("data").getInt("status");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** the payment service takes the money, as ConfirmOrdersActivity asks it (its notice reaches the backend a moment later) */
	static void pay(String ordersn, double total) {
		PayService.setPaidForTest(true);
		assertTrue(PayService.pay(ordersn, total));
		PayService.setPaidForTest(false);
	}

	/** the shop serves the order (set-up: the shop's side is not in the app) */
	static void serve(String ordersn) throws Exception {
		JSONObject reply = TestSupport.post("shop/order/serve", new JSONObject().put("ordersn", ordersn));
		assertEquals(reply.toString(), "200000", reply.getString("code"));
	}

	/** an order paid at the shop, served and rated by the logged-in user (set-up, rated as ActivityOrderComment sends it) */
	static String ratedOrder(int shopId, int carId, String entry, int grade, String result, String content) throws Exception {
		String ordersn = placeOrder(shopId, carId, "OFFLINE", entry);
		serve(ordersn);
		JSONObject reply = mine("user/order/estimate", new JSONObject().put("ordersn", ordersn).put("grade", grade)
				.put("result", result).put("content", content));
		assertEquals(reply.toString(), "200000", reply.getString("code"));
		return ordersn;
	}

	/** the row of the shown service tab whose name is this, or null */
	static View serviceRow(SellerDetailActivity a, String name) {
		ViewGroup shown = (ViewGroup) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0);
		for (int i = 0; shown != null && i < shown.getChildCount(); i++) {
			View row = shown.getChildAt(i);
			if (text(row, R.id.service_name_tv).equals(name)) {
				return row;
			}
		}
		return null;
	}

	/** the rows (name, price) of an order screen's container, as "name=price, ..." */
	static String orderRows(Activity a) {
		ViewGroup container = (ViewGroup) a.findViewById(R.id.order_detail_container);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			out.append(i == 0 ? "" : ", ").append(text(row, R.id.order_item_name)).append('=').append(text(row, R.id.order_item_price));
		}
		return out.toString();
	}

	/** the number of data rows of a list (without an XListView's header and footer) */
	static int count(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
	}

	/** the list position (a header counts) of the row whose view with this id shows this text, or -1 */
	static int position(ListView list, int id, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(id) instanceof TextView && text(row, id).equals(shown)) {
				return i;
			}
		}
		return -1;
	}

	/** the row view at a list position */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** taps the row at a list position */
	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
	}

	/** the latest activity of this class that the activity started (earlier starts are passed over), or null */
	static Intent started(Activity a, Class<?> cls) {
		Intent found = null;
		for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
				found = next;
			}
		}
		return found;
	}

	/** waits as TestSupport.waitFor does, while the clock moves on (Picasso hands loaded pictures over after a delay) */
	static void waitWhileTimePasses(BooleanSupplier condition) {
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}
}
