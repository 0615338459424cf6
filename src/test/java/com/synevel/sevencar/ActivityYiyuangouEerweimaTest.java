package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityYiyuangouEerweimaTest {

	static final String AIP = "http://mall.carclub.example/aip";
	static final String DONE = "http://mall.carclub.example/?/saoyisao";

	/** the mall web view as the find tab opens it */
	static ActivityYiyuangouWebview mall() {
		Bundle bd = new Bundle();
		bd.putString("name", "yiyuangou");
		return Robolectric.buildActivity(ActivityYiyuangouWebview.class, new Intent().putExtras(bd)).setup().get();
	}

	/** the own-QR screen of the logged-in user, opened by the page through the bridge */
	static ActivityController<ActivityYiyuangouEerweima> ownQr(ActivityYiyuangouWebview mall, String gg) {
		ActivityYiyuangouWebviewTest.bridge(mall).jsCallWebViewShenqing("1", String.valueOf(MySession.getInstance().myuserid), DONE, AIP, gg);
		return Robolectric.buildActivity(ActivityYiyuangouEerweima.class, shadowOf(mall).getNextStartedActivity()).setup();
	}

	static Bitmap code(ActivityYiyuangouEerweima qr) {
		return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_erweima)).getDrawable()).getBitmap();
	}

	/** what a phone reads from the QR code */
	static String read(Bitmap bm) throws Exception {
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		// the code is read as the clean image it is: the finder-pattern search misses some random contents
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px))),
				java.util.Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** a flat post to the mall server, as a device sends it */
	static JSONObject postFlat(String url, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** the shop's scanner on another device reports the code */
	static void scannedElsewhere(String code) throws Exception {
		JSONObject reply = postFlat(AIP + "/1/99/0", new JSONObject().put("shopid", "1").put("squid", "99").put("uid", 0).put("code", code));
		assertEquals(reply.toString(), "0", reply.getString("code"));
	}

	/** lets the main looper's clock run (the screen polls every second) until the condition holds */
	static void passTime(BooleanSupplier condition) {
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** lets the main looper's clock run for about ms of real time */
	static void passTime(long ms) {
		long end = System.currentTimeMillis() + ms;
		passTime(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void shownCodeClosesTheScreenOnceItIsScanned() throws Exception {
		TestSupport.loginNewUser("二维码");
		ActivityYiyuangouWebview mall = mall();
		ActivityYiyuangouEerweima qr = ownQr(mall, "a<b\nc").get();
		assertTrue(shadowOf((WebView) qr.findViewById(R.id.txt_gg)).getLastLoadDataWithBaseURL().data.contains("a&lt;b<br/>c"));
		Bitmap first = code(qr);
		qr.findViewById(R.id.image_erweima).performClick();
		assertFalse(first.sameAs(code(qr)));
		passTime(1500);
		assertFalse(qr.isFinishing());

		scannedElsewhere(read(code(qr)));
		passTime(qr::isFinishing);
		assertEquals("扫码成功", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> DONE.equals(shadowOf((WebView) mall.findViewById(R.id.user_xieyi_wv)).getLastLoadedUrl()));
	}

	@Test
	public void closedScreenPollsNoMore() throws Exception {
		TestSupport.loginNewUser("关二维码");
		ActivityController<ActivityYiyuangouEerweima> c = ownQr(mall(), "");
		String code = read(code(c.get()));
		c.get().findViewById(R.id.return_bt).performClick();
		c.pause().stop().destroy();
		ShadowToast.reset();
		scannedElsewhere(code);
		passTime(2500);
		assertNull(ShadowToast.getTextOfLatestToast());
		// the scan still waits for the member's screen: no poll took it
		String uid = String.valueOf(MySession.getInstance().myuserid);
		JSONObject reply = postFlat(AIP + "/1/0/" + uid, new JSONObject().put("shopid", "1").put("squid", 0).put("uid", uid));
		assertEquals("0", reply.getString("code"));
	}
}
