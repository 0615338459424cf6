/*
 * Robolectric tests of Activityhuhuangenduoguding, one user's album of posts, and of
 * Activityhuhuangenduogudingbak. The tests cover grouping by day with date and picture-count
 * labels, opening one post in Activityhuhuangenduo, voice playback, and loading a further page
 * when the list rests on its last row. They also cover the edit path to ActivityPublishhuhuan,
 * which the main screen starts, and keeping a comment after a like. ownAlbum builds the Intent
 * with the d_ extras from MySession. The bak tests reuse it with the class swapped, and the like
 * and comment checks reuse ActivityhuhuangenduoTest's popup helpers.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityhuhuangenduogudingTest {

	@Test
	public void myAlbumGroupsPostsByDayAndAPostOpensAlone() throws Exception {
		TestSupport.loginNewUser("丙");
		String usersn = MySession.getInstance().usersn;
		int first = HuhuanPosts.publish(usersn, "洗车", "上门");
		HuhuanPosts.addPicture(usersn, first);
		HuhuanPosts.addPicture(usersn, first);
		int second = HuhuanPosts.publish(usersn, "补胎", "左前轮");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		HuhuanPosts.openCallPostPage(main).findViewById(R.id.mmhh_publish_btw).performClick();
		Activityhuhuangenduoguding album = Robolectric.buildActivity(Activityhuhuangenduoguding.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("我的呼唤", ((TextView) album.findViewById(R.id.city_item_tv)).getText().toString());
		ListView list = (ListView) album.findViewById(R.id.mmhh_lv);
		// Two posts give three adapter entries because position 0 comes before the posts. The
		// newer post, 补胎, is at position 1.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		// Position 1 carries the day label 今天. Position 2, from the same day, has an empty t_yue,
		// so only a day's first row is labelled. The older post's two pictures give 共2张.
		assertEquals("今天", text(list, 1, R.id.t_yue));
		assertEquals("补胎\n左前轮", text(list, 1, R.id.mmhh_content_tv));
		assertEquals("", text(list, 2, R.id.t_yue));
		assertEquals("共2张", text(list, 2, R.id.t_gjzs));

		shadowOf(Looper.getMainLooper()).idle();
		// The r_youbian area of the first row starts Activityhuhuangenduo in single-post mode with
		// that post's id. An item click on position 2 does the same for the older post.
		list.getChildAt(1).findViewById(R.id.r_youbian).performClick();
		Intent one = shadowOf(album).getNextStartedActivity();
		assertEquals(Activityhuhuangenduo.class.getName(), one.getComponent().getClassName());
		assertTrue(one.getBooleanExtra("mougepinglun", false));
		assertEquals(second, one.getIntExtra("huhuanid_main", 0));
		list.performItemClick(null, 2, 0);
		assertEquals(first, shadowOf(album).getNextStartedActivity().getIntExtra("huhuanid_main", 0));
	}

	@Test
	public void aVoiceClipOfMyPostShowsInTheAlbumAndPlays() throws Exception {
		TestSupport.loginNewUser("丙");
		String usersn = MySession.getInstance().usersn;
		int id = HuhuanPosts.publish(usersn, "洗车", "上门");
		String voice = HuhuanPosts.addVoice(usersn, id, 3000);
		Activityhuhuangenduoguding album = Robolectric.buildActivity(Activityhuhuangenduoguding.class, ownAlbum()).setup().get();
		ListView list = (ListView) album.findViewById(R.id.mmhh_lv);
		// One post gives a count of 2 with position 0 ahead of it, and idling the looper makes
		// child 1 exist.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		View clip = list.getChildAt(1).findViewById(R.id.llsy_1);
		// Failing here on a missing llsy_1 is clearer than a NullPointerException on the click.
		assertNotNull(clip);
		// Media info must be registered for the clip's path before the click, as in the feed test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		clip.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		int frame = shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.imageViewsy_1)).getDrawable()).getCreatedFromResId();
		assertTrue(frame == R.drawable.chatto_voice_playing_f2r || frame == R.drawable.chatto_voice_playing_f3r);
	}

	@Test
	public void theAlbumLoadsItsNextPageAtTheLastRow() throws Exception {
		TestSupport.loginNewUser("丙");
		// Eleven posts give 11 adapter entries at first: position 0 plus ten posts. The first page
		// therefore holds ten posts, and the oldest, 呼唤1, is left over.
		for (int i = 1; i <= 11; i++) {
			HuhuanPosts.publish(MySession.getInstance().usersn, "呼唤" + i, "描述" + i);
		}
		Activityhuhuangenduoguding album = Robolectric.buildActivity(Activityhuhuangenduoguding.class, ownAlbum()).setup().get();
		ListView list = (ListView) album.findViewById(R.id.mmhh_lv);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		// Selecting position 10, the last one, and idling 100 ms lets the list settle. The scroll
		// listener is then called by hand with SCROLL_STATE_IDLE, which is what loads the next
		// page here.
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The next page adds the one remaining post, the oldest, at position 11.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("呼唤1\n描述1", text(list, 11, R.id.mmhh_content_tv));
	}

	@Test
	public void theEditButtonOfMyOwnPostReachesTheEditorThroughTheRelays() throws Exception {
		TestSupport.loginNewUser("丙");
		int id = HuhuanPosts.publish(MySession.getInstance().usersn, "洗车", "上门");
		// MainActivity is set up first because the editor's start is looked for on it, not on the
		// album or the post screen.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Activityhuhuangenduoguding album = Robolectric.buildActivity(Activityhuhuangenduoguding.class, ownAlbum()).setup().get();
		// The single-post screen is opened with the album as its context.
		Intent it = new Intent(album, Activityhuhuangenduo.class).putExtra("mougepinglun", true).putExtra("huhuanid_main", id);
		Activityhuhuangenduo post = Robolectric.buildActivity(Activityhuhuangenduo.class, it).setup().get();
		// btn_xiugai appears only once the post has loaded, so the test polls for it.
		TestSupport.waitFor(() -> post.findViewById(R.id.btn_xiugai).isShown());
		// Clicking btn_xiugai must finish both the post and the album. The editor is then found as
		// a start-for-result on MainActivity, with request code 88 and the post id under huhuanid.
		post.findViewById(R.id.btn_xiugai).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(88, editor.requestCode);
		assertEquals(ActivityPublishhuhuan.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals(id, editor.intent.getIntExtra("huhuanid", 0));
		assertTrue(post.isFinishing());
		assertTrue(album.isFinishing());
	}

	@Test
	public void theBackupAlbumListsTheUsersPosts() throws Exception {
		TestSupport.loginNewUser("丙");
		HuhuanPosts.publish(MySession.getInstance().usersn, "洗车", "上门");
		HuhuanPosts.publish(MySession.getInstance().usersn, "补胎", "左前轮");
		// Same extras as ownAlbum, pointed at Activityhuhuangenduogudingbak with setClass.
		Intent it = ownAlbum().setClass(RuntimeEnvironment.getApplication(), Activityhuhuangenduogudingbak.class);
		Activityhuhuangenduogudingbak bak = Robolectric.buildActivity(Activityhuhuangenduogudingbak.class, it).setup().get();
		assertEquals("我的呼唤", ((TextView) bak.findViewById(R.id.city_item_tv)).getText().toString());
		// mData is read directly and is ordered newest first, so 补胎 comes before 洗车.
		TestSupport.waitFor(() -> bak.mData.size() == 2);
		assertEquals("补胎", bak.mData.get(0).zhuti);
		assertEquals("洗车", bak.mData.get(1).zhuti);
		// the first row of the day keeps its date when it is drawn again
		ListView list = (ListView) bak.findViewById(R.id.mmhh_lv);
		// Position 2 is rendered between the two renders of position 1, so the order of these
		// three calls matters.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("今天", text(list, 1, R.id.t_yue));
		assertEquals("", text(list, 2, R.id.t_yue));
		assertEquals("今天", text(list, 1, R.id.t_yue));
	}

	@Test
	public void theBackupAlbumKeepsACommentAfterTheNextLike() throws Exception {
		TestSupport.loginNewUser("丙");
		HuhuanPosts.publish(MySession.getInstance().usersn, "洗车", "上门");
		Intent it = ownAlbum().setClass(RuntimeEnvironment.getApplication(), Activityhuhuangenduogudingbak.class);
		Activityhuhuangenduogudingbak bak = Robolectric.buildActivity(Activityhuhuangenduogudingbak.class, it).setup().get();
		ListView list = (ListView) bak.findViewById(R.id.mmhh_lv);
		TestSupport.waitFor(() -> bak.mData.size() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		ActivityhuhuangenduoTest.menu(list, R.id.r_pinglun).performClick();
		View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) bar.findViewById(R.id.editText_b)).setText("几点到");
		bar.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> "丙:几点到".equals(ActivityhuhuangenduoTest.line(list, 0)));

		ActivityhuhuangenduoTest.menu(list, R.id.r_dianzan).performClick();
		TestSupport.waitFor(() -> "丙".equals(ActivityhuhuangenduoTest.line(list, 0)));
		assertEquals("丙:几点到", ActivityhuhuangenduoTest.line(list, 1));
	}

	/** my own album, as the call-post page's 我的呼唤 opens it */
	private static Intent ownAlbum() {
		MySession s = MySession.getInstance();
		// d_username is the fixed "我" and d_usertype is USER. The user id and head picture come
		// from the logged-in MySession.
		return new Intent(RuntimeEnvironment.getApplication(), Activityhuhuangenduoguding.class).putExtra("d_userid", s.myuserid)
				.putExtra("d_username", "我").putExtra("d_headpic", s.mHeadImgUrl).putExtra("d_usertype", "USER");
	}

	private static String text(ListView list, int position, int id) {
		// Renders the entry at this position afresh with getView, so no laid-out children are
		// needed, and reads one TextView from it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
