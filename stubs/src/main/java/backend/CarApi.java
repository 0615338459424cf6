/*
 * Backend stand-in (see Server): cars. Brands with their series and models, and the clubs, come from
 * the seed; a user's cars are what the app adds (table "cars"), the current car is the user's "carId".
 */
package backend;

import backend.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CarApi {

	/** clubs per page of /car/getClub */
	static final int CLUB_PAGE_SIZE = 10;

	static void register(Server s) {
		s.route("/car/brand", (data, store) -> {
			JSONArray out = new JSONArray();
			for (JSONObject brand : list(store.seed().getJSONArray("brands"))) {
				out.put(new JSONObject().put("id", brand.getInt("id")).put("name", brand.getString("name"))
						.put("logoUrl", brand.getString("logoUrl")));
			}
			return Reply.ok(out);
		});
		s.route("/car/series", (data, store) -> {
			JSONObject brand = brand(store, data.optInt("brandId"));
			if (brand == null) {
				return Reply.fail("400201", "没有这个品牌");
			}
			return Reply.ok(idsAndNames(brand.getJSONArray("series")));
		});
		s.route("/car/model", (data, store) -> {
			for (JSONObject brand : list(store.seed().getJSONArray("brands"))) {
				for (JSONObject series : list(brand.getJSONArray("series"))) {
					if (series.getInt("id") == data.optInt("seriesId")) {
						return Reply.ok(idsAndNames(series.getJSONArray("models")));
					}
				}
			}
			return Reply.ok(new JSONArray());
		});
		s.route("/car/getClub", (data, store) -> {
			String keyword = data.optString("keyword").trim();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject club : list(store.seed().getJSONArray("clubs"))) {
				if (club.getString("name").contains(keyword)) {
					found.add(club);
				}
			}
			found.sort((a, b) -> Integer.compare(a.optInt("sortNo"), b.optInt("sortNo")));
			int from = (Math.max(1, data.optInt("pageNumber", 1)) - 1) * CLUB_PAGE_SIZE;
			JSONArray out = new JSONArray();
			for (int i = from; i < found.size() && i < from + CLUB_PAGE_SIZE; i++) {
				JSONObject club = found.get(i);
				out.put(new JSONObject().put("id", club.getInt("id")).put("name", club.getString("name"))
						.put("logoUrl", club.getString("logoUrl")));
			}
			return Reply.ok(out);
		});
		s.route("/car/myAdd", (data, store) -> {
			if (store.user(data.optString("usersn")) == null) {
				return Reply.fail("400101", "请先登录");
			}
			JSONObject brand = brand(store, data.optInt("brandId"));
			if (brand == null) {
				return Reply.fail("400201", "没有这个品牌");
			}
			JSONObject club = null;
			for (JSONObject c : list(store.seed().getJSONArray("clubs"))) {
				if (c.getInt("id") == data.optInt("clubId")) {
					club = c;
				}
			}
			JSONObject car = new JSONObject();
			car.put("id", store.nextId("car"));
			car.put("usersn", data.getString("usersn"));
			car.put("license", data.getString("license"));
			car.put("color", data.optString("color"));
			car.put("brandId", brand.getInt("id"));
			car.put("brandName", brand.getString("name"));
			car.put("brandLogoUrl", brand.getString("logoUrl"));
			car.put("seriesName", data.getString("seriesName"));
			car.put("modelName", data.optString("modelName"));
			car.put("clubId", club == null ? 0 : club.getInt("id"));
			car.put("clubName", club == null ? "" : club.getString("name"));
			car.put("remark", data.optString("remark"));
			store.table("cars").add(car);
			return Reply.ok(car.getInt("id"));
		});
		s.route("/car/myList", (data, store) -> {
			if (store.user(data.optString("usersn")) == null) {
				return Reply.fail("400101", "请先登录");
			}
			JSONArray out = new JSONArray();
			for (JSONObject car : store.table("cars")) {
				if (car.getString("usersn").equals(data.getString("usersn"))) {
					JSONObject row = new JSONObject();
					for (String key : new String[] {"id", "license", "brandName", "modelName", "seriesName", "clubName", "color", "brandLogoUrl", "remark"}) {
						row.put(key, car.get(key));
					}
					out.put(row);
				}
			}
			return Reply.ok(out);
		});
		s.route("/car/myDelete", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400101", "请先登录");
			}
			for (Iterator<JSONObject> it = store.table("cars").iterator(); it.hasNext(); ) {
				JSONObject car = it.next();
				if (car.getInt("id") == data.optInt("carId") && car.getString("usersn").equals(user.getString("usersn"))) {
					it.remove();
					if (user.optInt("carId", -1) == car.getInt("id")) {
						user.remove("carId");
					}
					return Reply.ok("");
				}
			}
			return Reply.fail("400203", "没有这辆车");
		});
		s.route("/user/modifyCarId", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400101", "请先登录");
			}
			JSONObject car = store.find("cars", "id", data.optInt("carId"));
			if (car == null || !car.getString("usersn").equals(user.getString("usersn"))) {
				return Reply.fail("400203", "没有这辆车");
			}
			user.put("carId", car.getInt("id"));
			return Reply.ok("");
		});
	}

	static JSONObject brand(Store store, int id) throws Exception {
		for (JSONObject brand : list(store.seed().getJSONArray("brands"))) {
			if (brand.getInt("id") == id) {
				return brand;
			}
		}
		return null;
	}

	/** {id, name} of each entry */
	static JSONArray idsAndNames(JSONArray entries) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject entry : list(entries)) {
			out.put(new JSONObject().put("id", entry.getInt("id")).put("name", entry.getString("name")));
		}
		return out;
	}

	static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}
}
