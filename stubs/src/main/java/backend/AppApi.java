/* Backend stand-in (see Server): the app's own paths: feedback and the app version. */
package backend;

import backend.Server.Reply;

import org.json.JSONObject;

class AppApi {

	static void register(Server s) {
		s.route("/feedback/post", (data, store) -> {
			if (data.optString("content").isEmpty()) {
				return Reply.fail("400001", "意见不能为空");
			}
			JSONObject row = new JSONObject();
			row.put("id", store.nextId("feedback"));
			row.put("devicesn", data.optString("devicesn"));
			row.put("clientType", data.optString("clientType"));
			row.put("content", data.getString("content"));
			store.table("feedback").add(row);
			return Reply.ok("");
		});
		s.route("/version/app", (data, store) -> Reply.ok(store.seed().getJSONObject("version")));
	}
}
