/*
 * Exercises the buy/sell board inside MainActivity against posts that each test creates through
 * MmhhBoardSteps. The board loads asynchronously, so every check first waits on the visible post
 * titles. The three drop-down lists filter the board by region, by post type, and by the user's
 * own posts, and the filters combine. Pulling down refreshes and pulling up appends the next page
 * of ten. The tests also cover likes kept in the local "zan" table and the login prompts shown to
 * a logged-out user. Each test leaves the activity destroyed and the session logged out for the
 * next one.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.MmhhBoardSteps.board;
import static com.synevel.sevencar.MmhhBoardSteps.choose;
import static com.synevel.sevencar.MmhhBoardSteps.contents;
import static com.synevel.sevencar.MmhhBoardSteps.drag;
import static com.synevel.sevencar.MmhhBoardSteps.post;
import static com.synevel.sevencar.MmhhBoardSteps.row;
import static com.synevel.sevencar.MmhhBoardSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.database.DatabaseHelper;
import com.synevel.util.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The buy/sell board (FindMmhhPage in MainActivity): browse, page, my posts, likes, logged out. */
@RunWith(RobolectricTestRunner.class)
public class FindMmhhPageTest {

	/**
	 * Held so tearDown can destroy the activity. It stays null if a test fails before opening the
	 * board.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		if (main != null) {
			main.destroy();
		}
		// Clears the session so each test starts from its own login or logout.
		TestSupport.logout();
	}

	@Test
	public void typeAndRegionNarrowTheBoardAndAPictureOpensIt() throws Exception {
		TestSupport.loginNewUser("乙");
		// All three posts share one city. Two are in the first region and one is in the second.
		int city = MmhhBoardSteps.cityId();
		JSONArray regions = MmhhBoardSteps.regions();
		JSONObject r1 = regions.getJSONObject(0);
		int buy1 = post("BUY", "收旧轮胎", city, r1.getInt("id"));
		MmhhBoardSteps.picture(buy1, 1);
		post("SELL", "卖座椅套", city, r1.getInt("id"));
		post("BUY", "收行车记录仪", city, regions.getJSONObject(1).getInt("id"));
		main = MmhhBoardSteps.openBoard();
		XListView lv = board(main.get());
		TestSupport.waitFor(() -> contents(lv).containsAll(Arrays.asList("收旧轮胎", "卖座椅套", "收行车记录仪")));
		View row = row(lv, "收旧轮胎");
		assertEquals("【买】", text(row, R.id.type_tv));
		assertEquals("0", text(row, R.id.zan_tv));
		assertEquals("0", text(row, R.id.comment_num_tv));

		main.get().findViewById(R.id.mmhh_quyu_bt).performClick();
		ListView quyu = (ListView) main.get().findViewById(R.id.listView1b);
		// The region list holds two fixed entries ahead of the regions. By the next test, entry 0
		// also shows other cities and entry 1 shows only this city.
		TestSupport.waitFor(() -> quyu.getAdapter() != null && quyu.getAdapter().getCount() == 2 + regions.length());
		// Entry 2 is the first region, which the button's label then shows.
		choose(quyu, 2);
		assertEquals(r1.getString("name"), text(main.get().findViewById(R.id.mmhh_quyu_bt), R.id.quyu_tv));
		TestSupport.waitFor(() -> contents(lv).contains("收旧轮胎"));
		assertTrue(contents(lv).contains("卖座椅套"));
		assertFalse(contents(lv).contains("收行车记录仪"));

		main.get().findViewById(R.id.mmhh_buy_bt).performClick();
		// Type entry 1 keeps only BUY posts. The region filter still applies, so the BUY post of
		// the second region stays hidden as well.
		choose((ListView) main.get().findViewById(R.id.listView1), 1);
		TestSupport.waitFor(() -> contents(lv).contains("收旧轮胎"));
		assertFalse(contents(lv).contains("卖座椅套"));
		assertFalse(contents(lv).contains("收行车记录仪"));

		// Tapping a post's picture opens the picture viewer with the file's URL.
		row(lv, "收旧轮胎").findViewById(R.id.imageView1).performClick();
		Intent look = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ActivityLookImg.class.getName(), look.getComponent().getClassName());
		assertTrue(look.getStringExtra("url").startsWith("http://api.example/files/"));
	}

	@Test
	public void theWholeCityAfterNationwideShowsOnlyThisCity() throws Exception {
		TestSupport.loginNewUser("壬");
		post("SELL", "本市旧货", MmhhBoardSteps.cityId(), null);
		// Adding 1000 to the city id puts the second post in another city. A null region leaves
		// the region unset.
		post("SELL", "外地旧货", MmhhBoardSteps.cityId() + 1000, null);
		main = MmhhBoardSteps.openBoard();
		XListView lv = board(main.get());
		TestSupport.waitFor(() -> contents(lv).contains("本市旧货"));
		ListView quyu = (ListView) main.get().findViewById(R.id.listView1b);
		main.get().findViewById(R.id.mmhh_quyu_bt).performClick();
		TestSupport.waitFor(() -> quyu.getAdapter() != null && quyu.getAdapter().getCount() >= 2);
		// The nationwide entry widens the board to other cities, which brings in the other city's
		// post.
		choose(quyu, 0);
		TestSupport.waitFor(() -> contents(lv).contains("外地旧货"));
		main.get().findViewById(R.id.mmhh_quyu_bt).performClick();
		TestSupport.waitFor(() -> quyu.getAdapter() != null && quyu.getAdapter().getCount() >= 2);
		// The whole-city entry drops the other city's post again.
		choose(quyu, 1);
		TestSupport.waitFor(() -> contents(lv).contains("本市旧货"));
		assertFalse(contents(lv).contains("外地旧货"));
	}

	@Test
	public void pullRefreshesAndScrollingLoadsTheNextPage() throws Exception {
		TestSupport.loginNewUser("丁");
		// Eleven posts are one more than a page holds.
		for (int i = 0; i < 11; i++) {
			post("SELL", "旧货" + i, null, null);
		}
		main = MmhhBoardSteps.openBoard();
		XListView lv = board(main.get());
		TestSupport.waitFor(() -> contents(lv).contains("旧货10"));
		// Newest first, the first page runs from 旧货10 down to 旧货1, so 旧货0 waits for page two.
		assertEquals("旧货1", contents(lv).get(9));
		assertEquals(10, contents(lv).size());

		post("SELL", "旧货11", null, null);
		// A drag from y 20 to 400 pulls the list down, which refreshes it and puts the newer post
		// on top.
		drag(lv, 20, 400);
		TestSupport.waitFor(() -> contents(lv).get(0).equals("旧货11"));
		// A drag from y 300 to 0 pulls up and loads the next page.
		drag(lv, 300, 0);
		TestSupport.waitFor(() -> contents(lv).size() > 10);
		// After the refresh, page one runs from 旧货11 down to 旧货2, so page two appends 旧货1 and then
		// 旧货0.
		assertEquals(Arrays.asList("旧货1", "旧货0"), contents(lv).subList(10, 12));
	}

	@Test
	public void myPostsAreListedByTypeAndDeleted() throws Exception {
		TestSupport.loginNewUser("戊");
		post("BUY", "我要买", null, null);
		post("SELL", "我要卖", null, null);
		main = MmhhBoardSteps.openBoard();
		XListView lv = board(main.get());
		TestSupport.waitFor(() -> contents(lv).contains("我要卖"));

		main.get().findViewById(R.id.mmhh_publish_bt).performClick();
		// "My posts" entry 0 lists all of the user's own posts, newest first.
		choose((ListView) main.get().findViewById(R.id.listView1c), 0);
		TestSupport.waitFor(() -> contents(lv).equals(Arrays.asList("我要卖", "我要买")));
		main.get().findViewById(R.id.mmhh_publish_bt).performClick();
		// Entry 2 keeps only the user's SELL posts and relabels the button.
		choose((ListView) main.get().findViewById(R.id.listView1c), 2);
		TestSupport.waitFor(() -> contents(lv).equals(Collections.singletonList("我要卖")));
		assertEquals("我的卖", text(main.get().findViewById(R.id.mmhh_publish_bt), R.id.textView4));

		View del = row(lv, "我要卖").findViewById(R.id.del_mmhh_bt);
		// The delete button is visible on the user's own posts.
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		// The row leaves the list at once, before the server's success toast arrives.
		assertEquals(0, contents(lv).size());
		TestSupport.waitFor(() -> "成功删除".equals(ShadowToast.getTextOfLatestToast()));
		main.get().findViewById(R.id.mmhh_publish_bt).performClick();
		choose((ListView) main.get().findViewById(R.id.listView1c), 0);
		TestSupport.waitFor(() -> contents(lv).equals(Collections.singletonList("我要买")));
	}

	@Test
	public void myListStopsLoadingAtItsEnd() throws Exception {
		TestSupport.loginNewUser("己");
		// Exactly ten posts fill one page with nothing left over.
		for (int i = 0; i < 10; i++) {
			post("BUY", "求购" + i, null, null);
		}
		main = MmhhBoardSteps.openBoard();
		XListView lv = board(main.get());
		TestSupport.waitFor(() -> contents(lv).contains("求购9"));
		main.get().findViewById(R.id.mmhh_publish_bt).performClick();
		choose((ListView) main.get().findViewById(R.id.listView1c), 0);
		TestSupport.waitFor(() -> contents(lv).size() == 10 && contents(lv).get(0).equals("求购9"));
		// Pulling up asks for a page that is empty. The footer then says there is no more, and the
		// list keeps its ten rows.
		drag(lv, 300, 0);
		// The footer hint view is looked up before its text is read.
		TestSupport.waitFor(() -> lv.findViewById(R.id.xlistview_footer_hint_textview) != null
				&& text(lv, R.id.xlistview_footer_hint_textview).equals("没有更多了"));
		assertEquals(10, contents(lv).size());
	}

	@Test
	public void aLikeCountsOnceAndIsKept() throws Exception {
		TestSupport.loginNewUser("庚");
		// A CHANGE post is shown with the 【呼唤】 tag.
		int id = post("CHANGE", "求拼车", null, null);
		main = MmhhBoardSteps.openBoard();
		XListView lv = board(main.get());
		TestSupport.waitFor(() -> contents(lv).contains("求拼车"));
		View row = row(lv, "求拼车");
		assertEquals("【呼唤】", text(row, R.id.type_tv));
		row.findViewById(R.id.zan_iv).performClick();
		// The count rises at the tap, before the "liked" toast arrives.
		assertEquals("1", text(row, R.id.zan_tv));
		TestSupport.waitFor(() -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
		// The like is also stored locally, as a row in the "zan" table keyed by the post id.
		try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select msgid from zan where msgid = ?", new String[] {Integer.toString(id)})) {
			assertTrue(c.moveToFirst());
		}
		// The toast is cleared so the "liked" toast below can only come from the second tap.
		ShadowToast.reset();
		row.findViewById(R.id.zan_iv).performClick();
		assertEquals("已赞", ShadowToast.getTextOfLatestToast());
		// The second tap only repeats the toast and does not count again.
		assertEquals("1", text(row, R.id.zan_tv));

		// The board is rebuilt in a new MainActivity. The count is still 1 and the icon is the red
		// like drawable.
		main.destroy();
		main = MmhhBoardSteps.openBoard();
		XListView again = board(main.get());
		TestSupport.waitFor(() -> contents(again).contains("求拼车"));
		View kept = row(again, "求拼车");
		assertEquals("1", text(kept, R.id.zan_tv));
		assertEquals(R.drawable.zan_red, shadowOf(((ImageView) kept.findViewById(R.id.zan_iv)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loggedOutLikeAndCommentAskForLogin() throws Exception {
		TestSupport.loginNewUser("辛");
		post("SELL", "卖车载冰箱", null, null);
		TestSupport.logout();
		main = MmhhBoardSteps.openBoard();
		XListView lv = board(main.get());
		TestSupport.waitFor(() -> contents(lv).contains("卖车载冰箱"));
		View row = row(lv, "卖车载冰箱");

		// The toast is cleared so the login prompt below comes from this tap.
		ShadowToast.reset();
		row.findViewById(R.id.zan_iv).performClick();
		// The like prompt and the comment prompt are different strings, and each is compared
		// character by character.
		assertEquals("您还没有登录,请先登陆", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(row, R.id.zan_tv));

		row.findViewById(R.id.comment_bt).performClick();
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		// The comment button also starts LoginActivity for a result with request code 1.
		ShadowActivity.IntentForResult login = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);
	}
}
