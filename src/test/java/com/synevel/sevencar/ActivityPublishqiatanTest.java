/*
 * Drives the call-post negotiation screen, ActivityPublishqiatan, under Robolectric. Each test
 * logs in one or two users, publishes a post through QiatanChatSteps and opens it from a new
 * MainActivity. Every MainActivity made through main() is recorded in mains so tearDown can
 * destroy it and log out. send and waitSent type into the message box, click send and block until
 * the chat list settles. chatPolls reads live thread stacks to find the chat's polling threads, so
 * a test can tell whether opening or closing the screen starts or ends a poll. The second party is
 * reached by logging in again in the same runtime and opening the same post.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.QiatanChatSteps.account;
import static com.synevel.sevencar.QiatanChatSteps.me;
import static com.synevel.sevencar.QiatanChatSteps.open;
import static com.synevel.sevencar.QiatanChatSteps.openPost;
import static com.synevel.sevencar.QiatanChatSteps.row;
import static com.synevel.sevencar.QiatanChatSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.httputil.MyHttpPost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Negotiation on a call post (ActivityPublishqiatan, from a row of the call-post page): messages, price, order, review, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPublishqiatanTest {

	/**
	 * Controllers of every MainActivity a test opened, kept so tearDown can destroy each one even
	 * when an assertion fails partway through.
	 */
	private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

	/**
	 * JUnit runs this after every test, pass or fail. It destroys the recorded activities first
	 * and then logs out, so the next test starts with no session.
	 */
	@After
	public void tearDown() {
		for (ActivityController<MainActivity> m : mains) {
			m.destroy();
		}
		TestSupport.logout();
	}

	/**
	 * Builds a MainActivity through QiatanChatSteps.main and records its controller. Tests call it
	 * again after switching user, so each login gets its own main screen.
	 */
	private MainActivity main() {
		ActivityController<MainActivity> m = QiatanChatSteps.main();
		mains.add(m);
		return m.get();
	}

	/**
	 * Sends one text the way a party would: it fills the input box, clicks the send icon
	 * imageViewB, then waits for the chat list before returning.
	 */
	static void send(ActivityPublishqiatan q, String text) {
		((EditText) q.findViewById(R.id.editText_b)).setText(text);
		q.findViewById(R.id.imageViewB).performClick();
		waitSent(q);
	}

	/**
	 * Narrows QiatanChatSteps.waitSent to the screen's chat list, listView1, so callers can pass
	 * the activity instead of the list.
	 */
	static void waitSent(ActivityPublishqiatan q) {
		QiatanChatSteps.waitSent((ListView) q.findViewById(R.id.listView1));
	}

	/** the running threads of MyHttpPost.postDataCheckMessage, the open chat's poll */
	static Set<Thread> chatPolls() {
		// Takes a snapshot of every live thread's stack and keeps the threads that have a matching
		// frame. It returns Thread objects, so tests can compare a set taken before an action with
		// one taken after.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> Arrays.stream(e.getValue()).anyMatch(frame -> {
			// Cheap prefix test first: only nested or anonymous classes of MyHttpPost, which are
			// named with a "$" after the outer name, can belong to the poll.
			if (!frame.getClassName().startsWith(MyHttpPost.class.getName() + "$")) {
				return false;
			}
			try {
				// Loads the frame's class to ask which method encloses it. getEnclosingMethod
				// gives null for classes not declared inside a method, and only a class declared
				// inside postDataCheckMessage counts, so other MyHttpPost threads are skipped.
				Method in = Class.forName(frame.getClassName()).getEnclosingMethod();
				return in != null && in.getDeclaringClass() == MyHttpPost.class && in.getName().equals("postDataCheckMessage");
			} catch (ClassNotFoundException notLoaded) {
				return false;
			}
		})).map(Map.Entry::getKey).collect(Collectors.toSet());
	}

	/**
	 * The poster sends two texts and a photo, deletes the second text, then sends a voice clip,
	 * leaving three rows. The other party then sees those rows, opens the picture, plays the voice
	 * and gets a new message through the poll.
	 */
	@Test
	public void theTwoPartiesExchangeTextPictureAndVoice() throws Exception {
		// b is created before 甲 logs in, so the later me() returns the poster's account, not b's.
		JSONObject b = account("乙");
		TestSupport.loginNewUser("甲");
		JSONObject a = me();
		int post = QiatanChatSteps.publish(a, "洗车", "上门洗车");
		QiatanChatSteps.offerTrade(a, b, post, "80");

		// The poster writes to the other party through the 洽谈 tab's listener (the tab is hidden for the
		// poster): text, a photo, a voice clip; then deletes one text.
		ActivityPublishqiatan q = openPost(main(), "洗车");
		assertEquals(View.GONE, q.findViewById(R.id.btn_qiatan).getVisibility());
		q.findViewById(R.id.btn_qiatan).performClick();
		send(q, "明天上午可以吗");
		send(q, "这句发错了");
		QiatanChatSteps.sendPhoto(q);
		waitSent(q);
		ListView chat = (ListView) q.findViewById(R.id.listView1);
		// At this point the rows are text, text, photo, so index 1 is the mistaken 这句发错了 and the
		// photo moves up to index 1 once it is gone.
		QiatanChatSteps.delete(chat, 1);
		waitSent(q);
		QiatanChatSteps.sendVoice(q);
		waitSent(q);
		// After the delete and the voice send, the order is text, photo, voice: three rows, with
		// the original text still first.
		assertEquals("明天上午可以吗", texts(chat, R.id.tv_chatcontent).get(0));
		assertEquals(3, chat.getAdapter().getCount());

		// the other party opens the post from its call-post page: the history, a picture, a voice clip, the poll
		TestSupport.login(b.getString("mobile"), "abc123");
		// A new main() is needed because the session changed; the same post is opened from the
		// other party's side.
		ActivityPublishqiatan qb = openPost(main(), "洗车");
		qb.findViewById(R.id.btn_qiatan).performClick();
		ListView chatB = (ListView) qb.findViewById(R.id.listView1);
		// The history arrives asynchronously, so the test waits for all three rows instead of
		// asserting at once.
		TestSupport.waitFor(() -> chatB.getAdapter().getCount() == 3);
		assertEquals("明天上午可以吗", texts(chatB, R.id.tv_chatcontent).get(0));
		// The picture row's delete image holds the file URL as its tag. Clicking it must start
		// ActivityLookImg with that same URL in the url extra.
		String picture = (String) row(chatB, 1).findViewById(R.id.imageView_delete).getTag();
		row(chatB, 1).findViewById(R.id.imageView_delete).performClick();
		Intent look = QiatanChatSteps.started(qb, ActivityLookImg.class);
		assertEquals(picture, look.getStringExtra("url"));
		ImageView speaker = row(chatB, 2).findViewById(R.id.image_shengyin);
		// Registers the voice URL held in the row's ViewHolder with ShadowMediaPlayer as 2100 ms
		// long, so playback can finish when the main looper is idled.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((ActivityPublishqiatan.ViewHolder) speaker.getTag()).urltporsy),
				new ShadowMediaPlayer.MediaInfo(2100, 0));
		speaker.performClick();
		assertEquals(R.drawable.chatto_voice_playing_f1r, shadowOf(speaker.getDrawable()).getCreatedFromResId());
		// Idling 3 seconds, past the 2100 ms clip, lets playback complete. The speaker then
		// changes from the playing frame f1r back to the still left-side drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.chatto_voice_playing_left, shadowOf(speaker.getDrawable()).getCreatedFromResId());

		// Posts a message on the server from a to b on this post. It must reach the open screen
		// through its poll, raising the row count from 3 to 4.
		QiatanChatSteps.say("qiatanmessage/postmessage", a, b, post, 1, "我到门口了");
		TestSupport.waitFor(() -> texts(chatB, R.id.tv_chatcontent).contains("我到门口了"));
		assertEquals(4, chatB.getAdapter().getCount());
	}

	/**
	 * Covers the trade and review tabs. The poster sets 150 and the other party sees it read-only.
	 * The price is then changed to 120 on the server, a refresh picks it up, confirming opens
	 * payment with 120, and a four-star review locks the review form.
	 */
	@Test
	public void thePosterPricesAndTheOtherPartyRefreshesConfirmsAndReviews() throws Exception {
		JSONObject b = account("丁");
		TestSupport.loginNewUser("丙");
		JSONObject a = me();
		int post = QiatanChatSteps.publish(a, "补胎", "前轮漏气");
		QiatanChatSteps.offerTrade(a, b, post, "50");

		ActivityPublishqiatan q = openPost(main(), "补胎");
		q.findViewById(R.id.btn_jiaoyi).performClick();
		TextView state = q.findViewById(R.id.T_zhuangtai_sm);
		// Before any price is set, the state reads 还未定价 and the poster's submit button offers
		// 确定价格.
		assertEquals("还未定价", state.getText().toString());
		assertEquals("确定价格", ((TextView) q.findViewById(R.id.b_image_tijiao)).getText().toString());
		((EditText) q.findViewById(R.id.ezhuangtai_sm)).setText("150");
		q.findViewById(R.id.b_image_tijiao).performClick();
		// Submission is asynchronous; the state switches to 已定价,等待交易 only after the server
		// replies.
		TestSupport.waitFor(() -> state.getText().toString().equals("已定价,等待交易"));

		// the other party sees the price; the poster changes it on another phone; a refresh shows the new one
		TestSupport.login(b.getString("mobile"), "abc123");
		ActivityPublishqiatan qb = openPost(main(), "补胎");
		qb.findViewById(R.id.btn_jiaoyi).performClick();
		EditText price = qb.findViewById(R.id.ezhuangtai_sm);
		assertEquals("150", price.getText().toString());
		// For the other party the price field shows the poster's value and is disabled, so it
		// cannot be edited.
		assertFalse(price.isEnabled());
		// Changes the price to 120 directly on the server, as if from another phone. The open
		// screen keeps showing 150 until its refresh button is clicked.
		QiatanChatSteps.ok(TestSupport.post("qiatanmessage/jiaoyitijiaoBycaozo", new JSONObject().put("usertype", "USER")
				.put("huhuanid", post).put("dingjia", 120).put("caozuo", "d")));
		qb.findViewById(R.id.b_image_shuaxin).performClick();
		TestSupport.waitFor(() -> price.getText().toString().equals("120"));

		Button confirm = qb.findViewById(R.id.b_image_tijiao);
		// Once a price is set, the other party's button reads 确定交易 and starts
		// ConfirmOrdershuhuanActivity with that price as the double extra totalprice.
		assertEquals("确定交易", confirm.getText().toString());
		confirm.performClick();
		ConfirmOrdershuhuanActivity pay = open(qb, ConfirmOrdershuhuanActivity.class);
		assertEquals(120.0, pay.getIntent().getDoubleExtra("totalprice", 0), 0.001);
		pay.findViewById(R.id.confirm_pay_bt).performClick();
		// Here the pay click ends in the 支付失败 toast and the payment screen stays open, so the test
		// returns to qb for the review.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());

		qb.findViewById(R.id.btn_pingjia).performClick();
		// Clicking the fourth star picks a four-point score. After submission, star 4 shows the
		// filled drawable and star 5 the gray one.
		qb.findViewById(R.id.image_pj4).performClick();
		EditText review = qb.findViewById(R.id.ezhuangtai_pj);
		review.setText("很好");
		qb.findViewById(R.id.b_image_pingjia).performClick();
		// A successful review disables the text box and hides the submit button, while the typed
		// text stays in place.
		TestSupport.waitFor(() -> !review.isEnabled());
		assertEquals("很好", review.getText().toString());
		assertEquals(View.GONE, qb.findViewById(R.id.b_image_pingjia).getVisibility());
		ImageView star4 = qb.findViewById(R.id.image_pj4);
		ImageView star5 = qb.findViewById(R.id.image_pj5);
		assertEquals(R.drawable.huhuandianzan, shadowOf(star4.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.zan_gray, shadowOf(star5.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void thePosterEditsThePostOrDeletesIt() throws Exception {
		TestSupport.loginNewUser("戊");
		int post = QiatanChatSteps.publish(me(), "换机油", "全合成");
		// Poll threads that exist before the screen opens, used as the baseline for both checks
		// below.
		Set<Thread> polls = chatPolls();
		MainActivity m = main();
		ActivityPublishqiatan q = openPost(m, "换机油");
		// Opening the post must start a new poll thread, so the current set can no longer be
		// contained in the baseline.
		assertFalse(polls.containsAll(chatPolls()));
		assertEquals(View.VISIBLE, q.findViewById(R.id.btn_xiugai).getVisibility());
		q.findViewById(R.id.btn_xiugai).performClick();
		// Edit opens ActivityPublishhuhuan for a result under request code 88, with the post id
		// passed as huhuanid.
		ActivityPublishhuhuan edit = open(q, ActivityPublishhuhuan.class, 88);
		assertEquals(post, edit.getIntent().getIntExtra("huhuanid", 0));
		EditText title = edit.findViewById(R.id.editText_gsmc);
		// The edit form loads the post asynchronously, so the test waits for the title before
		// overwriting it.
		TestSupport.waitFor(() -> title.getText().toString().equals("换机油"));
		title.setText("换机油和机滤");
		edit.findViewById(R.id.button1).performClick();
		TestSupport.waitFor(edit::isFinishing);
		// Hands the edit screen's result back to q; when it receives that result, the chat screen
		// finishes itself.
		QiatanChatSteps.returnResult(edit, q);
		assertTrue(q.isFinishing());
		TestSupport.waitFor(() -> polls.containsAll(chatPolls())); // the closed chat's poll ends

		// The post is found under its new title, which shows the edit reached the server.
		ActivityPublishqiatan q2 = openPost(m, "换机油和机滤");
		q2.findViewById(R.id.btn_shanchu).performClick();
		// Delete first asks for confirmation, and only the positive button goes on to delete and
		// close the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(q2::isFinishing);
		// Once deleted, the user's post list on the server is empty.
		JSONObject left = TestSupport.post("huhuanmessage/myList", new JSONObject().put("usersn", me().getString("usersn")));
		assertEquals(0, left.getJSONObject("data").getJSONArray("messages").length());
	}

	/**
	 * Checks validation that happens before anything is sent. Each bad price gets its own toast
	 * and leaves the state unchanged. A recording released at once is dropped. A one-character
	 * review is refused and its field stays editable.
	 */
	@Test
	public void aPriceOrAReviewOutOfRuleIsRefusedBeforeSending() throws Exception {
		JSONObject b = account("庚");
		TestSupport.loginNewUser("己");
		JSONObject a = me();
		int post = QiatanChatSteps.publish(a, "洗车", "精洗");
		QiatanChatSteps.offerTrade(a, b, post, "30");
		ActivityPublishqiatan q = openPost(main(), "洗车");
		q.findViewById(R.id.btn_jiaoyi).performClick();
		EditText price = q.findViewById(R.id.ezhuangtai_sm);
		// Pairs of input and expected toast: empty input gives the empty-price message, 12元 the
		// illegal-character message, and 0 the too-small-or-too-large message.
		String[][] refused = {{"", "定价不能为空！"}, {"12元", "请输入数字，不能有非法字符"}, {"0", "金额不能过小，也不能过大"}};
		for (String[] r : refused) {
			price.setText(r[0]);
			q.findViewById(R.id.b_image_tijiao).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("还未定价", ((TextView) q.findViewById(R.id.T_zhuangtai_sm)).getText().toString());

		// a recording shorter than two seconds is not sent
		q.findViewById(R.id.btn_qiatan).performClick();
		q.findViewById(R.id.imageViewA).performClick();
		View talk = q.findViewById(R.id.shengying_b);
		// The long press starts recording, and the immediate ACTION_UP ends it with no time
		// passed. That gives the 录音太短 toast and leaves the chat list empty.
		talk.performLongClick();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("录音太短", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) q.findViewById(R.id.listView1)).getAdapter().getCount());

		TestSupport.login(b.getString("mobile"), "abc123");
		ActivityPublishqiatan qb = openPost(main(), "洗车");
		qb.findViewById(R.id.btn_pingjia).performClick();
		((EditText) qb.findViewById(R.id.ezhuangtai_pj)).setText("好");
		qb.findViewById(R.id.b_image_pingjia).performClick();
		// Unlike the success path, the refused review leaves ezhuangtai_pj enabled, so the user
		// can keep typing.
		assertEquals("请输入评价内容，谢谢！！", ShadowToast.getTextOfLatestToast());
		assertTrue(qb.findViewById(R.id.ezhuangtai_pj).isEnabled());
	}
}
