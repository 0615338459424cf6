/*
 * Backend stand-in (see Server): the user's shop orders (table "orders"), the comments on them (table
 * "shopComments") and the voucher messages that orders made (table "sms"). An order's total comes from
 * its shop's seed prices and the quantities (a service priced 0 takes the price the user typed). An online
 * order is paid when the payment service's notice arrives (/pay/notify); money that arrives for an order
 * cancelled meanwhile goes to the user's balance. Serving an order is the shop's side, which is not in the
 * app: /shop/order/serve stands for it, and the user gains the order's total as points.
 */
package backend;

import backend.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

class OrderApi {

	static final int PAGE_SIZE = 10;
	/** 1 待支付, 2 待确认, 4 未消费, 6 退费中: the open orders; every other status is a closed one */
	static final List<Integer> OPEN = Arrays.asList(1, 2, 4, 6);
	static final int CANCELLED = 3;
	static final int RATED = 9;

	private static final Random RANDOM = new Random();

	static void register(Server s) {
		s.route("user/order/post", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400101", "请先登录");
			}
			JSONObject shop = ShopDetailApi.shop(store, data.optInt("shopId"));
			if (shop == null) {
				return Reply.fail("400301", "没有这个商家");
			}
			JSONObject car = store.find("cars", "id", data.optInt("carId"));
			if (car == null || !car.getString("usersn").equals(user.getString("usersn"))) {
				return Reply.fail("400401", "请选择车辆");
			}
			String payWay = data.optString("payWay");
			if (!payWay.equals("ONLINE") && !payWay.equals("OFFLINE")) {
				return Reply.fail("400402", "请选择支付方式");
			}
			// each entry is "<serviceId>a<quantity>a<price>a"
			JSONArray entries = data.optJSONArray("serviceIdssl");
			if (entries == null || entries.length() == 0) {
				return Reply.fail("400403", "请选择服务");
			}
			JSONArray services = new JSONArray();
			for (int i = 0; i < entries.length(); i++) {
				String[] parts = entries.getString(i).split("a");
				JSONObject service = service(store, shop, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
						parts.length > 2 ? Double.parseDouble(parts[2]) : 0);
				if (service == null) {
					return Reply.fail("400404", "商家没有这项服务或没有价格");
				}
				services.put(service);
			}
			JSONObject order = new JSONObject();
			order.put("id", store.nextId("order"));
			order.put("ordersn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", order.getInt("id")));
			order.put("userId", user.getInt("id"));
			order.put("shopId", shop.getInt("id"));
			order.put("carId", car.getInt("id"));
			order.put("carBsm", (car.optString("brandName") + " " + car.optString("seriesName") + " " + car.optString("modelName")).trim());
			order.put("carLicense", car.optString("license"));
			order.put("planToTime", data.optString("planToTime"));
			order.put("orderTime", now());
			order.put("payWay", payWay);
			order.put("services", services);
			order.put("totalMoney", total(services));
			order.put("grade", 0);
			order.put("result", "");
			order.put("content", "");
			if (payWay.equals("ONLINE")) {
				// waits for the payment
				order.put("status", 1);
				order.put("orderCode", JSONObject.NULL);
			} else {
				// paid at the shop, which confirms it: the voucher code goes to the user at once
				order.put("status", 2);
				order.put("orderCode", String.format("%08d", RANDOM.nextInt(100000000)));
				voucherMessage(store, order, shop);
			}
			store.table("orders").add(order);
			return Reply.ok(order.getString("ordersn"));
		});
		s.route("/user/order/unFilledList", (data, store) -> list(store, data, true));
		s.route("/user/order/filledList", (data, store) -> list(store, data, false));
		s.route("/user/order/show", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400101", "请先登录");
			}
			JSONObject order = order(store, user, data.optString("ordersn"));
			if (order == null) {
				return Reply.fail("400405", "没有这个订单");
			}
			JSONObject out = new JSONObject();
			for (String key : new String[] {"planToTime", "carBsm", "carLicense", "status", "content", "grade", "payWay",
					"ordersn", "orderCode", "totalMoney"}) {
				out.put(key, order.get(key));
			}
			out.put("shopName", ShopDetailApi.shop(store, order.getInt("shopId")).getString("name"));
			JSONArray services = new JSONArray();
			JSONArray ordered = order.getJSONArray("services");
			for (int i = 0; i < ordered.length(); i++) {
				JSONObject service = ordered.getJSONObject(i);
				services.put(new JSONObject().put("name", service.getString("name")).put("pp", service.getDouble("pp"))
						.put("shuliang", service.getInt("shuliang")));
			}
			out.put("services", services);
			return Reply.ok(out);
		});
		s.route("/user/order/cancel", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400101", "请先登录");
			}
			JSONObject order = order(store, user, data.optString("ordersn"));
			if (order == null) {
				return Reply.fail("400405", "没有这个订单");
			}
			// an online order can be cancelled until it is paid, one paid at the shop until it is served
			List<Integer> cancellable = order.getString("payWay").equals("ONLINE") ? Arrays.asList(1, 8) : Arrays.asList(2, 4);
			if (!cancellable.contains(order.getInt("status"))) {
				return Reply.fail("400406", "订单不能取消");
			}
			order.put("status", CANCELLED);
			return Reply.ok("");
		});
		s.route("/pay/notify", (data, store) -> {
			JSONObject order = store.find("orders", "ordersn", data.optString("ordernum"));
			if (order == null) {
				// not a shop order: the order of a trade on a call post
				return QiatanApi.paid(store, data.optString("ordernum"));
			}
			if (order.getInt("status") == CANCELLED) {
				UserApi.credit(store, owner(store, order), "balance", order.getDouble("totalMoney"), "订单取消退款，交易号：" + order.getString("ordersn"));
				return Reply.ok("");
			}
			if (!order.getString("payWay").equals("ONLINE") || (order.getInt("status") != 1 && order.getInt("status") != 8)) {
				return Reply.fail("400410", "订单不需要支付");
			}
			order.put("orderCode", String.format("%08d", RANDOM.nextInt(100000000)));
			order.put("status", 4);
			voucherMessage(store, order, ShopDetailApi.shop(store, order.getInt("shopId")));
			return Reply.ok("");
		});
		s.route("/shop/order/serve", (data, store) -> {
			JSONObject order = store.find("orders", "ordersn", data.optString("ordersn"));
			if (order == null) {
				return Reply.fail("400405", "没有这个订单");
			}
			if (order.getInt("status") != 2 && order.getInt("status") != 4) {
				return Reply.fail("400411", "订单不能消费");
			}
			order.put("status", 5);
			UserApi.credit(store, owner(store, order), "integral", order.getDouble("totalMoney"), "订单" + order.getString("ordersn") + "消费得积分");
			return Reply.ok("");
		});
		s.route("/user/order/estimate", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400101", "请先登录");
			}
			JSONObject order = order(store, user, data.optString("ordersn"));
			if (order == null) {
				return Reply.fail("400405", "没有这个订单");
			}
			if (order.getInt("status") != 5 && order.getInt("status") != 8) {
				return Reply.fail("400407", "订单还不能评价");
			}
			if (data.optString("content").isEmpty()) {
				return Reply.fail("400408", "评论内容不能为空");
			}
			if (!Arrays.asList("GOOD", "GENERAL", "BAD").contains(data.optString("result"))) {
				return Reply.fail("400409", "请选择好评、中评或差评");
			}
			rate(store, order, Math.max(0, Math.min(5, data.optInt("grade"))), data.getString("result"), data.getString("content"), now());
			return Reply.ok("");
		});
		s.route("/user/smsList", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400101", "请先登录");
			}
			List<JSONObject> mine = new ArrayList<>();
			List<JSONObject> sms = store.table("sms");
			for (int i = sms.size() - 1; i >= 0; i--) {
				if (owns(user, sms.get(i))) {
					mine.add(new JSONObject().put("createTime", sms.get(i).getString("createTime"))
							.put("content", sms.get(i).getString("content")));
				}
			}
			return Reply.ok(ShopApi.page(mine, data.optInt("pageNumber", 1), PAGE_SIZE));
		});
	}

	/** a page of the user's open (or closed) orders, newest first, as the lists show them */
	static Reply list(Store store, JSONObject data, boolean open) throws Exception {
		JSONObject user = store.user(data.optString("usersn"));
		if (user == null) {
			return Reply.fail("400101", "请先登录");
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject order : orders(store, user, open)) {
			JSONObject shop = ShopDetailApi.shop(store, order.getInt("shopId"));
			JSONObject row = new JSONObject();
			for (String key : new String[] {"orderTime", "ordersn", "payWay", "status", "totalMoney"}) {
				row.put(key, order.get(key));
			}
			row.put("shopName", shop.getString("name"));
			row.put("shopPicUrl", shop.getString("shopPicUrl"));
			rows.add(row);
		}
		return Reply.ok(new JSONObject().put("orders", ShopApi.page(rows, data.optInt("pageNumber", 1), PAGE_SIZE)));
	}

	/** the user's open (or closed) orders, newest first */
	static List<JSONObject> orders(Store store, JSONObject user, boolean open) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		List<JSONObject> orders = store.table("orders");
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject order = orders.get(i);
			if (owns(user, order) && OPEN.contains(order.getInt("status")) == open) {
				out.add(order);
			}
		}
		return out;
	}

	/** the number of the user's open (or closed) orders */
	static int count(Store store, JSONObject user, boolean open) throws Exception {
		return orders(store, user, open).size();
	}

	/** the user's order with this number, or null */
	static JSONObject order(Store store, JSONObject user, String ordersn) throws Exception {
		JSONObject order = store.find("orders", "ordersn", ordersn);
		return order != null && owns(user, order) ? order : null;
	}

	/** units of a service in the shop's orders that were not cancelled */
	static int volume(Store store, int shopId, int serviceId) throws Exception {
		int n = 0;
		for (JSONObject order : store.table("orders")) {
			if (order.getInt("shopId") == shopId && order.getInt("status") != CANCELLED) {
				JSONArray services = order.getJSONArray("services");
				for (int i = 0; i < services.length(); i++) {
					if (services.getJSONObject(i).getInt("serviceId") == serviceId) {
						n += services.getJSONObject(i).getInt("shuliang");
					}
				}
			}
		}
		return n;
	}

	/** whether the row (order, comment, message) is the user's */
	static boolean owns(JSONObject user, JSONObject row) throws Exception {
		return row.getInt("userId") == user.getInt("id");
	}

	/** the user a row belongs to, or null */
	static JSONObject owner(Store store, JSONObject row) throws Exception {
		return store.find("users", "id", row.getInt("userId"));
	}

	/** one ordered service {serviceId, name, pp, shuliang} at the shop's price (or the typed one if the shop's is 0), or null */
	static JSONObject service(Store store, JSONObject shop, int serviceId, int quantity, double typedPrice) throws Exception {
		JSONArray offered = shop.getJSONArray("services");
		for (int i = 0; i < offered.length(); i++) {
			JSONObject offer = offered.getJSONObject(i);
			if (offer.getInt("serviceId") == serviceId) {
				double price = offer.getDouble("pp") > 0 ? offer.getDouble("pp") : typedPrice;
				if (price < 0.01 || quantity < 1) {
					return null;
				}
				return new JSONObject().put("serviceId", serviceId).put("name", ShopDetailApi.service(store, serviceId).getString("name"))
						.put("pp", price).put("shuliang", quantity);
			}
		}
		return null;
	}

	static double total(JSONArray services) throws Exception {
		double total = 0;
		for (int i = 0; i < services.length(); i++) {
			total += services.getJSONObject(i).getDouble("pp") * services.getJSONObject(i).getInt("shuliang");
		}
		return Math.round(total * 100) / 100.0;
	}

	/** the order is rated: its grade and text, and a comment on its shop */
	static void rate(Store store, JSONObject order, int grade, String result, String content, String time) throws Exception {
		order.put("status", RATED);
		order.put("grade", grade);
		order.put("result", result);
		order.put("content", content);
		JSONObject comment = new JSONObject();
		comment.put("id", store.nextId("shopComment"));
		comment.put("userId", order.getInt("userId"));
		comment.put("shopId", order.getInt("shopId"));
		comment.put("orderId", order.getInt("id"));
		comment.put("result", result);
		comment.put("grade", grade);
		comment.put("content", content);
		comment.put("createTime", time);
		store.table("shopComments").add(comment);
	}

	/** the message that brings the order's voucher code to its user */
	static void voucherMessage(Store store, JSONObject order, JSONObject shop) throws Exception {
		JSONObject sms = new JSONObject();
		sms.put("id", store.nextId("sms"));
		sms.put("userId", order.getInt("userId"));
		sms.put("content", "您在" + shop.getString("name") + "的订单" + order.getString("ordersn") + "的凭证码：" + order.getString("orderCode"));
		sms.put("createTime", order.getString("orderTime"));
		store.table("sms").add(sms);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
