/* Backend stand-in (see Server): the cities (open or not) and their regions, from the seed. */
package backend;

import backend.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

class CityApi {

	static void register(Server s) {
		s.route("/city/openList", (data, store) -> {
			JSONArray out = new JSONArray();
			JSONArray cities = store.seed().getJSONArray("cities");
			for (int i = 0; i < cities.length(); i++) {
				JSONObject city = cities.getJSONObject(i);
				JSONObject row = new JSONObject();
				for (String key : new String[] {"id", "name", "firstLetter", "spelling", "openFlag", "cjd", "cwd"}) {
					row.put(key, city.get(key));
				}
				out.put(row);
			}
			return Reply.ok(out);
		});
		s.route("/city/region", (data, store) -> {
			JSONArray out = new JSONArray();
			JSONArray cities = store.seed().getJSONArray("cities");
			for (int i = 0; i < cities.length(); i++) {
				JSONObject city = cities.getJSONObject(i);
				if (city.getInt("id") == data.optInt("cityId")) {
					JSONArray regions = city.getJSONArray("regions");
					for (int j = 0; j < regions.length(); j++) {
						out.put(new JSONObject().put("id", regions.getJSONObject(j).getInt("id"))
								.put("cityId", city.getInt("id")).put("name", regions.getJSONObject(j).getString("name")));
					}
				}
			}
			return Reply.ok(out);
		});
	}
}
