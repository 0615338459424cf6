/*
 * Backend stand-in (see Server): the person-to-person chat. Its messages are the "liaotian" rows of
 * QiatanApi's table "qiatanMessages" (mainid 0, or the post of a trade offered in the chat). The app keeps
 * the chat on the phone; downloadMsgAll gives a user the messages addressed to them that are newer than the
 * newest the phone holds (maxid), with their senders as contacts.
 */
package backend;

import backend.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

class LiaotianApi {

	static void register(Server s) {
		s.route("/liaotianmessage/postmessage", (data, store) -> QiatanApi.send(store, data, "liaotian", data.optInt("huhuanid"),
				data.optInt("leixin", 1), data.optString("messagetext"), 0));
		s.route("/liaotianmessage/uploadImage", (data, store) -> QiatanApi.upload(store, data, "liaotian", 2, ".jpg"));
		s.route("/liaotianmessage/uploadWav", (data, store) -> QiatanApi.upload(store, data, "liaotian", 3, ".wav"));
		s.route("/liaotianmessage/downloadMsgAll", (data, store) -> {
			int maxid = data.optInt("maxid");
			JSONArray messages = new JSONArray();
			JSONArray contacts = new JSONArray();
			Set<Integer> senders = new HashSet<>();
			for (JSONObject m : store.table("qiatanMessages")) {
				if (m.getString("kind").equals("liaotian") && m.getInt("touserid") == data.optInt("touserid")
						&& m.getString("tousertype").equals(data.optString("usertype", "USER")) && m.getInt("id") > maxid) {
					messages.put(m);
					maxid = Math.max(maxid, m.getInt("id"));
					JSONObject from = store.find("users", "id", m.getInt("huifuuserid"));
					if (from != null && senders.add(from.getInt("id"))) {
						contacts.put(new JSONObject().put("userid", from.getInt("id")).put("leixin", m.getString("usertype").equals("USER") ? "U" : "S")
								.put("username", from.optString("username")).put("headpic", from.optString("avatarUrl")));
					}
				}
			}
			return Reply.ok(new JSONObject().put("maxid", maxid).put("userdata", contacts).put("jiaotandata", messages));
		});
	}
}
