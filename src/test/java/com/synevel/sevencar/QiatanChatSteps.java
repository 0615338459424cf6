package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps of the negotiation and chat tests: users and call posts made through the backend stand-in as set-up
 * (what the other user does on another phone), the call-post page as MainActivity shows it, and the rows of
 * the chat lists.
 */
final class QiatanChatSteps {

	private QiatanChatSteps() {
	}

	/** a registered user that logs in on another phone: its id, usersn, mobile, username */
	static JSONObject account(String name) throws Exception {
		String mobile = TestSupport.registerUser(name);
		JSONObject data = TestSupport.post("user/login", new JSONObject().put("mobile", mobile).put("password", "abc123"))
				.getJSONObject("data");
		return data.put("mobile", mobile);
	}

	/** the user logged in on this phone, as account() gives one */
	static JSONObject me() throws Exception {
		MySession s = MySession.getInstance();
		return new JSONObject().put("id", s.myuserid).put("usersn", s.usersn).put("mobile", s.mobile);
	}

	/** a published call post of the user with one text row; gives its id */
	static int publish(JSONObject user, String title, String text) throws Exception {
		JSONObject reply = ok(TestSupport.post("huhuanmessage/postmessage", new JSONObject().put("usersn", user.getString("usersn"))
				.put("huhuanid", 0).put("huichuanid", 1).put("messagetext", text).put("leixin", 1)));
		int id = reply.getJSONObject("data").getInt("mainid");
		ok(TestSupport.post("huhuanmessage/publish", new JSONObject().put("usersn", user.getString("usersn")).put("dataType", "1")
				.put("content", title).put("address", "深圳市南山区").put("jindu", 113.93).put("weidu", 22.53).put("huhuanid", id)));
		return id;
	}

	/** the poster offers a trade on the post to the other user in the chat (it makes them the post's other party) */
	static JSONObject offerTrade(JSONObject poster, JSONObject other, int post, String amount) throws Exception {
		return say("liaotianmessage/postmessage", poster, other, post, 4, amount);
	}

	/** a message sent by `from` to `to` on another phone: path qiatanmessage/postmessage or liaotianmessage/postmessage */
	static JSONObject say(String path, JSONObject from, JSONObject to, int post, int type, String text) throws Exception {
		return ok(TestSupport.post(path, new JSONObject().put("usertype", "USER").put("touserid", to.getInt("id"))
				.put("tousertype", "USER").put("qiatanjiayi", 0).put("fromuserid", from.getInt("id")).put("huhuanid", post)
				.put("huichuanid", 1).put("messagetext", text).put("leixin", type))).getJSONObject("data");
	}

