/*
 * Drives a chat through to its info page. Another account sends the logged-in user one message,
 * and the user answers from the chat screen. The chat-info page then clears the history and checks
 * that it stays cleared when the chat is reopened. Its call-list row hands the contact's id and
 * name to the call-post screen. The main screen's controller is kept in a field so tearDown can
 * destroy it and log out even when an assertion fails midway.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.QiatanChatSteps.account;
import static com.synevel.sevencar.QiatanChatSteps.chatList;
import static com.synevel.sevencar.QiatanChatSteps.me;
import static com.synevel.sevencar.QiatanChatSteps.open;
import static com.synevel.sevencar.QiatanChatSteps.openChat;
import static com.synevel.sevencar.QiatanChatSteps.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Chat info (HimselfPage, from the chat's contact button): clear the history, open the contact's call posts. */
@RunWith(RobolectricTestRunner.class)
public class HimselfPageTest {

	/**
	 * Stays null if the test fails before the main screen is built, which is why tearDown checks
	 * it.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		if (main != null) {
			main.destroy();
		}
		// Runs after every test so the next test starts with no logged-in user in the shared
		// session.
		TestSupport.logout();
	}

	@Test
	public void clearingEmptiesTheChatAndTheCallListOpensTheContactsPosts() throws Exception {
		JSONObject b = account("未");
		TestSupport.loginNewUser("午");
		// Seeds the one incoming message before the main screen exists, so the chat is already
		// listed under the sender's name when the list loads.
		say("liaotianmessage/postmessage", b, me(), 0, 1, "你好");
		main = QiatanChatSteps.main();
		ListView chats = chatList(main.get(), "1");
		ActivityPublishliaotian l = openChat(main.get(), chats, "未");
		ListView chat = l.findViewById(R.id.listView1);
		((EditText) l.findViewById(R.id.editText_b)).setText("你好呀");
		l.findViewById(R.id.btn_fasong).performClick();
		QiatanChatSteps.waitSent(chat);
		// One received message plus the one just sent gives two rows.
		assertEquals(2, chat.getAdapter().getCount());

		l.findViewById(R.id.button1).performClick();
		HimselfPage info = open(l, HimselfPage.class);
		assertEquals("聊天信息", ((TextView) info.findViewById(R.id.t_name)).getText().toString());
		assertEquals("未", ((TextView) info.findViewById(R.id.myself_mobile_tv)).getText().toString());
		info.findViewById(R.id.r_qingkongjilu).performClick();
		// In this dialog the negative button is the one that confirms the clearing, as the empty
		// list below shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The count drops only once the clear has finished, so the test polls instead of asserting
		// at once.
		TestSupport.waitFor(() -> chat.getAdapter().getCount() == 0);
		// Reopening the chat shows the history was removed from what is stored, not only from the
		// adapter on screen.
		ActivityPublishliaotian again = openChat(main.get(), chats, "未");
		assertEquals(0, ((ListView) again.findViewById(R.id.listView1)).getAdapter().getCount());

		info.findViewById(R.id.r_huhuanliebiao).performClick();
		// The info page finishes at once, while the chat screen behind it finishes later, hence
		// the wait on the next step.
		assertTrue(info.isFinishing());
		TestSupport.waitFor(l::isFinishing);
		Intent album = QiatanChatSteps.started(l, Activityhuhuangenduoguding.class);
		// The id is compared with the one the server gave the account; the fallback 0 makes a
		// missing extra fail.
		assertEquals(b.getInt("id"), album.getIntExtra("d_userid", 0));
		assertEquals("未", album.getStringExtra("d_username"));
	}
}
