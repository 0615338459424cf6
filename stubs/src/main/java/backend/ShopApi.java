/*
 * Backend stand-in (see Server): the shop lists (filter, keyword search, the maps' nearest shops),
 * the service categories and the home page's club entrances. Shops, categories and clubs are seed
 * data; a shop's orders and grades are counted from the orders and comments that the app made.
 */
package backend;

import backend.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ShopApi {

	static final int PAGE_SIZE = 10;
	/** the map screens' lists (search5, search5pio): the nearest shops of the city */
	static final int NEAREST = 5;

	static void register(Server s) {
		s.route("/shop/filter", (data, store) -> {
			List<JSONObject> shops = shops(store, data, null);
			sort(shops, data.optString("orderBy", "distance"));
			return Reply.ok(page(shops, data.optInt("pageNumber", 1), PAGE_SIZE));
		});
		s.route("/shop/search", (data, store) -> {
			List<JSONObject> shops = shops(store, data, data.optString("keyword"));
			sort(shops, "distance");
			return Reply.ok(page(shops, data.optInt("pageNumber", 1), PAGE_SIZE));
		});
		// the app sends the word "ok" as keyword here: these lists are the shops nearest the point
		Server.Api nearest = (data, store) -> {
			List<JSONObject> shops = shops(store, data, null);
			sort(shops, "distance");
			return Reply.ok(page(shops, data.optInt("pageNumber", 1), NEAREST));
		};
		s.route("/shop/search5", nearest);
		s.route("/shop/search5pio", nearest);
		s.route("/category/getAll", (data, store) -> Reply.ok(store.seed().getJSONArray("categories")));
		s.route("/car/club", (data, store) -> {
			List<JSONObject> clubs = new ArrayList<>();
			JSONArray seed = store.seed().getJSONArray("clubs");
			for (int i = 0; i < seed.length(); i++) {
				clubs.add(seed.getJSONObject(i));
			}
			clubs.sort(Comparator.comparingInt(c -> c.optInt("sortNo")));
			// the home page has six club entrances
			return Reply.ok(Store.array(clubs.subList(0, Math.min(6, clubs.size()))));
		});
	}

	/** the seed shops that pass the request's filters (cityId, serviceId, regionId, keyword), as list rows */
	static List<JSONObject> shops(Store store, JSONObject data, String keyword) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray seed = store.seed().getJSONArray("shops");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject shop = seed.getJSONObject(i);
			if (data.has("cityId") && shop.getInt("cityId") != data.getInt("cityId")) continue;
			if (data.has("regionId") && shop.getInt("regionId") != data.getInt("regionId")) continue;
			if (data.has("serviceId") && serviceNames(store, shop, data.getInt("serviceId")).isEmpty()) continue;
			if (keyword != null && !(shop.getString("name") + " " + shop.getString("address") + " "
					+ serviceNames(store, shop, -1)).contains(keyword)) continue;
			out.add(row(store, shop, data.optDouble("jingdu", 0), data.optDouble("weidu", 0)));
		}
		return out;
	}

	/** the names of the shop's services (only the one with this id, unless it is -1), space separated */
	static String serviceNames(Store store, JSONObject shop, int serviceId) throws Exception {
		StringBuilder names = new StringBuilder();
		JSONArray services = shop.getJSONArray("services");
		JSONArray categories = store.seed().getJSONArray("categories");
		for (int i = 0; i < services.length(); i++) {
			int id = services.getJSONObject(i).getInt("serviceId");
			if (serviceId != -1 && id != serviceId) continue;
			for (int c = 0; c < categories.length(); c++) {
				JSONArray list = categories.getJSONObject(c).getJSONArray("services");
				for (int j = 0; j < list.length(); j++) {
					if (list.getJSONObject(j).getInt("id") == id) {
						names.append(list.getJSONObject(j).getString("name")).append(' ');
					}
				}
			}
		}
		return names.toString();
	}

	/** a shop as the lists show it: its seed fields, counts from the app's orders and comments, distance in metres */
	static JSONObject row(Store store, JSONObject shop, double jingdu, double weidu) throws Exception {
		int id = shop.getInt("id");
		int orders = 0;
		for (JSONObject order : store.table("orders")) {
			if (String.valueOf(order.opt("shopId")).equals(String.valueOf(id))) orders++;
		}
		int estimates = 0, goods = 0, grades = 0;
		for (JSONObject comment : store.table("shopComments")) {
			if (String.valueOf(comment.opt("shopId")).equals(String.valueOf(id))) {
				estimates++;
				grades += comment.optInt("grade");
				if ("GOOD".equals(comment.optString("result"))) goods++;
			}
		}
		JSONObject row = new JSONObject();
		row.put("id", id);
		row.put("name", shop.getString("name"));
		row.put("shopPicUrl", shop.getString("shopPicUrl"));
		row.put("regionName", regionName(store, shop.getInt("cityId"), shop.getInt("regionId")));
		row.put("address", shop.getString("address"));
		row.put("certification", shop.getBoolean("certification"));
		row.put("reservation", shop.getBoolean("reservation"));
		row.put("avgGrade", estimates == 0 ? 0 : Math.round((float) grades / estimates));
		row.put("goods", goods);
		row.put("estimates", estimates);
		row.put("orders", orders);
		row.put("distance", Math.round(distance(jingdu, weidu, shop.getDouble("jingdu"), shop.getDouble("weidu"))));
		row.put("jingdu", shop.getDouble("jingdu"));
		row.put("weidu", shop.getDouble("weidu"));
		return row;
	}

	static String regionName(Store store, int cityId, int regionId) throws Exception {
		JSONArray cities = store.seed().getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			if (cities.getJSONObject(i).getInt("id") == cityId) {
				JSONArray regions = cities.getJSONObject(i).getJSONArray("regions");
				for (int j = 0; j < regions.length(); j++) {
					if (regions.getJSONObject(j).getInt("id") == regionId) {
						return regions.getJSONObject(j).getString("name");
					}
				}
			}
		}
		return "";
	}

	/** orderBy distance: nearest first; orders, avgGrade: most first, then nearest */
	static void sort(List<JSONObject> shops, String orderBy) {
		Comparator<JSONObject> nearest = Comparator.comparingLong(r -> r.optLong("distance"));
		if (orderBy.equals("orders") || orderBy.equals("avgGrade")) {
			shops.sort(Comparator.<JSONObject>comparingInt(r -> -r.optInt(orderBy)).thenComparing(nearest));
		} else {
			shops.sort(nearest);
		}
	}

	/** page n (from 1) of the rows */
	static JSONArray page(List<JSONObject> rows, int n, int size) {
		int from = Math.max(0, (n - 1) * size);
		return Store.array(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	/** great-circle distance in metres between two points given as longitude, latitude */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378137.0;
	}
}
