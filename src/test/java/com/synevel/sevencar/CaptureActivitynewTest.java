/*
 * Robolectric tests of CaptureActivitynew reading a code from a picture file in place of a camera
 * shot. Graphics run in native mode so the bitmaps carry real pixels. A mall page opens the
 * scanner through its script bridge, and the scanner asks AllphotoMain for a picture. It then
 * receives a temp PNG path under imgpath. One test scans a member's own code and expects the mall
 * page to load DONE. The other scans a blank image and a code for an unrelated URL, expects both
 * to be refused, and expects the page to load nothing new.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.allphoto.AllphotoMain;
import com.synevel.config.EerweiMaCreate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivitynewTest {

	/** the picture file that stands in for the camera */
	static String picture(Bitmap bm) throws Exception {
		// Writes the bitmap as a lossless PNG into a temp file in the app cache and returns the
		// file's path.
		File f = File.createTempFile("shot", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}

	/** the scanner, opened by the page through the bridge, given the picture as its shot */
	static CaptureActivitynew scan(ActivityYiyuangouWebview mall, String picture) {
		// The bridge call makes the mall start the scanner, and that started Intent builds the
		// scanner here.
		ActivityYiyuangouWebviewTest.bridge(mall).jsCallWebViewSaoyiSao("1", "99", ActivityYiyuangouEerweimaTest.DONE, ActivityYiyuangouEerweimaTest.AIP);
		CaptureActivitynew scanner = Robolectric.buildActivity(CaptureActivitynew.class, shadowOf(mall).getNextStartedActivity()).setup().get();
		IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
		assertEquals(AllphotoMain.class.getName(), pick.intent.getComponent().getClassName());
		// receiveResult delivers RESULT_OK and the picture path as if AllphotoMain had returned
		// it, so the scanner reads that file.
		shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("imgpath", picture));
		return scanner;
	}

	static String loaded(ActivityYiyuangouWebview mall) {
		return shadowOf((WebView) mall.findViewById(R.id.user_xieyi_wv)).getLastLoadedUrl();
	}

	@Test
	public void memberCodeIsReadAndReported() throws Exception {
		TestSupport.loginNewUser("扫码");
		ActivityYiyuangouWebview mall = ActivityYiyuangouEerweimaTest.mall();
		// ownQr opens the member's own code screen, and code gives its bitmap to be saved and
		// scanned.
		ActivityYiyuangouEerweima qr = ActivityYiyuangouEerweimaTest.ownQr(mall, "").get();
		CaptureActivitynew scanner = scan(mall, picture(ActivityYiyuangouEerweimaTest.code(qr)));
		TestSupport.waitFor(scanner::isFinishing);
		assertEquals("扫码成功", ShadowToast.getTextOfLatestToast());
		// The mall page loads DONE only after the toast, so its WebView is polled.
		TestSupport.waitFor(() -> ActivityYiyuangouEerweimaTest.DONE.equals(loaded(mall)));
		// the member's screen sees the report and closes
		ActivityYiyuangouEerweimaTest.passTime(qr::isFinishing);
	}

	@Test
	public void pictureWithoutMemberCodeIsRefused() throws Exception {
		TestSupport.loginNewUser("扫错");
		ActivityYiyuangouWebview mall = ActivityYiyuangouEerweimaTest.mall();
		// The URL before scanning is kept so the test can show that neither refused scan loads a
		// new page.
		String before = loaded(mall);

		CaptureActivitynew blank = scan(mall, picture(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// A blank bitmap holds no code, so the refusal toast and the finish are checked without
		// waiting.
		assertEquals("没有识别到二维码", ShadowToast.getTextOfLatestToast());
		assertTrue(blank.isFinishing());

		CaptureActivitynew other = scan(mall, picture(EerweiMaCreate.createEerweimaBitmap("http://example.org/")));
		// A readable code for an unrelated URL finishes the scanner only later, so isFinishing is
		// polled before the toast is checked.
		TestSupport.waitFor(other::isFinishing);
		assertEquals("扫码失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before, loaded(mall));
	}
}
