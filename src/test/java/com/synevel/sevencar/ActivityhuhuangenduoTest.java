/*
 * Robolectric tests of the Activityhuhuangenduo feed. It is tested as a list of another user's
 * posts, as markers on a Baidu map, and in a single-post mode chosen by the mougepinglun and
 * huhuanid_main extras. The tests also cover its pictures, voice clips and picture cache. Each
 * test logs in new users through TestSupport and publishes posts with HuhuanPosts before it builds
 * the activity. Loading completes after setup, so the tests poll with TestSupport.waitFor. The
 * helpers popup, menu, line, marker and text are package-visible, so the album tests reuse them.
 * popup and line work on the first post, found at list position 1.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityhuhuangenduoTest {

	@Test
	public void theFeedShowsOthersPostsAsAListAndOnTheMap() throws Exception {
		TestSupport.loginNewUser("甲");
		// Posting as 甲 and then logging in as 乙 makes the post someone else's when the feed opens.
		HuhuanPosts.publish(MySession.getInstance().usersn, "甲的呼唤", "求拼车");
		TestSupport.loginNewUser("乙");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The mmhh_publish_hhq button on the page from openCallPostPage makes MainActivity start
		// the feed, and that started Intent builds it here.
		HuhuanPosts.openCallPostPage(main).findViewById(R.id.mmhh_publish_hhq).performClick();
		Activityhuhuangenduo feed = Robolectric.buildActivity(Activityhuhuangenduo.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.mmhh_lv);
		TestSupport.waitFor(() -> ActivityPublishhuhuanTest.rows(list) > 0);
		// getView renders adapter position 1, the first post, without needing laid-out children.
		View card = list.getAdapter().getView(1, null, list);
		assertEquals("甲的呼唤", text(card, R.id.mmhh_name_tv));
		assertEquals("甲", text(card, R.id.mmhh_name_tvmingzi));
		assertEquals("求拼车", text(card, R.id.mmhh_content_tv));

		// imageView2 switches to the map. The marker is found by the name in its extra info. Its
		// info window text is the post title between two newlines.
		feed.findViewById(R.id.imageView2).performClick();
		assertTrue(feed.findViewById(R.id.bmapView).isShown());
		BaiduMap map = ((MapView) feed.findViewById(R.id.bmapView)).getMap();
		TestSupport.waitFor(() -> marker(map, "甲的呼唤") != null);
		map.performMarkerClick(marker(map, "甲的呼唤"));
		assertEquals("\n甲的呼唤\n", ((Button) map.getInfoWindow().getBitmapDescriptor().getView()).getText().toString());
	}

	@Test
	public void aLikeIsToggledAndACommentStaysAfterTheNextLike() throws Exception {
		TestSupport.loginNewUser("甲");
		HuhuanPosts.publish(MySession.getInstance().usersn, "甲的呼唤", "求拼车");
		TestSupport.loginNewUser("乙");
		Activityhuhuangenduo feed = openFeed();
		ListView list = (ListView) feed.findViewById(R.id.mmhh_lv);
		TestSupport.waitFor(() -> ActivityPublishhuhuanTest.rows(list) > 0);

		menu(list, R.id.r_dianzan).performClick();
		TestSupport.waitFor(() -> "乙".equals(line(list, 0)));
		assertEquals("取消", text(popup(list).getContentView(), R.id.t_xuxiana));
		popup(list).getContentView().findViewById(R.id.r_pinglun).performClick();
		// The comment bar is itself a popup window, so it is taken from the application's latest
		// popup.
		View bar = shadowOf(feed.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) bar.findViewById(R.id.editText_b)).setText("我也去");
		bar.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> "乙:我也去".equals(line(list, 1)));

		menu(list, R.id.r_dianzan).performClick();
		TestSupport.waitFor(() -> "乙:我也去".equals(line(list, 0)));
	}

	@Test
	public void singlePostModeShowsOnePostAndItsCommentBarSends() throws Exception {
		TestSupport.loginNewUser("甲");
		int id = HuhuanPosts.publish(MySession.getInstance().usersn, "甲的呼唤", "求拼车");
		// This Intent asks for one post by its id instead of a user's feed.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Activityhuhuangenduo.class).putExtra("mougepinglun", true)
				.putExtra("huhuanid_main", id);
		Activityhuhuangenduo feed = Robolectric.buildActivity(Activityhuhuangenduo.class, it).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.mmhh_lv);
		TestSupport.waitFor(() -> ActivityPublishhuhuanTest.rows(list) == 1);
		assertEquals("呼唤详细", text(feed.getWindow().getDecorView(), R.id.city_item_tv));
		assertTrue(feed.findViewById(R.id.btn_xiugai).isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View bar = shadowOf(feed.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) bar.findViewById(R.id.editText_b)).setText("几点出发");
		bar.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> "甲:几点出发".equals(line(list, 0)));
	}

	@Test
	public void picturesOpenAtTheTappedOneAndAVoiceRowPlays() throws Exception {
		TestSupport.loginNewUser("甲");
		String usersn = MySession.getInstance().usersn;
		int id = HuhuanPosts.publish(usersn, "甲的呼唤", "求拼车");
		HuhuanPosts.addPicture(usersn, id);
		HuhuanPosts.addPicture(usersn, id);
		String voice = HuhuanPosts.addVoice(usersn, id, 3000);
		Activityhuhuangenduo feed = openFeed();
		ListView list = (ListView) feed.findViewById(R.id.mmhh_lv);
		TestSupport.waitFor(() -> ActivityPublishhuhuanTest.rows(list) > 0);
		// This card is the only post, with two pictures and one 3000 ms voice clip.
		View card = list.getChildAt(1);

		// imageView2 is the card's second picture, so TwoActivity must get both picture entries in
		// myiamgearry and 1 in suoyin.
		card.findViewById(R.id.imageView2).performClick();
		Intent pictures = shadowOf(feed).getNextStartedActivity();
		assertEquals(TwoActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(2, pictures.getStringArrayExtra("myiamgearry").length);
		assertEquals(1, pictures.getIntExtra("suoyin", 0));

		// ShadowMediaPlayer needs media info registered for the clip's data source before
		// playback, here 3000 ms long. After 250 ms the icon must be on frame f2r or f3r of the
		// playing animation, and either frame is accepted.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		card.findViewById(R.id.llsy_1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		int frame = shadowOf(((ImageView) card.findViewById(R.id.imageViewsy_1)).getDrawable()).getCreatedFromResId();
		assertTrue(frame == R.drawable.chatto_voice_playing_f2r || frame == R.drawable.chatto_voice_playing_f3r);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void thePictureCacheHoldsAFifthOfTheMemory() throws Exception {
		TestSupport.loginNewUser("甲");
		Activityhuhuangenduo feed = openFeed();
		Field field = Activityhuhuangenduo.class.getDeclaredField("mLruCache");
		field.setAccessible(true);
		LruCache<String, Bitmap> cache = (LruCache<String, Bitmap>) field.get(feed);
		Bitmap picture = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888); // 4 MB
		for (long i = 0; i <= Runtime.getRuntime().maxMemory() / 5 / (4 << 20); i++) {
			cache.put("picture" + i, picture);
		}
		assertTrue(cache.evictionCount() > 0);
	}

	/**
	 * Opens the feed directly with type 1 and the logged-in user's usersn, without going through
	 * the main screen.
	 */
	private static Activityhuhuangenduo openFeed() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Activityhuhuangenduo.class).putExtra("type", 1)
				.putExtra("usersn", MySession.getInstance().usersn);
		return Robolectric.buildActivity(Activityhuhuangenduo.class, it).setup().get();
	}

	/** the like-and-comment popup of the first card (of a feed or an album), as its arrow opens it */
	static PopupWindow popup(ListView list) {
		// Each call clicks the jian_tou arrow of child 1 again, so a new popup opens, and returns
		// the application's latest popup window.
		list.getChildAt(1).findViewById(R.id.jian_tou).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Returns the view with this id inside a newly opened popup of the first card.
	 */
	static View menu(ListView list, int id) {
		return popup(list).getContentView().findViewById(id);
	}

	/** a line of the first card's like-and-comment list (of a feed or an album) */
	static String line(ListView list, int i) {
		// Idles the main looper first so pending UI work is done, then renders position 1 afresh.
		// It returns null when the inner list, its adapter or line i is missing, so waitFor keeps
		// polling instead of failing.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		ListView lines = (ListView) list.getAdapter().getView(1, null, list).findViewById(R.id.listpinglun);
		if (lines == null || lines.getAdapter() == null || lines.getAdapter().getCount() <= i) {
			return null;
		}
		return text(lines.getAdapter().getView(i, null, lines), R.id.mmhh_name_tvmingzi);
	}

	static Marker marker(BaiduMap map, String name) {
		// Scans the map's overlays for a Marker whose extra info Bundle holds this name under the
		// key name. It returns the first match, or null when there is none.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker && o.getExtraInfo() != null && name.equals(o.getExtraInfo().getString("name"))) {
				return (Marker) o;
			}
		}
		return null;
	}

	/**
	 * Package-visible so that popup, line and the album tests can read TextViews the same way.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
