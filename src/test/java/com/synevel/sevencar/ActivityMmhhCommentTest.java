/*
 * The test carries one comment from a board row to the comment screen and back. A post with one
 * picture is created through MmhhBoardSteps, and the board is opened and polled until the post
 * shows. The row's comment button starts ActivityMmhhComment. An empty send is refused, and a
 * typed comment fills the list and the header count. Returning hands the result back to
 * MainActivity, and the board row's comment count then reads 1.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.MmhhBoardSteps.board;
import static com.synevel.sevencar.MmhhBoardSteps.contents;
import static com.synevel.sevencar.MmhhBoardSteps.openForResult;
import static com.synevel.sevencar.MmhhBoardSteps.returnResult;
import static com.synevel.sevencar.MmhhBoardSteps.row;
import static com.synevel.sevencar.MmhhBoardSteps.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.util.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Comments on a board post (ActivityMmhhComment, request 9 of the board). */
@RunWith(RobolectricTestRunner.class)
public class ActivityMmhhCommentTest {

	/**
	 * The board is kept in a field so that tearDown can destroy it even when an assertion fails
	 * partway through.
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
	public void aCommentIsAddedAndTheBoardCountFollows() throws Exception {
		TestSupport.loginNewUser("子");
		int id = MmhhBoardSteps.post("BUY", "收二手导航仪", null, null);
		MmhhBoardSteps.picture(id, 1);
		main = MmhhBoardSteps.openBoard();
		XListView lv = board(main.get());
		// The board loads its rows after it opens, so the test polls until the new post's text is
		// in the list.
		TestSupport.waitFor(() -> contents(lv).contains("收二手导航仪"));
		row(lv, "收二手导航仪").findViewById(R.id.comment_bt).performClick();
		ActivityMmhhComment comment = openForResult(main.get(), ActivityMmhhComment.class, 9);
		View screen = comment.getWindow().getDecorView();
		assertEquals("子", text(screen, R.id.mmhh_name_tv));
		assertEquals("收二手导航仪", text(screen, R.id.mmhh_content_tv));
		// The single picture attached to the post becomes the only child of the images layout.
		assertEquals(1, ((LinearLayout) comment.findViewById(R.id.imagesLinearLayout)).getChildCount());

		comment.findViewById(R.id.btn_send).performClick();
		// A send with an empty box is refused with a toast right away, before anything is sent.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.editText1)).setText("多少钱收？");
		comment.findViewById(R.id.btn_send).performClick();
		ListView comments = (ListView) comment.findViewById(R.id.listpinglun);
		// The comment shows up only after the send completes, so the test waits for the adapter to
		// hold exactly one row.
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("评论 1", text(screen, R.id.comment_num_tv));
		assertEquals("多少钱收？", text(comments.getAdapter().getView(0, null, comments), R.id.content));

		comment.findViewById(R.id.return_bt).performClick();
		// returnResult hands the comment screen's result to the board, and the board then
		// refreshes the row whose count is checked next.
		returnResult(comment, main.get());
		TestSupport.waitFor(() -> contents(lv).contains("收二手导航仪") && text(row(lv, "收二手导航仪"), R.id.comment_num_tv).equals("1"));
	}
}
