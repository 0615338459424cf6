/*
 * Checks the chat list that MainActivity's message poll fills. Messages from another account to
 * the logged-in user become one contact row with the sender's name, last message and unread count.
 * Later polls must add only new messages to that count. Returning from the chat list and choosing
 * the call-post entry brings back the post list.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.QiatanChatSteps.account;
import static com.synevel.sevencar.QiatanChatSteps.me;
import static com.synevel.sevencar.QiatanChatSteps.row;
import static com.synevel.sevencar.QiatanChatSteps.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The chat list: MainActivity's message poll fills the contacts and the find tab's unread badge. */
@RunWith(RobolectricTestRunner.class)
public class FindMmhhhuhuanChatListTest {

	/**
	 * Held so tearDown can destroy the activity if a test got as far as creating it.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		if (main != null) {
			main.destroy();
		}
		TestSupport.logout();
	}

	@Test
	public void thePollFillsTheBadgeAndTheContactWithItsLastMessageAndUnreadCount() throws Exception {
		// The sender's account is made before the recipient logs in, so 壬 is the session user.
		JSONObject b = account("辛");
		TestSupport.loginNewUser("壬");
		JSONObject a = me();
		say("liaotianmessage/postmessage", b, a, 0, 1, "在吗");
		say("liaotianmessage/postmessage", b, a, 0, 1, "补胎多少钱");
		main = QiatanChatSteps.main();

		ListView chats = QiatanChatSteps.chatList(main.get(), "2");
		// Both messages come from one sender, so they form a single contact.
		TestSupport.waitFor(() -> chats.getAdapter().getCount() == 1);
		View contact = row(chats, 0);
		assertEquals("辛", text(contact, R.id.mmhh_name_tv));
		assertEquals("补胎多少钱", text(contact, R.id.mmhh_content_tv));
		// The unread badge counts both messages.
		assertEquals("2", text(contact, R.id.text_shuzi));

		// later polls bring only what is newer: one more message counts once, nothing is fetched twice
		say("liaotianmessage/postmessage", b, a, 0, 1, "还有洗车吗");
		// One more message raises the badge to 3.
		TestSupport.waitFor(() -> text(row(chats, 0), R.id.text_shuzi).equals("3"));
		// The sleep gives the poll time to run again, and the always-true wait makes one more pass
		// of TestSupport.waitFor before the asserts. If the badge is still 3, no message was
		// counted twice.
		Thread.sleep(2500);
		TestSupport.waitFor(() -> true);
		assertEquals("3", text(row(chats, 0), R.id.text_shuzi));
		assertEquals("还有洗车吗", text(row(chats, 0), R.id.mmhh_content_tv));

		// the call-post entry of the find tab shows the post list again
		QiatanChatSteps.shown(main.get()).findViewById(R.id.mmhh_return_bt).performClick();
		QiatanChatSteps.shown(main.get()).findViewById(R.id.find_maimai_bthh).performClick();
		assertTrue(QiatanChatSteps.shown(main.get()).findViewById(R.id.mmhh_lv).isShown());
		assertFalse(chats.isShown());
	}

	/**
	 * Reads the text of a TextView found inside the given row.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
