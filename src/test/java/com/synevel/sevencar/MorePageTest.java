/*
 * Drives the 更多 tab of MainActivity under Robolectric: each test opens the main screen, switches
 * to the tab through openMore, taps one entry and checks the intent started, the toast or the
 * dialog that follows. Started intents are read from the shadow activity's queue, one per tap, so
 * every check matches exactly one click. The update path hinges on the installed version:
 * unchanged, the check ends in the latest-version toast, while lowering versionName to 0.9 before
 * the activity starts brings up the new-version dialog, whose positive button leads to
 * NotificationUpdateActivity and a download that is compared byte for byte with
 * stubs/files/app.apk.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.update.NotificationUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MorePageTest {

	/** the main screen showing the 更多 tab */
	static MainActivity openMore() {
		// setupActivity takes the activity through create, start and resume, so the tab views
		// exist before the click.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ll_more).performClick();
		return main;
	}

	static View more(MainActivity main) {
		// The tab page is taken as the seventh child (index 6) of the FramePager container; if the
		// tab order changes, this index has to follow it.
		return ((ViewGroup) main.findViewById(R.id.FramePager)).getChildAt(6);
	}

	@Test
	public void entriesOpenTheirPagesAndTheVersionShows() {
		MainActivity main = openMore();
		assertEquals("1.0", ((TextView) more(main).findViewById(R.id.name)).getText().toString());
		// entries and names are parallel arrays: the row at entries[i] must open ActivityWebview
		// with the "name" extra names[i].
		int[] entries = {R.id.sevencarinfo_aboutus_rl, R.id.sevencarinfo_contactus_rl, R.id.sevencarinfo_unk_rl};
		String[] names = {"aboutus", "contactus", "xieyi"};
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns from the queue, so each loop
			// turn sees only the intent started by its own click.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(ActivityWebview.class.getName(), next.getComponent().getClassName());
			assertEquals(names[i], next.getStringExtra("name"));
		}
		// The yjfk row is checked separately because it opens ActivityYjfk and not the web view.
		main.findViewById(R.id.yjfk).performClick();
		assertEquals(ActivityYjfk.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSameVersionIsTheLatest() {
		MainActivity main = openMore();
		main.findViewById(R.id.rjgx).performClick();
		// The toast is awaited with waitFor rather than read at once, since it shows only once the
		// version check has answered.
		TestSupport.waitFor(() -> "当前软件为最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		// The installed versionName is lowered before openMore builds the activity, so the
		// server's version counts as newer when the check runs.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.raldevia.sevencar").versionName = "0.9";
		MainActivity main = openMore();
		main.findViewById(R.id.rjgx).performClick();
		// The dialog is created only after the check answers, so the test waits until one exists
		// before reading it.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button click posted, so the update activity has
		// been started before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NotificationUpdateActivity.class.getName(), next.getComponent().getClassName());
		// The update screen is built with the exact intent the dialog started, so it receives
		// every extra that was set on it.
		NotificationUpdateActivity update = Robolectric.buildActivity(NotificationUpdateActivity.class, next).setup().get();
		TextView progress = (TextView) update.findViewById(R.id.tv_progress);
		TestSupport.waitFor(() -> progress.getText().toString().equals("下载完成"));
		// The downloaded update.apk in the files dir has to match the stub file byte for byte,
		// which shows the whole file arrived unchanged.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/app.apk")),
				Files.readAllBytes(new File(update.getFilesDir(), "update.apk").toPath()));
	}

	@Test
	public void shareHandsTheTextToTheShareChooser() {
		MainActivity main = openMore();
		main.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra, so the shared
		// text is read from that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only the start of the text is checked, so anything the app appends after the fixed
		// sentence does not affect the test.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("这个养车软件不错哦，赶紧试试吧"));
	}
}
