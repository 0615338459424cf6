/*
 * Backend stand-in (see Server): the buy/sell board. Posts are what the app publishes (table "messages",
 * pictures in each post's "images"), likes (table "likes") and comments (table "comments") what it sends.
 * A post's cityId/regionId say where it is seen: none = everywhere, a city = that city, a region = that
 * region; a filter shows the posts seen at the place it names. Board posts and call posts (HuhuanApi) take
 * their ids from one sequence ("post"): the like and comment screens send only the id, and a call post's
 * id leads to its own likes and comments (HuhuanApi's "huhuanDianzan" and "huhuanComments").
 */
package backend;

import backend.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class MessageApi {

	/** posts per page of /message/filter and /message/myList */
	static final int PAGE_SIZE = 10;

	static void register(Server s) {
		s.route("/message/publish", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("401001", "请先登录");
			}
			String type = data.optString("dataType");
			if (!type.equals("BUY") && !type.equals("SELL") && !type.equals("CHANGE")) {
				return Reply.fail("401002", "类型有误");
			}
			if (data.optString("content").trim().isEmpty()) {
				return Reply.fail("401003", "内容不能为空");
			}
			JSONObject row = new JSONObject();
			row.put("id", store.nextId("post"));
			row.put("usersn", user.getString("usersn"));
			row.put("dataType", type);
			row.put("content", data.getString("content"));
			if (data.has("cityId")) {
				row.put("cityId", data.getInt("cityId"));
			}
			if (data.has("regionId")) {
				row.put("regionId", data.getInt("regionId"));
			}
			row.put("createTime", now());
			row.put("images", new JSONArray());
			store.table("messages").add(row);
			return Reply.ok(row.getInt("id"));
		});
		s.route("/message/uploadImage", (data, store) -> {
			JSONObject row = store.find("messages", "id", data.optInt("messageId"));
			if (row == null) {
				return Reply.fail("401004", "没有这条信息");
			}
			if (row.getJSONArray("images").length() >= 9) {
				return Reply.fail("401005", "最多九张图片");
			}
			String url = store.saveUpload(data.optString("imageData"), data.optString("imageSuffix", ".jpg"));
			row.getJSONArray("images").put(new JSONObject().put("ossUrl", url).put("imageIndex", data.optInt("imageIndex")));
			return Reply.ok("");
		});
		s.route("/message/filter", (data, store) -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject row : store.table("messages")) {
				if (data.has("dataType") && !row.getString("dataType").equals(data.getString("dataType"))) {
					continue;
				}
				if (data.has("cityId") && row.has("cityId") && row.getInt("cityId") != data.getInt("cityId")) {
					continue;
				}
				if (data.has("regionId") && row.has("regionId") && row.getInt("regionId") != data.getInt("regionId")) {
					continue;
				}
				found.add(row);
			}
			return Reply.ok(page(store, found, data.optInt("pageNumber", 1)));
		});
		s.route("/message/myList", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("401001", "请先登录");
			}
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject row : store.table("messages")) {
				if (row.getString("usersn").equals(user.getString("usersn"))
						&& (!data.has("dataType") || row.getString("dataType").equals(data.getString("dataType")))) {
					found.add(row);
				}
			}
			return Reply.ok(new JSONObject().put("messages", page(store, found, data.optInt("pageNumber", 1))));
		});
		// the call-post list deletes its poster's posts through this path too
		s.route("/message/myDelete", (data, store) -> {
			JSONObject callPost = store.find("huhuan", "id", data.optInt("messageId"));
			JSONObject user = store.user(data.optString("usersn"));
			if (callPost != null && user != null && callPost.getInt("userid") == user.getInt("id")) {
				store.table("huhuan").remove(callPost);
				return Reply.ok("");
			}
			JSONObject row = store.find("messages", "id", data.optInt("messageId"));
			if (row == null || !row.getString("usersn").equals(data.optString("usersn"))) {
				return Reply.fail("401004", "没有这条信息");
			}
			store.table("messages").remove(row);
			return Reply.ok("");
		});
		// the call-post screens like their posts through this path too, so the id may be a call post's
		s.route("/message/doLike", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("401001", "请先登录");
			}
			int id = data.optInt("messageId");
			JSONObject callPost = store.find("huhuan", "id", id);
			if (callPost != null) {
				for (JSONObject z : HuhuanApi.likes(store, id)) {
					if (z.getInt("userid") == user.getInt("id")) {
						return Reply.fail("401006", "已经赞过了");
					}
				}
				HuhuanApi.like(store, user, callPost);
				return Reply.ok("");
			}
			for (JSONObject like : store.table("likes")) {
				if (like.getInt("messageId") == id && like.getString("usersn").equals(user.getString("usersn"))) {
					return Reply.fail("401006", "已经赞过了");
				}
			}
			store.table("likes").add(new JSONObject().put("messageId", id).put("usersn", user.getString("usersn")));
			return Reply.ok("");
		});
		s.route("/message/commentList", (data, store) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : HuhuanApi.comments(store, data.optInt("messageId"))) {
				JSONObject user = store.find("users", "id", c.getInt("userid"));
				out.put(new JSONObject().put("id", c.getInt("id")).put("content", c.getString("comment"))
						.put("pubUsername", user.getString("username")).put("avatarUrl", user.getString("avatarUrl"))
						.put("createTime", c.getString("shijian")));
			}
			for (JSONObject c : store.table("comments")) {
				if (c.getInt("messageId") == data.optInt("messageId")) {
					JSONObject user = store.user(c.getString("usersn"));
					out.put(new JSONObject().put("id", c.getInt("id")).put("content", c.getString("content"))
							.put("pubUsername", user.getString("username")).put("avatarUrl", user.getString("avatarUrl"))
							.put("createTime", c.getString("createTime")));
				}
			}
			return Reply.ok(out);
		});
		s.route("/message/comment", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("401001", "请先登录");
			}
			int id = data.optInt("messageId");
			JSONObject callPost = store.find("huhuan", "id", id);
			if (store.find("messages", "id", id) == null && callPost == null) {
				return Reply.fail("401004", "没有这条信息");
			}
			if (data.optString("content").trim().isEmpty()) {
				return Reply.fail("401007", "评论不能为空");
			}
			if (callPost != null) {
				HuhuanApi.comment(store, user, callPost, data.put("messagetext", data.getString("content")));
				return Reply.ok(new JSONObject().put("comments", HuhuanApi.comments(store, id).size()));
			}
			store.table("comments").add(new JSONObject().put("id", store.nextId("comment")).put("messageId", id)
					.put("usersn", user.getString("usersn")).put("content", data.getString("content"))
					.put("createTime", now()));
			return Reply.ok(new JSONObject().put("comments", count(store, "comments", id)));
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** one page of posts, newest first, as the app reads them */
	static JSONArray page(Store store, List<JSONObject> rows, int pageNumber) throws Exception {
		JSONArray out = new JSONArray();
		int from = (Math.max(1, pageNumber) - 1) * PAGE_SIZE;
		for (int i = rows.size() - 1 - from; i >= 0 && i > rows.size() - 1 - from - PAGE_SIZE; i--) {
			JSONObject row = rows.get(i);
			JSONObject user = store.user(row.getString("usersn"));
			List<JSONObject> sorted = new ArrayList<>();
			for (int j = 0; j < row.getJSONArray("images").length(); j++) {
				sorted.add(row.getJSONArray("images").getJSONObject(j));
			}
			sorted.sort((a, b) -> Integer.compare(a.optInt("imageIndex"), b.optInt("imageIndex")));
			JSONArray images = new JSONArray();
			for (JSONObject image : sorted) {
				images.put(new JSONObject().put("ossUrl", image.getString("ossUrl")));
			}
			out.put(new JSONObject().put("id", row.getInt("id")).put("dataType", row.getString("dataType"))
					.put("pubUsername", user.getString("username")).put("content", row.getString("content"))
					.put("avatarUrl", user.getString("avatarUrl")).put("imageSize", images.length())
					.put("createTime", row.getString("createTime")).put("comments", count(store, "comments", row.getInt("id")))
					.put("likes", count(store, "likes", row.getInt("id"))).put("images", images));
		}
		return out;
	}

	/** the rows of a table (likes, comments) that belong to a post */
	static int count(Store store, String table, int messageId) throws Exception {
		int n = 0;
		for (JSONObject row : store.table(table)) {
			if (row.getInt("messageId") == messageId) {
				n++;
			}
		}
		return n;
	}
}
