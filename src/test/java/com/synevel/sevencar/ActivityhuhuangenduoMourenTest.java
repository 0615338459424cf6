/*
 * Tests the ActivityhuhuangenduoMouren list of one user's posts end to end, reached through the
 * main screen's myself tab. The user publishes one post with one picture through HuhuanPosts. The
 * test then builds the list from the Intent that MainActivity tried to start, likes the row, sends
 * a comment through ActivityMmhhComment and opens the row. At the end the same captured Intent
 * builds a new instance of the screen, and that new instance must still show the like count.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityhuhuangenduoMourenTest {

	@Test
	public void myCallPostsFromTheMyselfTabAreLikedCommentedAndOpened() throws Exception {
		TestSupport.loginNewUser("丁");
		// publish returns the new post's id, and the Intent extras below are compared against that
		// id.
		int id = HuhuanPosts.publish(MySession.getInstance().usersn, "洗车", "上门");
		HuhuanPosts.addPicture(MySession.getInstance().usersn, id);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ll_myself).performClick();
		main.findViewById(R.id.my_huhuan_bt).performClick();
		// The Intent MainActivity tried to start is captured rather than launched, so it can build
		// the list activity here and again at the end.
		Intent myPosts = shadowOf(main).getNextStartedActivity();
		ActivityhuhuangenduoMouren mine = Robolectric.buildActivity(ActivityhuhuangenduoMouren.class, myPosts).setup().get();
		assertEquals("我的呼唤", ((TextView) mine.findViewById(R.id.city_item_tv)).getText().toString());
		ListView list = (ListView) mine.findViewById(R.id.mmhh_lv);
		// Rows load after setup, so rows are polled through ActivityPublishhuhuanTest.rows. The
		// main looper is then idled so that child views exist before getChildAt reads them.
		TestSupport.waitFor(() -> ActivityPublishhuhuanTest.rows(list) == 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The single post is child 1, not child 0, so some view comes before the post rows.
		View row = list.getChildAt(1);
		assertEquals("洗车", text(row, R.id.mmhh_name_tv));
		assertEquals("【发布中】", text(row, R.id.type_tv));
		// The content text puts a location line above the post's description.
		assertEquals("深圳市南山区\n上门", text(row, R.id.mmhh_content_tv));

		row.findViewById(R.id.zan_iv).performClick();
		// The count changes on the click itself. The toast and the red icon are checked only after
		// polling for the toast.
		assertEquals("1", text(row, R.id.zan_tv));
		TestSupport.waitFor(() -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.zan_red, shadowOf(((ImageView) row.findViewById(R.id.zan_iv)).getDrawable()).getCreatedFromResId());

		row.findViewById(R.id.comment_bt).performClick();
		ShadowActivity.IntentForResult comment = shadowOf(mine).getNextStartedActivityForResult();
		// Request code 9 starts the comment screen. Its extras carry the post id, the current like
		// count of 1, the description and the picture count.
		assertEquals(9, comment.requestCode);
		assertEquals(ActivityMmhhComment.class.getName(), comment.intent.getComponent().getClassName());
		assertEquals(id, comment.intent.getIntExtra("msgid", 0));
		assertEquals(1, comment.intent.getIntExtra("zannum", 0));
		assertEquals("上门", comment.intent.getStringExtra("content"));
		assertEquals(1, comment.intent.getIntExtra("imgcount", 0));
		ActivityMmhhComment c = Robolectric.buildActivity(ActivityMmhhComment.class, comment.intent).setup().get();
		((EditText) c.findViewById(R.id.editText1)).setText("几点上门？");
		c.findViewById(R.id.btn_send).performClick();
		ListView comments = (ListView) c.findViewById(R.id.listpinglun);
		// The comment list fills only after the send completes, so its adapter count is polled
		// before row 0 is rendered.
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("几点上门？", text(comments.getAdapter().getView(0, null, comments), R.id.content));

		// An item click at position 1 starts ActivityPublishqiatan with request code 8. The whole
		// post is passed as JSON under mainhuhuan, and its id must match.
		list.performItemClick(row, 1, 0);
		ShadowActivity.IntentForResult open = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(8, open.requestCode);
		assertEquals(ActivityPublishqiatan.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(id, new JSONObject(open.intent.getStringExtra("mainhuhuan")).getInt("id"));

		// reopened, the list still counts the like
		ActivityhuhuangenduoMouren again = Robolectric.buildActivity(ActivityhuhuangenduoMouren.class, myPosts).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.mmhh_lv);
		TestSupport.waitFor(() -> ActivityPublishhuhuanTest.rows(list2) == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(list2.getChildAt(1), R.id.zan_tv));
	}

	/**
	 * Reads the text of the TextView with this id under v. A missing id ends in a
	 * NullPointerException.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