	/** the state of a post's trade on the backend (3: done) */
	static int tradeState(int post) {
		try {
			return ok(TestSupport.post("qiatanmessage/shuaxinbymaindingdan", new JSONObject().put("huhuanid", post)))
					.getJSONObject("data").getInt("zhuangtai");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static JSONObject ok(JSONObject reply) throws Exception {
		assertEquals(reply.toString(), "200000", reply.getString("code"));
		return reply;
	}

	/** MainActivity as the logged-in user opens it (its pollers start) */
	static ActivityController<MainActivity> main() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** the call-post page of the find tab, as the user reaches it */
	static View callPostPage(MainActivity main) {
		main.findViewById(R.id.ll_find).performClick();
		main.findViewById(R.id.find_maimai_bthh).performClick();
		return shown(main);
	}

	/** the page of the find tab that shows */
	static View shown(MainActivity main) {
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.FramePager);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return frame.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** waits for the find tab's unread badge to show `count` and taps it; gives the chat list it opens */
	static ListView chatList(MainActivity main, String count) {
		main.findViewById(R.id.ll_find).performClick();
		TextView badge = shown(main).findViewById(R.id.text_shuzi);
		TestSupport.waitFor(() -> badge.isShown() && badge.getText().toString().equals(count));
		badge.performClick();
		ListView chats = shown(main).findViewById(R.id.L_tongxunlu);
		assertTrue(chats.isShown());
		return chats;
	}

	/** opens the chat with the contact named `name` from the chat list */
	static ActivityPublishliaotian openChat(MainActivity main, ListView chats, String name) {
		TestSupport.waitFor(() -> position(chats, R.id.mmhh_name_tv, name) >= 0);
		int p = position(chats, R.id.mmhh_name_tv, name);
		chats.performItemClick(row(chats, p), p, 0);
		return open(main, ActivityPublishliaotian.class, 8);
	}

	/** taps the row of the call-post page whose title is `title`; gives the negotiation screen it opens */
	static ActivityPublishqiatan openPost(MainActivity main, String title) {
		ListView lv = (ListView) callPostPage(main).findViewById(R.id.mmhh_lv);
		TestSupport.waitFor(() -> position(lv, R.id.mmhh_name_tv, title) >= 0);
		int p = position(lv, R.id.mmhh_name_tv, title);
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, 0);
		return open(main, ActivityPublishqiatan.class, 8);
	}

	/** the screen that `from` started for a result with this request code, running */
	static <T extends Activity> T open(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** the screen of this type that the app starts next (waiting for it), running */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** the intent of the next screen of this type that the app starts, waiting for it; earlier ones are passed */
	static Intent started(Activity from, Class<?> type) {
		Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> {
			for (Intent it = shadowOf(from).getNextStartedActivity(); it != null && found[0] == null; it = shadowOf(from).getNextStartedActivity()) {
				if (it.getComponent() != null && it.getComponent().getClassName().equals(type.getName())) {
					found[0] = it;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** hands the result of a finished screen back to the screen that started it */
	static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** the adapter position of the row whose view `id` shows `text`, or -1 */
	static int position(ListView lv, int id, String text) {
		List<String> texts = texts(lv, id);
		for (int i = 0; i < texts.size(); i++) {
			if (texts.get(i).equals(text)) {
				return i;
			}
		}
		return -1;
	}

	/** the texts of view `id` in each row, as the adapter draws them ("" where a row has no such view) */
	static List<String> texts(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, lv).findViewById(id);
			out.add(v instanceof TextView ? ((TextView) v).getText().toString() : "");
		}
		return out;
	}

	/** the row view the adapter draws at position i */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Hands the phone to another user as if it were their own phone: the open main screens close and the user logs
	 * out, the message pollers stop (they look once a second), and the chat store on the phone is emptied.
	 */
	static void otherPhone(List<ActivityController<MainActivity>> mains) throws Exception {
		for (ActivityController<MainActivity> m : mains) {
			m.destroy();
		}
		mains.clear();
		TestSupport.logout();
		Thread.sleep(1500);
		RuntimeEnvironment.getApplication().deleteDatabase("sevencar.db");
	}

	/** a photo taken with the in-app camera and sent from the picture picker of a chat screen */
	static void sendPhoto(Activity chat) throws Exception {
		chat.findViewById(R.id.imageViewB).performClick();
		cameraPicture(chat);
		chat.findViewById(R.id.btn_paizhao).performClick();
		ActivityTakePic camera = open(chat, ActivityTakePic.class, 3);
		camera.findViewById(R.id.takepic).performClick();
		returnResult(camera, chat);
	}

	/** a voice clip recorded by holding the talk button for two seconds (the recorder stand-in writes no file: the clip is put there) */
	static void sendVoice(Activity chat) throws Exception {
		chat.findViewById(R.id.imageViewA).performClick();
		View talk = chat.findViewById(R.id.shengying_b);
		talk.performLongClick();
		Files.write(new File(Environment.getExternalStorageDirectory(), "audiorecordtest.wav").toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2});
		Thread.sleep(2100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		chat.findViewById(R.id.imageViewA).performClick();
	}

	/** long-presses the text of row i of a chat and picks 删除 in the menu */
	static void delete(ListView chat, int i) {
		row(chat, i).findViewById(R.id.tv_chatcontent).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** waits until no row of a chat shows 正在发送 or 正在删除.. */
	static void waitSent(ListView chat) {
		TestSupport.waitFor(() -> !texts(chat, R.id.tv_sendtime).contains("正在发送") && !texts(chat, R.id.tv_sendtime).contains("正在删除.."));
	}

	/** the picture the in-app camera takes next (the camera stand-in reads it) */
	static void cameraPicture(Activity a) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(a.getFilesDir(), "camera.jpg"))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
