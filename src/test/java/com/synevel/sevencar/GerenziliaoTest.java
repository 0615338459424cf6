/*
 * Checks the profile card that opens from a poster's avatar in the call-post feed. 甲 publishes a
 * post with a picture. 乙 then logs in, opens MainActivity and the feed on top of it, and taps 甲's
 * avatar. The card shows 甲's phone and takes a remark and phone number that stay on the card when
 * it is opened again. The chat and album buttons start their screens from MainActivity. The call
 * button dials from the feed, once per tap, and does nothing after the feed is destroyed. Several
 * button actions are posted to the main looper, so the tests idle it before reading started
 * intents.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GerenziliaoTest {

	/**
	 * 甲's details, kept for comparison with what the card and the started intents show.
	 */
	private String posterMobile;
	private int posterId;
	/**
	 * The main screen beneath the feed. The chat and album screens are started from it.
	 */
	private MainActivity main;
	private Activityhuhuangenduo feed;
	/**
	 * Kept so a test can pause, resume or destroy the feed.
	 */
	private ActivityController<Activityhuhuangenduo> feedController;

	/** 甲 has a post in the feed; 乙 looks at the feed, with the main screen beneath it */
	private void feedOfAnotherUser() throws Exception {
		// 甲 logs in first and publishes a post with a picture, then 乙 takes over the session.
		posterMobile = TestSupport.loginNewUser("甲");
		posterId = MySession.getInstance().myuserid;
		int id = HuhuanPosts.publish(MySession.getInstance().usersn, "甲的呼唤", "求拼车");
		HuhuanPosts.addPicture(MySession.getInstance().usersn, id);
		TestSupport.loginNewUser("乙");
		// MainActivity is created before the feed so it is the screen beneath the feed.
		main = Robolectric.setupActivity(MainActivity.class);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Activityhuhuangenduo.class).putExtra("type", 1)
				.putExtra("usersn", MySession.getInstance().usersn);
		feedController = Robolectric.buildActivity(Activityhuhuangenduo.class, it).setup();
		feed = feedController.get();
		ListView list = (ListView) feed.findViewById(R.id.mmhh_lv);
		// The post loads asynchronously. Idling the looper afterwards gets the rows laid out so
		// they can be reached as children.
		TestSupport.waitFor(() -> ActivityPublishhuhuanTest.rows(list) > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the profile card of the first post's poster, as a tap on the avatar opens it */
	private Gerenziliao card() {
		ListView list = (ListView) feed.findViewById(R.id.mmhh_lv);
		// Child 0 is the header, so child 1 is the first post.
		list.getChildAt(1).findViewById(R.id.mmhh_head_pic).performClick();
		Gerenziliao card = Robolectric.buildActivity(Gerenziliao.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		// The card loads the poster's details asynchronously. Seeing the phone number means it has
		// finished loading.
		TestSupport.waitFor(() -> posterMobile.equals(text(card, R.id.textView_haoma)));
		return card;
	}

	@Test
	public void theCardShowsThePhoneAndTakesARemarkAndPhoneOfMine() throws Exception {
		feedOfAnotherUser();
		Gerenziliao card = card();
		assertEquals("甲", text(card, R.id.t_name));
		// The nickname line adds the "昵称:" prefix to the name.
		assertEquals("昵称:甲", text(card, R.id.textView4hhq_nicheng));

		card.findViewById(R.id.r_szbz).performClick();
		ShadowActivity.IntentForResult started = shadowOf(card).getNextStartedActivityForResult();
		// The remark screen is built from the intent the card started for a result.
		ActivityBeizhu beizhu = Robolectric.buildActivity(ActivityBeizhu.class, started.intent).setup().get();
		// The remark screen opens prefilled with the poster's name and phone.
		assertEquals("甲", text(beizhu, R.id.rename_edt));
		assertEquals(posterMobile, text(beizhu, R.id.rename_dianhua));
		((EditText) beizhu.findViewById(R.id.rename_edt)).setText("老甲");
		((EditText) beizhu.findViewById(R.id.rename_dianhua)).setText("075512345678");
		beizhu.findViewById(R.id.button1).performClick();
		// Saving finishes the remark screen only after the save, so the test waits for that.
		TestSupport.waitFor(beizhu::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(beizhu).getResultCode());
		// Passing the result back makes the card show the new remark and phone.
		shadowOf(card).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(beizhu).getResultIntent());
		assertEquals("老甲", text(card, R.id.t_name));
		assertEquals("075512345678", text(card, R.id.textView_haoma));

		// A new card built from the same intent loads the remark again, so the remark is kept
		// beyond the first card.
		Gerenziliao again = Robolectric.buildActivity(Gerenziliao.class, card.getIntent()).setup().get();
		TestSupport.waitFor(() -> "老甲".equals(text(again, R.id.t_name)));
		assertEquals("075512345678", text(again, R.id.textView_haoma));
	}

	@Test
	public void theChatButtonOpensTheChatThroughTheMainScreen() throws Exception {
		feedOfAnotherUser();
		// The chat button's action is posted to the main looper, so the looper is idled before the
		// started intent is read.
		card().findViewById(R.id.rename_bt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult chat = shadowOf(main).getNextStartedActivityForResult();
		// The chat starts from MainActivity with request code 8 and names the poster as a user,
		// and the feed finishes.
		assertEquals(8, chat.requestCode);
		assertEquals(ActivityPublishliaotian.class.getName(), chat.intent.getComponent().getClassName());
		assertEquals(posterId, chat.intent.getIntExtra("d_userid", 0));
		assertEquals("U", chat.intent.getStringExtra("d_leixin"));
		assertEquals("甲", chat.intent.getStringExtra("d_username"));
		assertTrue(feed.isFinishing());
	}

	@Test
	public void theCallButtonDialsThePhoneOnceAndAClosedFeedNoMore() throws Exception {
		feedOfAnotherUser();
		// The pause and resume come before the tap, so the single dial checked below also covers a
		// feed that was resumed once.
		feedController.pause().resume(); // the feed comes back from another screen
		Gerenziliao card = card();
		card.findViewById(R.id.r_szbzdianhua).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial goes to the poster's own number, and nothing further is started.
		assertEquals("tel:" + posterMobile, call.getDataString());
		assertNull(shadowOf(feed).getNextStartedActivity());

		// Once the feed is destroyed, a tap on the still-open card starts nothing on the feed.
		feedController.pause().stop().destroy();
		card.findViewById(R.id.r_szbzdianhua).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(feed).getNextStartedActivity());
	}

	@Test
	public void theAlbumButtonOpensThePostersAlbumThroughTheMainScreen() throws Exception {
		feedOfAnotherUser();
		card().findViewById(R.id.r_grenxiangche).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent album = shadowOf(main).getNextStartedActivity();
		// The album opens from MainActivity for the poster, with user type "USER".
		assertEquals(Activityhuhuangenduoguding.class.getName(), album.getComponent().getClassName());
		assertEquals(posterId, album.getIntExtra("d_userid", 0));
		assertEquals("USER", album.getStringExtra("d_usertype"));
		assertEquals("甲", album.getStringExtra("d_username"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
