package com.synevel.sevencar;

import static com.synevel.sevencar.QiatanChatSteps.account;
import static com.synevel.sevencar.QiatanChatSteps.chatList;
import static com.synevel.sevencar.QiatanChatSteps.me;
import static com.synevel.sevencar.QiatanChatSteps.openChat;
import static com.synevel.sevencar.QiatanChatSteps.row;
import static com.synevel.sevencar.QiatanChatSteps.say;
import static com.synevel.sevencar.QiatanChatSteps.texts;
import static com.synevel.sevencar.QiatanChatSteps.waitSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The person-to-person chat (ActivityPublishliaotian, from the chat list). */
@RunWith(RobolectricTestRunner.class)
public class ActivityPublishliaotianTest {

	private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<MainActivity> m : mains) {
			m.destroy();
		}
		TestSupport.logout();
	}

	private MainActivity main() {
		ActivityController<MainActivity> m = QiatanChatSteps.main();
		mains.add(m);
		return m.get();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aChatShowsThePairReadsNewMessagesSendsAndDeletes() throws Exception {
		JSONObject b = account("丑");
		TestSupport.loginNewUser("子");
		JSONObject a = me();
		say("liaotianmessage/postmessage", b, a, 0, 1, "你好");
		MainActivity m = main();
		ListView chats = chatList(m, "1");
		ActivityPublishliaotian l = openChat(m, chats, "丑");
		ListView chat = l.findViewById(R.id.listView1);
		assertEquals("[你好]", texts(chat, R.id.tv_chatcontent).toString());
		assertEquals("丑", text(l.getWindow().getDecorView(), R.id.name));
		// read: the contact's unread count is gone
		TestSupport.waitFor(() -> row(chats, 0).findViewById(R.id.text_shuzi).getVisibility() == View.GONE);

		// the other's new message arrives while the chat is open
		say("liaotianmessage/postmessage", b, a, 0, 1, "明天有空吗");
		TestSupport.waitFor(() -> texts(chat, R.id.tv_chatcontent).contains("明天有空吗"));

		((EditText) l.findViewById(R.id.editText_b)).setText("有空");
		l.findViewById(R.id.btn_fasong).performClick();
		waitSent(chat);
		QiatanChatSteps.sendPhoto(l);
		waitSent(chat);
		QiatanChatSteps.sendVoice(l);
		waitSent(chat);
		assertEquals(5, chat.getAdapter().getCount());
		TestSupport.waitFor(() -> text(row(chats, 0), R.id.mmhh_content_tv).equals("[声音]"));
		// the voice clip was a slip: deleted, it leaves the chat and the contact's last message
		QiatanChatSteps.delete(chat, 4);
		waitSent(chat);
		assertEquals(4, chat.getAdapter().getCount());
		TestSupport.waitFor(() -> text(row(chats, 0), R.id.mmhh_content_tv).isEmpty());

		// the other user, on their phone, finds the text and the picture in the chat with 子
		QiatanChatSteps.otherPhone(mains);
		TestSupport.login(b.getString("mobile"), "abc123");
		MainActivity mb = main();
		ListView chatsB = chatList(mb, "2");
		ActivityPublishliaotian lb = openChat(mb, chatsB, "子");
		ListView chatB = lb.findViewById(R.id.listView1);
		// (both were sent within a second: the chat orders by the second, so their order here is not checked)
		assertEquals(2, chatB.getAdapter().getCount());
		int text = texts(chatB, R.id.tv_chatcontent).indexOf("有空");
		assertTrue(text >= 0);
		assertTrue(((String) row(chatB, 1 - text).findViewById(R.id.imageView_delete).getTag()).startsWith("http://api.example/files/"));
	}
}
