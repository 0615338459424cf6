/*
 * Backend stand-in (see Server): negotiation on a call post (呼唤, HuhuanApi's table "huhuan") and the
 * messages of the chat. Table "qiatanMessages" holds both kinds of message: "qiatan" (the negotiation of
 * one post, mainid = the post) and "liaotian" (person-to-person chat, see LiaotianApi): id, kind, mainid,
 * miaoshutype 1 text / 2 image URL / 3 voice URL / 4 trade started (miaoshu = amount), miaoshu, shichang ms,
 * huifuuserid (sender), usertype, touserid, tousertype, shijian, zhuangtai 0 unread / 1 read (set by
 * uploadmsgZhuangtai). A negotiation message that the receiver has not read yet comes only through the poll
 * (downloadMsgthread); once read it is part of the history (downloadMsg). The first visitor who writes on a
 * post, or to whom the poster offers a trade in the chat, becomes its other party (useridd ... of the post).
 * A post's price is its "dingjia"; "huhuanOrders" holds the orders of the trades (ordersn, huhuanid, userid,
 * totalMoney, status 1 unpaid / 9 paid: the payment service's notice to OrderApi's /pay/notify pays it and
 * the post's trade is done, zhuangtai 3, at the paid price), "huhuanReviews" the reviews.
 */
package backend;

