/*
 * Backend stand-in (see Server): accounts. Users are what the app registers. Their balance and points move only with
 * the rows of their logs (tables "balanceLog" and "integralLog", which the orders add to: see OrderApi).
 * A user keeps the device it last verified (at register, or by SMS through /user/YanzhengOK) and the device of its
 * last login: a login that asks for the check (yanzheng "1") from another device answers 400008, and a device whose
 * login was followed by one from another device is told "exitout" by /user/checkLogin.
 */
package backend;

import backend.Server.Reply;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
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
			user.put("devicesn", data.optString("devicesn"));
			store.table("users").add(user);
			return Reply.ok(user.getString("usersn"));
		});
		s.route("/user/login", (data, store) -> {
			JSONObject user = store.find("users", "mobile", data.getString("mobile"));
			if (user == null || !user.getString("password").equals(data.optString("password"))) {
				return Reply.fail("400003", "手机号或密码错误");
			}
			String devicesn = data.optString("devicesn");
			if (data.optString("yanzheng").equals("1") && !devicesn.equals(user.optString("devicesn"))) {
				return Reply.fail("400008", "新设备登录，请先验证手机号");
			}
			user.put("loginDevicesn", devicesn);
			JSONObject out = new JSONObject();
			for (String key : new String[] {"id", "usersn", "username", "mobile", "gender", "avatarUrl", "integral", "balance"}) {
				out.put(key, user.get(key));
			}
			out.put("filledOrders", OrderApi.count(store, user, false));
			out.put("unFilledOrders", OrderApi.count(store, user, true));
			out.put("collects", ShopDetailApi.collects(store, user));
			return Reply.ok(out);
		});
		s.route("/user/YanzhengOK", (data, store) -> {
			JSONObject user = store.find("users", "mobile", data.optString("mobile"));
			if (user == null) {
				return Reply.fail("400005", "该手机还没注册");
			}
			user.put("devicesn", data.optString("devicesn"));
			return Reply.ok("");
		});
		s.route("/user/checkLogin", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400004", "用户不存在");
			}
			return Reply.ok(user.optString("loginDevicesn").equals(data.optString("devicesn")) ? "ok" : "exitout");
		});
		s.route("/user/resetPassword", (data, store) -> {
			JSONObject user = store.find("users", "mobile", data.optString("mobile"));
			if (user == null) {
				return Reply.fail("400005", "该手机还没注册");
			}
			user.put("password", data.getString("newPassword"));
			return Reply.ok("");
		});
		s.route("/user/modifyPassword", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400004", "用户不存在");
			}
			if (!user.getString("password").equals(data.optString("password"))) {
				return Reply.fail("400006", "原密码错误");
			}
			user.put("password", data.getString("newPassword"));
			return Reply.ok("");
		});
		s.route("/user/modifyUsername", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400004", "用户不存在");
			}
			user.put("username", data.getString("username"));
			return Reply.ok("");
		});
		s.route("/user/uploadAvatar", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400004", "用户不存在");
			}
			user.put("avatarUrl", store.saveUpload(data.getString("avatarData"), data.optString("avatarSuffix")));
			return Reply.ok(user.getString("avatarUrl"));
		});
		s.route("/user/getInfo", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400004", "用户不存在");
			}
			return Reply.ok(new JSONObject().put("integral", user.getDouble("integral")).put("money", user.getDouble("balance")));
		});
		// the pay password paths take the usersn under "devicesn" and the check mode under "mobile", as the app sends them
		s.route("/user/getShifousetPaypwd", (data, store) -> {
			JSONObject user = store.user(data.optString("devicesn"));
			if (user == null) {
				return Reply.fail("400004", "用户不存在");
			}
			// the length of the stored (hashed) pay password: 0 while none is set
			return Reply.ok(String.valueOf(user.optString("payPassword").length()));
		});
		s.route("/user/jiaoyanoldpwd", (data, store) -> {
			JSONObject user = store.user(data.optString("devicesn"));
			if (user == null) {
				return Reply.fail("400004", "用户不存在");
			}
			String password = data.optString("password");
			boolean ok = data.optString("mobile").equals("a") ? user.getString("password").equals(password)
					: !user.optString("payPassword").isEmpty() && user.getString("payPassword").equals(md5(password));
			return ok ? Reply.ok("") : Reply.fail("400007", "密码校验失败");
		});
		s.route("/user/resetPaypassword", (data, store) -> {
			JSONObject user = store.user(data.optString("devicesn"));
			if (user == null) {
				return Reply.fail("400004", "用户不存在");
			}
			user.put("payPassword", md5(data.getString("newPassword")));
			return Reply.ok("");
		});
		s.route("/user/balanceLog", (data, store) -> log(store, "balanceLog", data.optString("usersn")));
		s.route("/user/integralLog", (data, store) -> log(store, "integralLog", data.optString("usersn")));
	}

	/** the user's rows of a log table: {total, lists} */
	static Reply log(Store store, String table, String usersn) throws Exception {
		if (store.user(usersn) == null) {
			return Reply.fail("400004", "用户不存在");
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : store.table(table)) {
			if (row.getString("usersn").equals(usersn)) {
				rows.add(row);
			}
		}
		return Reply.ok(new JSONObject().put("total", rows.size()).put("lists", Store.array(rows)));
	}

	/** credits the user's balance or points (field "balance" or "integral") with a row of its log ("balanceLog", "integralLog") */
	static void credit(Store store, JSONObject user, String field, double amount, String remark) throws JSONException {
		store.table(field.equals("balance") ? "balanceLog" : "integralLog")
				.add(new JSONObject().put("usersn", user.getString("usersn")).put(field, amount).put("type", "ADD").put("remark", remark));
		user.put(field, Math.round((user.getDouble(field) + amount) * 100) / 100.0);
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
