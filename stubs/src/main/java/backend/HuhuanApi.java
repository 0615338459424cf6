/*
 * Backend stand-in (see Server): call posts (呼唤). Tables: "huhuan" (the posts: id, userid, usertype,
 * mainusertyped, pubusername, headerpic, gender, dianhua, lvdengji, zhuangtai 0 draft / 1 publishing /
 * 2 negotiating / 3 done, zhuti, dizhi, jindu, weidu, shijian, liulan, qiatan, dianzan, and the other
 * party's useridd, dianhuad, lvdengjid, headerpicd, pubusernamed, null until there is one), "huhuanDetails"
 * (their description rows: id, mainid, miaoshutype 1 text / 2 image URL / 3 voice URL, miaoshu, shichang ms,
 * userid, shijian), "huhuanDianzan" (likes), "huhuanComments" (comments) and "huhuanNicheng" (the remark
 * and phone a user keeps for another user).
 */
package backend;

import backend.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HuhuanApi {

	static final int PAGE = 10;
	static final int PAGE_JIAOYI = 5;

	static void register(Server s) {
		s.route("/huhuanmessage/myListqiatanzhong", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400001", "请先登录");
			}
			// my published posts, and the posts I negotiate on as the other party
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject post : store.table("huhuan")) {
				if (post.getInt("userid") == user.getInt("id") ? post.getInt("zhuangtai") > 0
						: post.optInt("useridd", 0) == user.getInt("id")) {
					rows.add(post);
				}
			}
			return Reply.ok(new JSONObject().put("messages", page(store, newest(rows), data.optInt("pageNumber", 1), PAGE)));
		});
		s.route("/huhuanmessage/myList", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400001", "请先登录");
			}
			// all my posts, drafts too
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject post : store.table("huhuan")) {
				if (post.getInt("userid") == user.getInt("id")) {
					rows.add(post);
				}
			}
			return Reply.ok(new JSONObject().put("messages", page(store, newest(rows), data.optInt("pageNumber", 1), PAGE)));
		});
		s.route("/huhuanmessage/myotherList", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			int page = data.optInt("pageNumber", 1);
			int mainid = data.optInt("huhuanid_main", 0);
			if (mainid > 0) {
				// one post, as its detail view: a visit of someone other than the poster counts as a view
				JSONObject post = store.find("huhuan", "id", mainid);
				JSONArray out = new JSONArray();
				if (post != null && page == 1) {
					if (user == null || user.getInt("id") != post.getInt("userid")) {
						post.put("liulan", post.getInt("liulan") + 1);
					}
					out.put(full(store, post));
				}
				return Reply.ok(new JSONObject().put("messages", out));
			}
			// "1"/"4" newest open posts, "2"/"5" open posts nearby, "3" every published post
			String type = data.optString("dataType", "3");
			boolean open = !type.equals("3");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject post : store.table("huhuan")) {
				int state = post.getInt("zhuangtai");
				if (state < 1 || open && state > 2) {
					continue;
				}
				if (data.has("zduserid") && (post.getInt("userid") != data.optInt("zduserid")
						|| !data.optString("zdusertype", post.getString("usertype")).equals(post.getString("usertype")))) {
					continue;
				}
				rows.add(post);
			}
			newest(rows);
			JSONObject place = user == null ? null : latestPlace(store, user.getInt("id"));
			if ((type.equals("2") || type.equals("5")) && place != null) {
				// nearby: nearest to the place of my latest published post first
				double jindu = place.getDouble("jindu");
				double weidu = place.getDouble("weidu");
				rows.sort(Comparator.comparingDouble(p -> distance(jindu, weidu, p.optDouble("jindu"), p.optDouble("weidu"))));
			}
			return Reply.ok(new JSONObject().put("messages", page(store, rows, page, PAGE)));
		});
		s.route("/huhuanmessage/myotherListForjiaoyi", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400001", "请先登录");
			}
			// my published posts whose trade is not done, to start a trade with
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject post : store.table("huhuan")) {
				if (post.getInt("userid") == user.getInt("id") && post.getInt("zhuangtai") > 0 && post.getInt("zhuangtai") < 3) {
					rows.add(post);
				}
			}
			return Reply.ok(page(store, newest(rows), data.optInt("pageNumber", 1), PAGE_JIAOYI));
		});
		s.route("/huhuanmessage/getByMainid", (data, store) -> {
			JSONObject post = store.find("huhuan", "id", data.optInt("huhuanid"));
			if (post == null) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			JSONArray details = new JSONArray();
			for (JSONObject d : details(store, post.getInt("id"))) {
				details.put(new JSONObject(d.toString()).put("huifuuserid", d.getInt("userid")));
			}
			return Reply.ok(new JSONObject().put("huhuanmainb", new JSONObject(post.toString())).put("huhuandetails", details));
		});
		s.route("/huhuanmessage/postmessage", (data, store) -> addDetail(store, data, data.optInt("huhuanid"),
				data.optInt("leixin", 1), data.optString("messagetext"), 0));
		s.route("/huhuanmessage/uploadImage", (data, store) -> {
			if (!data.has("imageData")) {
				return Reply.fail("400006", "没有图片数据");
			}
			return addDetail(store, data, data.optInt("huhuanidmain"), 2,
					store.saveUpload(data.getString("imageData"), data.optString("imageSuffix", ".jpg")), 0);
		});
		s.route("/huhuanmessage/uploadWav", (data, store) -> {
			if (!data.has("imageData")) {
				return Reply.fail("400006", "没有声音数据");
			}
			return addDetail(store, data, data.optInt("huhuanidmain"), 3,
					store.saveUpload(data.getString("imageData"), data.optString("imageSuffix", ".mp3")), data.optInt("shichang"));
		});
		s.route("/huhuanmessage/deletemessage", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			JSONObject post = store.find("huhuan", "id", data.optInt("huhuanid"));
			if (user == null || post == null || post.getInt("userid") != user.getInt("id")) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			for (JSONObject d : store.table("huhuanDetails")) {
				if (d.getInt("id") == data.optInt("huichuanid") && d.getInt("mainid") == post.getInt("id")) {
					store.table("huhuanDetails").remove(d);
					return Reply.ok(new JSONObject().put("huichuanidmsgid", d.getInt("id")));
				}
			}
			return Reply.fail("400007", "没有这条描述");
		});
		s.route("/huhuanmessage/publish", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			JSONObject post = store.find("huhuan", "id", data.optInt("huhuanid"));
			if (user == null || post == null || post.getInt("userid") != user.getInt("id")) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			post.put("zhuti", data.optString("content"));
			post.put("dizhi", data.optString("address"));
			post.put("jindu", data.optDouble("jindu", 0));
			post.put("weidu", data.optDouble("weidu", 0));
			post.put("shijian", now("yyyy-MM-dd HH:mm"));
			if (post.getInt("zhuangtai") < 1) {
				post.put("zhuangtai", 1);
			}
			return Reply.ok(post.getInt("id"));
		});
		s.route("/huhuanmessage/postdianzan", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			JSONObject post = store.find("huhuan", "id", data.optInt("huhuanid"));
			if (user == null || post == null) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			// a like of mine is taken back, else one is added
			JSONObject mine = null;
			for (JSONObject z : likes(store, post.getInt("id"))) {
				if (z.getInt("userid") == user.getInt("id")) {
					mine = z;
				}
			}
			if (mine != null) {
				store.table("huhuanDianzan").remove(mine);
			} else {
				like(store, user, post);
			}
			List<JSONObject> now = likes(store, post.getInt("id"));
			post.put("dianzan", now.size());
			return Reply.ok(Store.array(now));
		});
		s.route("/huhuanmessage/postcommenthuhuan", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			JSONObject post = store.find("huhuan", "id", data.optInt("huhuanid"));
			if (user == null || post == null) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			comment(store, user, post, data);
			return Reply.ok(Store.array(comments(store, post.getInt("id"))));
		});
		s.route("/huhuanmessage/postnicheng", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			if (user == null) {
				return Reply.fail("400001", "请先登录");
			}
			JSONObject row = nicheng(store, user.getInt("id"), data.optInt("touserid"), data.optString("tousertype"));
			if (row == null) {
				row = new JSONObject().put("fromuserid", user.getInt("id")).put("usertype", data.optString("usertype"))
						.put("touserid", data.optInt("touserid")).put("tousertype", data.optString("tousertype"));
				store.table("huhuanNicheng").add(row);
			}
			// the remark comes as tousername, the phone note as username
			row.put("beizhu", data.optString("tousername"));
			row.put("dianhua", data.optString("username"));
			return Reply.ok("");
		});
		s.route("/huhuanmessage/getzhidingmicheng", (data, store) -> {
			JSONObject other = store.find("users", "id", data.optInt("touserid"));
			if (other == null) {
				return Reply.fail("400008", "没有这个用户");
			}
			JSONObject row = nicheng(store, data.optInt("fromuserid"), other.getInt("id"), data.optString("tousertype"));
			// the album: the pictures of the user's latest published posts, at most three
			JSONArray urls = new JSONArray();
			List<JSONObject> posts = new ArrayList<>();
			for (JSONObject post : store.table("huhuan")) {
				if (post.getInt("userid") == other.getInt("id") && post.getInt("zhuangtai") > 0) {
					posts.add(post);
				}
			}
			for (JSONObject post : newest(posts)) {
				for (JSONObject d : details(store, post.getInt("id"))) {
					if (d.getInt("miaoshutype") == 2 && urls.length() < 3) {
						urls.put(d.getString("miaoshu"));
					}
				}
			}
			// my phone note for the user, else the user's own number
			String dianhua = row == null || row.optString("dianhua").isEmpty() ? other.optString("mobile") : row.getString("dianhua");
			return Reply.ok(new JSONObject().put("dianhua", dianhua).put("beizhu", row == null ? "" : row.optString("beizhu"))
					.put("urls", urls));
		});
	}

	/** a description row sent by the poster: a new post (a draft) when mainid is 0 */
	static Reply addDetail(Store store, JSONObject data, int mainid, int type, String miaoshu, int shichang) throws Exception {
		JSONObject user = store.user(data.optString("usersn"));
		if (user == null) {
			return Reply.fail("400001", "请先登录");
		}
		JSONObject post = mainid == 0 ? newPost(store, user) : store.find("huhuan", "id", mainid);
		if (post == null || post.getInt("userid") != user.getInt("id")) {
			return Reply.fail("400005", "没有这条呼唤");
		}
		JSONObject d = new JSONObject();
		d.put("id", store.nextId("huhuanDetail"));
		d.put("mainid", post.getInt("id"));
		d.put("miaoshutype", type);
		d.put("miaoshu", miaoshu);
		d.put("shichang", shichang);
		d.put("userid", user.getInt("id"));
		d.put("shijian", now("yyyy-MM-dd HH:mm:ss"));
		store.table("huhuanDetails").add(d);
		return Reply.ok(new JSONObject().put("huichuanidmsgid", data.optInt("huichuanid")).put("mainid", post.getInt("id"))
				.put("miaoshutype", type).put("miaoshu", miaoshu).put("id", d.getInt("id")));
	}

	static JSONObject newPost(Store store, JSONObject user) throws Exception {
		JSONObject post = new JSONObject();
		post.put("id", store.nextId("post"));
		post.put("userid", user.getInt("id"));
		post.put("usertype", "USER");
		post.put("mainusertyped", "USER");
		post.put("zhuangtai", 0);
		post.put("zhuti", "");
		post.put("dizhi", "");
		post.put("jindu", 0.0);
		post.put("weidu", 0.0);
		post.put("shijian", now("yyyy-MM-dd HH:mm"));
		post.put("liulan", 0);
		post.put("qiatan", 0);
		post.put("dianzan", 0);
		post.put("lvdengji", "新手上路");
		for (String key : new String[] {"useridd", "dianhuad", "lvdengjid", "headerpicd", "pubusernamed"}) {
			post.put(key, JSONObject.NULL);
		}
		poster(store, post);
		store.table("huhuan").add(post);
		return post;
	}

	/** the poster's present name, picture, gender and phone */
	static void poster(Store store, JSONObject post) throws Exception {
		JSONObject user = store.find("users", "id", post.getInt("userid"));
		if (user != null) {
			post.put("pubusername", user.optString("username"));
			post.put("headerpic", user.optString("avatarUrl"));
			post.put("gender", user.optString("gender"));
			post.put("dianhua", user.optString("mobile"));
		}
	}

	/** a post as the lists give it: the row with its description rows, likes and comments */
	public static JSONObject full(Store store, JSONObject post) throws Exception {
		poster(store, post);
		JSONObject out = new JSONObject(post.toString());
		out.put("huhuandetails", Store.array(details(store, post.getInt("id"))));
		out.put("huhuandianzans", Store.array(likes(store, post.getInt("id"))));
		out.put("huhuancomments", Store.array(comments(store, post.getInt("id"))));
		out.put("dianzan", likes(store, post.getInt("id")).size());
		return out;
	}

	/** the user's comment (messagetext) on the post, to a user of the post's or to none (touserid 0) */
	static void comment(Store store, JSONObject user, JSONObject post, JSONObject data) throws Exception {
		JSONObject c = new JSONObject();
		c.put("id", store.nextId("huhuanComment"));
		c.put("huhuanid", post.getInt("id"));
		c.put("comment", data.optString("messagetext"));
		c.put("userid", user.getInt("id"));
		c.put("username", user.optString("username"));
		c.put("usertype", data.optString("usertype", "USER"));
		c.put("touserid", data.optInt("touserid", 0));
		c.put("tousername", data.optString("tousername"));
		c.put("tousertype", data.optString("tousertype"));
		c.put("shijian", now("yyyy-MM-dd HH:mm:ss"));
		store.table("huhuanComments").add(c);
	}

	/** a like of the user on the post, if not there yet */
	public static void like(Store store, JSONObject user, JSONObject post) throws Exception {
		for (JSONObject z : likes(store, post.getInt("id"))) {
			if (z.getInt("userid") == user.getInt("id")) {
				return;
			}
		}
		store.table("huhuanDianzan").add(new JSONObject().put("id", store.nextId("huhuanDianzan")).put("huhuanid", post.getInt("id"))
				.put("userid", user.getInt("id")).put("username", user.optString("username")).put("usertype", "USER"));
		post.put("dianzan", likes(store, post.getInt("id")).size());
	}

	static List<JSONObject> details(Store store, int mainid) throws Exception {
		return rows(store, "huhuanDetails", "mainid", mainid);
	}

	static List<JSONObject> likes(Store store, int mainid) throws Exception {
		return rows(store, "huhuanDianzan", "huhuanid", mainid);
	}

	static List<JSONObject> comments(Store store, int mainid) throws Exception {
		return rows(store, "huhuanComments", "huhuanid", mainid);
	}

	static List<JSONObject> rows(Store store, String table, String field, int value) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : store.table(table)) {
			if (row.getInt(field) == value) {
				out.add(row);
			}
		}
		return out;
	}

	static JSONObject nicheng(Store store, int fromuserid, int touserid, String tousertype) throws Exception {
		for (JSONObject row : store.table("huhuanNicheng")) {
			if (row.getInt("fromuserid") == fromuserid && row.getInt("touserid") == touserid
					&& row.getString("tousertype").equals(tousertype)) {
				return row;
			}
		}
		return null;
	}

	/** the place of the user's latest published post, or null */
	static JSONObject latestPlace(Store store, int userid) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject post : store.table("huhuan")) {
			if (post.getInt("userid") == userid && post.getInt("zhuangtai") > 0) {
				mine.add(post);
			}
		}
		return mine.isEmpty() ? null : newest(mine).get(0);
	}

	/** newest first: by time, then by id */
	static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort(Comparator.comparing((JSONObject p) -> p.optString("shijian")).thenComparingInt(p -> p.optInt("id")).reversed());
		return rows;
	}

	static JSONArray page(Store store, List<JSONObject> rows, int page, int size) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); i < rows.size() && i < page * size; i++) {
			out.put(full(store, rows.get(i)));
		}
		return out;
	}

	/** metres between two points given as longitude, latitude */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double a = Math.toRadians(lat1) - Math.toRadians(lat2);
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2)));
	}

	static String now(String pattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}
}
