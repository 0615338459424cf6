package com.synevel.sevencar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Steps of the account tests: following the app from screen to screen, and the SMS code a phone got. */
final class AccountSteps {

	private AccountSteps() {
	}

	/** the screen that `from` started for a result, running */
	static <T extends Activity> T openForResult(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** the screen that `from` started, running */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", started);
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** hands the result of a finished screen back to the screen that started it for a result */
	static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** lets the given seconds pass on the main looper (countdowns) */
	static void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** the last verification code that the SMS service sent to the phone (it logs each under tag SMSSDK) */
	static String smsCode(String phone) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
			if (item.msg.contains(" " + phone + ": ")) {
				code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
			}
		}
		assertNotNull("no code sent to " + phone, code);
		return code;
	}
}
