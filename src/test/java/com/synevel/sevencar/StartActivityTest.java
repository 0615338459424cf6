/*
 * Builds the splash screen and follows the screen it starts once it is finishing: the guide on a
 * first run, whose button then starts the main screen, or the main screen straight away when the
 * share preferences hold isFirstRun false. With no active network a toast shows at start, and a
 * next screen is still started.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * Waits until the splash finishes, then reads the first screen it started, or null.
	 */
	private Intent startedAfterSplash(StartActivity start) {
		TestSupport.waitFor(start::isFinishing);
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideWhichLeadsToTheMainScreen() {
		Intent next = startedAfterSplash(Robolectric.setupActivity(StartActivity.class));
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		IndexActivity guide = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		guide.findViewById(R.id.button1).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunsGoStraightToTheMainScreen() {
		// commit writes synchronously, so the flag is stored before the splash is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
		Intent next = startedAfterSplash(Robolectric.setupActivity(StartActivity.class));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withoutNetworkAToastShowsAndTheStartGoesOn() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
		assertTrue(startedAfterSplash(start) != null);
	}
}
