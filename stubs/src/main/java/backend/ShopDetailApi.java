/*
 * Backend stand-in (see Server): one shop's page (details with its services, introduction with its
 * reviews, pictures) and the user's favourite shops. Shops, their services and prices are seed data;
 * counts and grades come from the orders and comments that the app made, favourites are table "collects".
 */
package backend;

import backend.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ShopDetailApi {

	static void register(Server s) {
		s.route("/shop/getDetail", (data, store) -> {
			JSONObject shop = shop(store, data.optInt("shopId"));
			if (shop == null) {
				return Reply.fail("400301", "没有这个商家");
			}
			JSONObject out = new JSONObject();
			out.put("shopDetail", detail(store, shop));
			JSONArray categories = store.seed().getJSONArray("categories");
			for (int c = 0; c < categories.length(); c++) {
				JSONArray services = new JSONArray();
				for (JSONObject service : services(store, shop)) {
					if (service.getInt("categoryId") == categories.getJSONObject(c).getInt("id")) {
						services.put(service);
					}
				}
				out.put("category" + (c + 1) + "Services", services);
			}
			return Reply.ok(out);
		});
		s.route("/shop/getInfo", (data, store) -> {
			JSONObject shop = shop(store, data.optInt("shopId"));
			if (shop == null) {
				return Reply.fail("400301", "没有这个商家");
			}
			JSONArray reviews = new JSONArray();
			List<JSONObject> comments = store.table("shopComments");
			for (int i = comments.size() - 1; i >= 0; i--) {
				JSONObject comment = comments.get(i);
				if (comment.getInt("shopId") != shop.getInt("id")) {
					continue;
				}
				JSONObject user = OrderApi.owner(store, comment);
				JSONObject review = new JSONObject();
				for (String key : new String[] {"id", "shopId", "orderId", "result", "grade", "content", "createTime"}) {
					review.put(key, comment.get(key));
				}
				review.put("userId", user == null ? comment.getInt("userId") : user.getInt("id"));
				review.put("username", user == null ? "" : user.optString("username"));
				review.put("avatarUrl", user == null ? "" : user.optString("avatarUrl"));
				reviews.put(review);
			}
			return Reply.ok(new JSONObject().put("shopDetail", detail(store, shop)).put("estimates", reviews));
		});
		s.route("/shop/images", (data, store) -> {
			JSONObject shop = shop(store, data.optInt("shopId"));
			if (shop == null) {
				return Reply.fail("400301", "没有这个商家");
			}
			JSONArray images = shop.optJSONArray("images");
			if (images == null || images.length() == 0) {
				// no album: the app reads a data that is not an array as "no pictures"
				return Reply.ok("");
			}
			JSONArray out = new JSONArray();
			for (int i = 0; i < images.length(); i++) {
				out.put(new JSONObject().put("ossUrl", images.getString(i)));
			}
			return Reply.ok(out);
		});
		s.route("/collect/myAdd", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400101", "请先登录");
			}
			JSONObject shop = shop(store, data.optInt("shopId"));
			if (shop == null) {
				return Reply.fail("400301", "没有这个商家");
			}
			for (JSONObject collect : store.table("collects")) {
				if (collect.getInt("userId") == user.getInt("id") && collect.getInt("shopId") == shop.getInt("id")) {
					return Reply.fail("400302", "已经收藏过这个商家");
				}
			}
			JSONObject collect = new JSONObject();
			collect.put("id", store.nextId("collect"));
			collect.put("userId", user.getInt("id"));
			collect.put("shopId", shop.getInt("id"));
			store.table("collects").add(collect);
			return Reply.ok(collect.getInt("id"));
		});
		s.route("/collect/myDelete", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400101", "请先登录");
			}
			for (Iterator<JSONObject> it = store.table("collects").iterator(); it.hasNext(); ) {
				JSONObject collect = it.next();
				if (collect.getInt("id") == data.optInt("collectId") && collect.getInt("userId") == user.getInt("id")) {
					it.remove();
					return Reply.ok("");
				}
			}
			return Reply.fail("400303", "没有这个收藏");
		});
		s.route("collect/myList", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400101", "请先登录");
			}
			JSONArray out = new JSONArray();
			for (JSONObject collect : store.table("collects")) {
				if (collect.getInt("userId") == user.getInt("id")) {
					JSONObject row = ShopApi.row(store, shop(store, collect.getInt("shopId")), 0, 0);
					row.remove("distance");
					row.put("collectId", collect.getInt("id"));
					out.put(row);
				}
			}
			return Reply.ok(out);
		});
	}

	/** the number of the user's favourite shops */
	static int collects(Store store, JSONObject user) throws Exception {
		int n = 0;
		for (JSONObject collect : store.table("collects")) {
			if (collect.getInt("userId") == user.getInt("id")) {
				n++;
			}
		}
		return n;
	}

	/** the seed shop with this id, or null */
	static JSONObject shop(Store store, int id) throws Exception {
		JSONArray shops = store.seed().getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			if (shops.getJSONObject(i).getInt("id") == id) {
				return shops.getJSONObject(i);
			}
		}
		return null;
	}

	/** the shop's seed fields with its counts and grade (as the lists count them) and its service names */
	static JSONObject detail(Store store, JSONObject shop) throws Exception {
		JSONObject row = ShopApi.row(store, shop, 0, 0);
		JSONObject out = new JSONObject();
		for (String key : new String[] {"id", "name", "manager", "contact", "address", "cityId", "regionId", "officeHours",
				"introduce", "shopPicUrl", "certification", "reservation"}) {
			out.put(key, shop.get(key));
		}
		for (String key : new String[] {"avgGrade", "goods", "estimates", "orders"}) {
			out.put(key, row.get(key));
		}
		out.put("jingdu", shop.getDouble("jingdu"));
		out.put("weidu", shop.getDouble("weidu"));
		out.put("scapeDesc", shop.getString("scapeDesc"));
		StringBuilder names = new StringBuilder();
		for (JSONObject service : services(store, shop)) {
			names.append(names.length() == 0 ? "" : ",").append(service.getString("name"));
		}
		out.put("serviceNames", names.toString());
		return out;
	}

	/** the shop's services with their category, prices, minutes and volume (units in the shop's orders that stand) */
	static List<JSONObject> services(Store store, JSONObject shop) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray offered = shop.getJSONArray("services");
		for (int i = 0; i < offered.length(); i++) {
			JSONObject offer = offered.getJSONObject(i);
			JSONObject service = service(store, offer.getInt("serviceId"));
			service.put("vol", OrderApi.volume(store, shop.getInt("id"), offer.getInt("serviceId")));
			service.put("mins", offer.getInt("mins"));
			service.put("op", offer.getDouble("op"));
			service.put("pp", offer.getDouble("pp"));
			out.add(service);
		}
		return out;
	}

	/** a seed service by id: {id, categoryId, categoryName, name} */
	static JSONObject service(Store store, int id) throws Exception {
		JSONArray categories = store.seed().getJSONArray("categories");
		for (int c = 0; c < categories.length(); c++) {
			JSONObject category = categories.getJSONObject(c);
			JSONArray services = category.getJSONArray("services");
			for (int j = 0; j < services.length(); j++) {
				if (services.getJSONObject(j).getInt("id") == id) {
					return new JSONObject().put("id", id).put("categoryId", category.getInt("id"))
							.put("categoryName", category.getString("name")).put("name", services.getJSONObject(j).getString("name"));
				}
			}
		}
		throw new IllegalStateException("seed service " + id + " has no category");
	}
}
