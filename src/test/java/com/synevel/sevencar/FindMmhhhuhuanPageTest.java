/*
 * Tests the user's own call posts in the find tab. Posts are published through HuhuanPosts, and
 * the page loads them ten at a time, newest first, below a header at adapter position 0. Scrolling
 * to the last row asks for the next page. Tapping a row starts the negotiation screen with the
 * post as JSON. A message with call-post id 0 is not listed among the user's call posts, and the
 * delete button removes the post on the server.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;
import com.synevel.util.XListView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FindMmhhhuhuanPageTest {

	@Test
	public void myCallPostsComePageByPageAndARowOpensTheNegotiation() throws Exception {
		TestSupport.loginNewUser("呼唤者");
		String usersn = MySession.getInstance().usersn;
		for (int i = 1; i <= 11; i++) {
			HuhuanPosts.publish(usersn, "呼唤" + i, "描述" + i);
		}
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View page = HuhuanPosts.openCallPostPage(main);
		XListView list = (XListView) page.findViewById(R.id.mmhh_lv);
		TestSupport.waitFor(() -> ActivityPublishhuhuanTest.rows(list) == 10);
		// Position 0 is the header, so position 1 is the newest post, 呼唤11.
		assertEquals("呼唤11", title(list, 1));

		// the user scrolls to the last row: the list asks for the next page
		list.setSelection(list.getCount() - 2);
		// Lets the selection settle before the idle scroll event asks for the next page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> ActivityPublishhuhuanTest.rows(list) == 11);
		// The eleventh and oldest post, 呼唤1, arrives alone on page two at position 11.
		assertEquals("呼唤1", title(list, 11));

		list.performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The negotiation screen is started from MainActivity with request code 8. It carries the
		// user's usersn and the whole post as the "mainhuhuan" JSON.
		assertEquals(8, started.requestCode);
		assertEquals(ActivityPublishqiatan.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(usersn, started.intent.getStringExtra("usersn"));
		JSONObject post = new JSONObject(started.intent.getStringExtra("mainhuhuan"));
		assertEquals("呼唤11", post.getString("zhuti"));
		assertEquals("描述11", post.getJSONArray("huhuandetails").getJSONObject(0).getString("miaoshu"));
	}

	@Test
	public void aDraftIsNotAmongMyCallPosts() throws Exception {
		TestSupport.loginNewUser("呼唤者");
		// A message sent with call-post id 0 must not count as a published call post.
		TestSupport.post("huhuanmessage/postmessage", new JSONObject().put("usersn", MySession.getInstance().usersn)
				.put("huhuanid", 0).put("huichuanid", 1).put("messagetext", "还没发布").put("leixin", 1));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View page = HuhuanPosts.openCallPostPage(main);
		// With no call posts, the page shows a toast and no rows.
		TestSupport.waitFor(() -> "没有发现呼唤信息，发布一条吧".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ActivityPublishhuhuanTest.rows((ListView) page.findViewById(R.id.mmhh_lv)));
	}

	@Test
	public void theDeleteButtonDeletesThePostersCallPost() throws Exception {
		TestSupport.loginNewUser("呼唤者");
		String usersn = MySession.getInstance().usersn;
		HuhuanPosts.publish(usersn, "要删的呼唤", "描述");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		XListView list = (XListView) HuhuanPosts.openCallPostPage(main).findViewById(R.id.mmhh_lv);
		TestSupport.waitFor(() -> ActivityPublishhuhuanTest.rows(list) == 1);
		// Position 1 is the only post. Its row view is built through the adapter so its delete
		// button can be tapped.
		list.getAdapter().getView(1, null, list).findViewById(R.id.del_mmhh_bt).performClick();
		TestSupport.waitFor(() -> "成功删除".equals(ShadowToast.getTextOfLatestToast()));
		// The server's own list of the user's call posts is empty afterwards.
		assertEquals(0, TestSupport.post("huhuanmessage/myListqiatanzhong", new JSONObject().put("usersn", usersn).put("pageNumber", 1))
				.getJSONObject("data").getJSONArray("messages").length());
	}

	static String title(ListView list, int position) {
		// Builds a fresh row view through the adapter, so it works for positions that are not laid
		// out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mmhh_name_tv)).getText().toString();
	}
}
