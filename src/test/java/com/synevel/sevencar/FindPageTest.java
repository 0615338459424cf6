/*
 * Checks the two mall entries on MainActivity's find tab. A logged-out user gets a toast and
 * LoginActivity started for a result with request code 1. A logged-in user gets the mall web view
 * opened with the entry's name.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPageTest {

	/**
	 * Entries are checked in this order, and the names in the logged-in test match them by index.
	 */
	private static final int[] MALL = {R.id.find_yiyuangou, R.id.find_cheliangchaxun};

	@Test
	public void mallEntriesAskForLoginWhenLoggedOut() {
		TestSupport.logout();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Switches to the find tab, where the mall entries are.
		main.findViewById(R.id.ll_find).performClick();
		for (int entry : MALL) {
			// Clears the toast so each entry's own prompt is the one checked.
			ShadowToast.reset();
			main.findViewById(entry).performClick();
			assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
			// Each call takes the next started activity off the queue, so each pass sees only the
			// one its own tap started.
			IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
			assertEquals(1, next.requestCode);
		}
	}

	@Test
	public void mallEntriesOpenTheMallWhenLoggedIn() throws Exception {
		TestSupport.loginNewUser("商城");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ll_find).performClick();
		// "yiyuangou" belongs to the first entry and "cheliangchaxun" to the second.
		String[] names = {"yiyuangou", "cheliangchaxun"};
		for (int i = 0; i < MALL.length; i++) {
			main.findViewById(MALL[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(ActivityYiyuangouWebview.class.getName(), next.getComponent().getClassName());
			assertEquals(names[i], next.getStringExtra("name"));
		}
	}
}
