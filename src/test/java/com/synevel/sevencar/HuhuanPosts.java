package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.json.JSONObject;

/** Set-up of the call-post tests: a published call post made through the backend stand-in directly. */
final class HuhuanPosts {

	private HuhuanPosts() {
	}

	/** the call-post page of the find tab, as the user reaches it; its views share ids with other pages */
	static View openCallPostPage(MainActivity main) {
		main.findViewById(R.id.ll_find).performClick();
		main.findViewById(R.id.find_maimai_bthh).performClick();
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.FramePager);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return frame.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** adds a picture row to the user's post */
	static void addPicture(String usersn, int id) throws Exception {
		JSONObject reply = TestSupport.post("huhuanmessage/uploadImage", new JSONObject().put("usersn", usersn).put("huichuanid", 9)
				.put("huhuanidmain", id).put("imageIndex", 9).put("imageData", "/9j/4AAQ\n").put("imageSuffix", ".jpg"));
		assertEquals(reply.toString(), "200000", reply.getString("code"));
	}

	/** adds a voice row of the given length to the user's post; gives its URL */
	static String addVoice(String usersn, int id, int ms) throws Exception {
		JSONObject reply = TestSupport.post("huhuanmessage/uploadWav", new JSONObject().put("usersn", usersn).put("huichuanid", 9)
				.put("huhuanidmain", id).put("imageIndex", 9).put("imageData", "AAAA\n").put("shichang", ms).put("imageSuffix", ".mp3"));
		assertEquals(reply.toString(), "200000", reply.getString("code"));
		return reply.getJSONObject("data").getString("miaoshu");
	}

	/** publishes a call post of the user with one text row per text; gives its id */
	static int publish(String usersn, String title, String... texts) throws Exception {
		int id = 0;
		for (int i = 0; i < texts.length; i++) {
			JSONObject reply = TestSupport.post("huhuanmessage/postmessage", new JSONObject().put("usersn", usersn)
					.put("huhuanid", id).put("huichuanid", i + 1).put("messagetext", texts[i]).put("leixin", 1));
			assertEquals(reply.toString(), "200000", reply.getString("code"));
			id = reply.getJSONObject("data").getInt("mainid");
		}
		JSONObject reply = TestSupport.post("huhuanmessage/publish", new JSONObject().put("usersn", usersn).put("dataType", "1")
				.put("content", title).put("address", "深圳市南山区").put("jindu", 113.93).put("weidu", 22.53).put("huhuanid", id));
		assertEquals(reply.toString(), "200000", reply.getString("code"));
		return id;
	}
}
