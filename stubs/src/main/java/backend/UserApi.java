/* Backend stand-in (see Server): accounts. Users are what the app registers. */
package backend;

import backend.Server.Reply;

import org.json.JSONObject;

import java.util.UUID;

class UserApi {

	static void register(Server s) {
		s.route("/user/checkMobile", (data, store) -> Reply.ok(store.find("users", "mobile", data.getString("mobile")) != null));
		s.route("/user/register", (data, store) -> {
			String mobile = data.getString("mobile");
			if (store.find("users", "mobile", mobile) != null) {
				return Reply.fail("400002", "手机号已经注册");
			}
			JSONObject user = new JSONObject();
			user.put("id", store.nextId("user"));
			user.put("usersn", UUID.randomUUID().toString().replace("-", ""));
			user.put("mobile", mobile);
			user.put("password", data.getString("password"));
			user.put("username", data.optString("username"));
			user.put("gender", data.optString("gender", "1"));
			user.put("avatarUrl", "");
			user.put("integral", 0.0);
			user.put("balance", 0.0);
			store.table("users").add(user);
			return Reply.ok(user.getString("usersn"));
		});
		s.route("/user/login", (data, store) -> {
			JSONObject user = store.find("users", "mobile", data.getString("mobile"));
			if (user == null || !user.getString("password").equals(data.optString("password"))) {
				return Reply.fail("400003", "手机号或密码错误");
			}
			JSONObject out = new JSONObject();
			for (String key : new String[] {"id", "usersn", "username", "mobile", "gender", "avatarUrl", "integral", "balance"}) {
				out.put(key, user.get(key));
			}
			out.put("filledOrders", 0);
			out.put("unFilledOrders", 0);
			out.put("collects", 0);
			return Reply.ok(out);
		});
	}
}