import backend.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class QiatanApi {

	static void register(Server s) {
		s.route("/qiatanmessage/downloadMsg", (data, store) -> {
			// the history of the post between the two: all but what the reader has not read yet (the poll brings that)
			int me = data.optInt("fromuserid");
			int other = data.optInt("touserid");
			JSONArray out = new JSONArray();
			for (JSONObject m : messages(store, "qiatan", data.optInt("huhuanid"))) {
				boolean toMe = m.getInt("huifuuserid") == other && m.getInt("touserid") == me;
				if (toMe && m.getInt("zhuangtai") == 1 || m.getInt("huifuuserid") == me && m.getInt("touserid") == other) {
					out.put(m);
				}
			}
			return Reply.ok(out);
		});
		s.route("/qiatanmessage/downloadMsgthread", (data, store) -> {
			// the other's messages on the post that I have not read, newer than the newest I hold
			JSONArray out = new JSONArray();
			for (JSONObject m : messages(store, "qiatan", data.optInt("huhuanid"))) {
				if (m.getInt("huifuuserid") == data.optInt("fromuserid") && m.getInt("touserid") == data.optInt("touserid")
						&& m.getInt("id") > data.optInt("maxid") && m.getInt("zhuangtai") == 0) {
					out.put(m);
				}
			}
			return Reply.ok(out);
		});
		s.route("/qiatanmessage/uploadmsgZhuangtai", (data, store) -> {
			// "0a12a15": messages 12 and 15 were read
			for (String id : data.optString("detailids").split("a")) {
				JSONObject m = id.isEmpty() ? null : store.find("qiatanMessages", "id", Integer.parseInt(id));
				if (m != null) {
					m.put("zhuangtai", 1);
				}
			}
			return Reply.ok("");
		});
		s.route("/qiatanmessage/postmessage", (data, store) -> send(store, data, "qiatan", data.optInt("huhuanid"),
				data.optInt("leixin", 1), data.optString("messagetext"), 0));
		s.route("/qiatanmessage/uploadImage", (data, store) -> upload(store, data, "qiatan", 2, ".jpg"));
		s.route("/qiatanmessage/uploadWav", (data, store) -> upload(store, data, "qiatan", 3, ".wav"));
		s.route("/qiatanmessage/deletemessage", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			JSONObject m = store.find("qiatanMessages", "id", data.optInt("huichuanid"));
			if (user == null || m == null || m.getInt("huifuuserid") != user.getInt("id")) {
				return Reply.fail("400010", "没有这条消息");
			}
			store.table("qiatanMessages").remove(m);
			return Reply.ok(new JSONObject().put("huichuanidmsgid", m.getInt("id")));
		});
		s.route("/qiatanmessage/deletemainmsg", (data, store) -> {
			JSONObject user = store.user(data.optString("usersn"));
			JSONObject post = store.find("huhuan", "id", data.optInt("huhuanid"));
			if (user == null || post == null || post.getInt("userid") != user.getInt("id")) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			store.table("huhuan").remove(post);
			store.table("huhuanDetails").removeAll(HuhuanApi.details(store, post.getInt("id")));
			return Reply.ok("");
		});
		s.route("/qiatanmessage/shuaxinbymaindingdan", (data, store) -> {
			JSONObject post = store.find("huhuan", "id", data.optInt("huhuanid"));
			if (post == null) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			return Reply.ok(price(post));
		});
		s.route("/qiatanmessage/jiaoyitijiaoBycaozo", (data, store) -> {
			// caozuo "d": the poster sets the price
			JSONObject post = store.find("huhuan", "id", data.optInt("huhuanid"));
			if (post == null) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			post.put("dingjia", data.optDouble("dingjia", 0));
			return Reply.ok(price(post));
		});
		s.route("/qiatanmessage/posthuhuan", (data, store) -> {
			JSONObject user = store.find("users", "id", data.optInt("userid"));
			JSONObject post = store.find("huhuan", "id", data.optInt("huhuanid"));
			if (user == null || post == null) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			JSONObject out = new JSONObject().put("shopName", post.optString("pubusername")).put("totalMoney", data.optDouble("totalprice"));
			if (post.getInt("userid") == user.getInt("id")) {
				// the poster's own trade waits for the other party
				return Reply.ok(out.put("status", 10).put("ordersn", ""));
			}
			// the buyer's order at that amount, made once and kept; once paid it tells that the trade is done
			JSONObject order = null;
			for (JSONObject o : store.table("huhuanOrders")) {
				if (o.getInt("huhuanid") == post.getInt("id") && o.getInt("userid") == user.getInt("id")
						&& o.getDouble("totalMoney") == data.optDouble("totalprice")) {
					order = o;
				}
			}
			if (order == null) {
				order = new JSONObject().put("id", store.nextId("huhuanOrder")).put("huhuanid", post.getInt("id"))
						.put("userid", user.getInt("id")).put("totalMoney", data.optDouble("totalprice")).put("status", 1)
						.put("planToTime", data.optString("planToTime"));
				order.put("ordersn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", order.getInt("id")));
				store.table("huhuanOrders").add(order);
			}
			return Reply.ok(out.put("status", order.getInt("status")).put("ordersn", order.getString("ordersn")));
		});
		s.route("/qiatanmessage/postcommenthuhuan", (data, store) -> {
			// the review of the trade: stars (leixin 0-5) and text; a user's new review replaces the old
			JSONObject post = store.find("huhuan", "id", data.optInt("huhuanid"));
			if (post == null) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			JSONObject review = null;
			for (JSONObject r : store.table("huhuanReviews")) {
				if (r.getInt("huhuanid") == post.getInt("id") && r.getInt("fromuserid") == data.optInt("fromuserid")) {
					review = r;
				}
			}
			if (review == null) {
				review = new JSONObject().put("id", store.nextId("huhuanReview")).put("huhuanid", post.getInt("id"))
						.put("fromuserid", data.optInt("fromuserid"));
				store.table("huhuanReviews").add(review);
			}
			review.put("comment", data.optString("messagetext")).put("xinxin", data.optInt("leixin")).put("shijian", HuhuanApi.now("yyyy-MM-dd HH:mm:ss"));
			return Reply.ok(review);
		});
	}

	/** the payment service's notice for a trade's order: the order is paid and the post's trade is done */
	static Reply paid(Store store, String ordersn) throws Exception {
		JSONObject order = store.find("huhuanOrders", "ordersn", ordersn);
		if (order == null) {
			return Reply.fail("400405", "没有这个订单");
		}
		if (order.getInt("status") != 1) {
			return Reply.fail("400410", "订单不需要支付");
		}
		order.put("status", 9);
		JSONObject post = store.find("huhuan", "id", order.getInt("huhuanid"));
		if (post != null) {
			post.put("zhuangtai", 3);
			// the post's price is the one the trade was paid at
			post.put("dingjia", order.getDouble("totalMoney"));
		}
		return Reply.ok("");
	}

	/** the price and state of a post's trade */
	static JSONObject price(JSONObject post) throws Exception {
		return new JSONObject().put("dingjia", post.optDouble("dingjia", 0)).put("zhuangtai", post.getInt("zhuangtai"));
	}

	/** the messages of a kind on a post (the chat's mainid is 0 or the post of a trade), oldest first */
	static List<JSONObject> messages(Store store, String kind, int mainid) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : store.table("qiatanMessages")) {
			if (m.getString("kind").equals(kind) && m.getInt("mainid") == mainid) {
				out.add(m);
			}
		}
		return out;
	}

	/** an uploaded picture or voice message: the file comes as Base64 in imageData */
	static Reply upload(Store store, JSONObject data, String kind, int type, String suffix) throws Exception {
		if (!data.has("imageData")) {
			return Reply.fail("400006", type == 2 ? "没有图片数据" : "没有声音数据");
		}
		return send(store, data, kind, data.optInt("huhuanidmain"), type,
				store.saveUpload(data.getString("imageData"), data.optString("imageSuffix", suffix)), data.optInt("shichang"));
	}

	/** a message from fromuserid to touserid; the reply is the message and the sender's huichuanid */
	static Reply send(Store store, JSONObject data, String kind, int mainid, int type, String miaoshu, int shichang) throws Exception {
		JSONObject from = store.find("users", "id", data.optInt("fromuserid"));
		JSONObject to = store.find("users", "id", data.optInt("touserid"));
		if (from == null || to == null) {
			return Reply.fail("400008", "没有这个用户");
		}
		JSONObject post = mainid == 0 ? null : store.find("huhuan", "id", mainid);
		if (kind.equals("qiatan") && post == null) {
			return Reply.fail("400005", "没有这条呼唤");
		}
		if (type == 4) {
			// a trade offered in the chat: on a post of mine that is not done, at an amount
			if (post == null || post.getInt("userid") != from.getInt("id") || post.getInt("zhuangtai") == 3) {
				return Reply.fail("400005", "没有这条呼唤");
			}
			try {
				if (Double.parseDouble(miaoshu) <= 0) {
					return Reply.fail("400011", "交易金额不正确");
				}
			} catch (NumberFormatException e) {
				return Reply.fail("400011", "交易金额不正确");
			}
		}
		if (post != null && (type == 4 || kind.equals("qiatan") && from.getInt("id") != post.getInt("userid"))) {
			otherParty(store, post, type == 4 ? to : from, data.optInt("qiatanjiayi") == 1);
		}
		JSONObject m = new JSONObject();
		m.put("id", store.nextId("qiatanMessage"));
		m.put("kind", kind);
		m.put("mainid", post == null ? 0 : post.getInt("id"));
		m.put("miaoshutype", type);
		m.put("miaoshu", miaoshu);
		m.put("shichang", shichang);
		m.put("huifuuserid", from.getInt("id"));
		m.put("usertype", data.optString("usertype", "USER"));
		m.put("touserid", to.getInt("id"));
		m.put("tousertype", data.optString("tousertype", "USER"));
		m.put("shijian", HuhuanApi.now("yyyy-MM-dd HH:mm:ss"));
		m.put("zhuangtai", 0);
		store.table("qiatanMessages").add(m);
		return Reply.ok(new JSONObject(m.toString()).put("huichuanidmsgid", data.optInt("huichuanid")));
	}

	/** the first one to negotiate on a published post becomes its other party; qiatanjiayi counts a negotiation */
	static void otherParty(Store store, JSONObject post, JSONObject user, boolean count) throws Exception {
		if (post.isNull("useridd") && post.getInt("zhuangtai") > 0) {
			post.put("useridd", user.getInt("id"));
			post.put("pubusernamed", user.optString("username"));
			post.put("headerpicd", user.optString("avatarUrl"));
			post.put("dianhuad", user.optString("mobile"));
			post.put("lvdengjid", "新手上路");
			post.put("mainusertyped", "USER");
			if (post.getInt("zhuangtai") == 1) {
				post.put("zhuangtai", 2);
			}
		}
		if (count) {
			post.put("qiatan", post.getInt("qiatan") + 1);
		}
	}
}
