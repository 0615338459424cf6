/*
 * Robolectric tests that drive a trade through two users' chats. Set-up goes straight through
 * QiatanChatSteps: a second account, a post of the logged-in user, and a message from the other
 * user that opens the chat. Then the app's own screens are driven: the chat, the trade popup, the
 * amount screen, the trade cards and the payment. Every MainActivity is built through main() and
 * kept in mains, so tearDown can destroy them. PayService's test flag is also reset there, because
 * a test may force payments to succeed. Server answers arrive asynchronously, so each step waits
 * with TestSupport.waitFor before it reads the screen.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.QiatanChatSteps.account;
import static com.synevel.sevencar.QiatanChatSteps.chatList;
import static com.synevel.sevencar.QiatanChatSteps.me;
import static com.synevel.sevencar.QiatanChatSteps.open;
import static com.synevel.sevencar.QiatanChatSteps.openChat;
import static com.synevel.sevencar.QiatanChatSteps.row;
import static com.synevel.sevencar.QiatanChatSteps.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pay.PayService;

/** A trade started in the chat: ActivityFaqijiaoyi sends the amount, the trade card, and what a tap on it opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFaqijiaoyiTest {

	/**
	 * Holds every MainActivity controller a test builds, including those on the other user's
	 * phone, so none outlives the test.
	 */
	private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<MainActivity> m : mains) {
			m.destroy();
		}
		TestSupport.logout();
		// Makes the next test start with payments not forced to succeed.
		PayService.setPaidForTest(false);
	}

	private MainActivity main() {
		ActivityController<MainActivity> m = QiatanChatSteps.main();
		mains.add(m);
		return m.get();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** picks my post `title` in the chat's trade popup; gives the trade screen it opens */
	static ActivityFaqijiaoyi pickPost(ActivityPublishliaotian l, String title) {
		l.findViewById(R.id.btn_faqijiaoyi).performClick();
		// The popup is reached as the latest popup window the application showed, since its list
		// is not in the chat's views.
		ListView mine = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView1);
		// The list fills from the server. The position is looked up again after the wait, because
		// the waiting lambda does not keep it.
		TestSupport.waitFor(() -> QiatanChatSteps.position(mine, R.id.t_neirong, title) >= 0);
		int p = QiatanChatSteps.position(mine, R.id.t_neirong, title);
		// The click goes through with the row's view and position and an id of 0.
		mine.performItemClick(row(mine, p), p, 0);
		return open(l, ActivityFaqijiaoyi.class);
	}

	@Test
	public void thePosterOffersATradeAndEachSideTapsTheCard() throws Exception {
		JSONObject b = account("卯");
		TestSupport.loginNewUser("寅");
		JSONObject a = me();
		int post = QiatanChatSteps.publish(a, "补漆", "右前门");
		say("liaotianmessage/postmessage", b, a, 0, 1, "补漆多少钱");
		MainActivity m = main();
		ActivityPublishliaotian l = openChat(m, chatList(m, "1"), "卯");

		ActivityFaqijiaoyi offer = pickPost(l, "补漆");
		// The trade screen shows the picked post's title and the name of the other person in the
		// chat.
		assertEquals("补漆", text(offer.getWindow().getDecorView(), R.id.t_beizhuxuxian));
		assertEquals("卯", text(offer.getWindow().getDecorView(), R.id.t_name));
		((EditText) offer.findViewById(R.id.e_jiaoyijine)).setText("200");
		offer.findViewById(R.id.rename_bt).performClick();
		TestSupport.waitFor(offer::isFinishing);
		ListView chat = l.findViewById(R.id.listView1);
		// Row 0 is the other user's question; row 1 is the trade card just sent.
		TestSupport.waitFor(() -> chat.getAdapter().getCount() == 2);
		assertEquals("向卯发起交易", text(row(chat, 1), R.id.t_wzmiaoshu));
		assertEquals("¥ 200", text(row(chat, 1), R.id.t_wzmiaoshuqian));

		// a tap on the other's text does nothing; on my own card, the trade waits for the other
		chat.performItemClick(row(chat, 0), 0, 0);
		// Nothing was started by the tap on row 0.
		assertNull(shadowOf(l).peekNextStartedActivity());
		chat.performItemClick(row(chat, 1), 1, 0);
		ActivityJiaoyixiangqing waiting = open(l, ActivityJiaoyixiangqing.class);
		assertEquals("等待卯交易", text(waiting.getWindow().getDecorView(), R.id.t_name));
		assertEquals("¥ 200", text(waiting.getWindow().getDecorView(), R.id.t_jiaoyiqian));

		// the other user, on their phone, taps the card: the order to pay; paid, the chat shows the trade done
		QiatanChatSteps.otherPhone(mains);
		TestSupport.login(b.getString("mobile"), "abc123");
		MainActivity mb = main();
		ActivityPublishliaotian lb = openChat(mb, chatList(mb, "1"), "寅");
		ListView chatB = lb.findViewById(R.id.listView1);
		// (the phone holds what came to it: the card; 卯's own question went from another phone)
		assertEquals("向你发起交易", text(row(chatB, 0), R.id.t_wzmiaoshu));
		chatB.performItemClick(row(chatB, 0), 0, 0);
		ConfirmOrdershuhuanActivity pay = open(lb, ConfirmOrdershuhuanActivity.class);
		// The order carries the amount as a double, 200 becoming 200.0, and the post's id under
		// huhuanidmainJiaoyi.
		assertEquals(200.0, pay.getIntent().getDoubleExtra("totalprice", 0), 0.001);
		assertEquals(post, pay.getIntent().getIntExtra("huhuanidmainJiaoyi", 0));
		pay.findViewById(R.id.confirm_pay_bt).performClick();
		// The flag is still off here, so the first payment fails with a toast. Only after it is
		// set does the second click finish the order screen.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		PayService.setPaidForTest(true);
		pay.findViewById(R.id.confirm_pay_bt).performClick();
		assertTrue(pay.isFinishing());
		TestSupport.waitFor(() -> chatB.getAdapter().getCount() == 2);
		assertEquals("交易成功", text(row(chatB, 1), R.id.t_wzmiaoshu));

		// the payment's notice completes the trade: its card opens the finished trade, and the post shows it
		TestSupport.waitFor(() -> QiatanChatSteps.tradeState(post) == 3);
		chatB.performItemClick(row(chatB, 1), 1, 0);
		ActivityJiaoyixiangqing done = open(lb, ActivityJiaoyixiangqing.class);
		assertEquals("寅已完成交易", text(done.getWindow().getDecorView(), R.id.t_name));
		// Built through main(), so tearDown destroys this screen too.
		ActivityPublishqiatan q = QiatanChatSteps.openPost(main(), "补漆");
		q.findViewById(R.id.btn_jiaoyi).performClick();
		// The status text comes from the server after the click, hence the wait.
		TestSupport.waitFor(() -> "已成功交易".equals(text(q.getWindow().getDecorView(), R.id.T_zhuangtai_sm)));
	}

	@Test
	public void anAmountThatIsNoNumberOrATradeOnADeletedPostIsRefusedWithTheServersMessage() throws Exception {
		JSONObject b = account("巳");
		TestSupport.loginNewUser("辰");
		JSONObject a = me();
		int post = QiatanChatSteps.publish(a, "贴膜", "全车");
		say("liaotianmessage/postmessage", b, a, 0, 1, "贴膜吗");
		MainActivity m = main();
		ActivityPublishliaotian l = openChat(m, chatList(m, "1"), "巳");
		ActivityFaqijiaoyi offer = pickPost(l, "贴膜");
		((EditText) offer.findViewById(R.id.e_jiaoyijine)).setText("两百");
		offer.findViewById(R.id.rename_bt).performClick();
		TestSupport.waitFor(() -> ShadowToast.showedToast("交易金额不正确"));
		assertTrue(!offer.isFinishing());

		((EditText) offer.findViewById(R.id.e_jiaoyijine)).setText("99");
		offer.findViewById(R.id.rename_bt).performClick();
		TestSupport.waitFor(offer::isFinishing);
		ListView chat = l.findViewById(R.id.listView1);
		TestSupport.waitFor(() -> chat.getAdapter().getCount() == 2);
		// Deletes the post as its owner, a, straight at the backend; ok checks the reply.
		QiatanChatSteps.ok(TestSupport.post("qiatanmessage/deletemainmsg", new JSONObject().put("usersn", a.getString("usersn"))
				.put("huhuanid", post)));
		// The card of a deleted post opens nothing and shows the server's message instead.
		chat.performItemClick(row(chat, 1), 1, 0);
		TestSupport.waitFor(() -> ShadowToast.showedToast("没有这条呼唤"));
	}
}
