/*
 * Tests the mall web view screen, ActivityYiyuangouWebview, as the entries on MainActivity's find
 * tab open it. openFromFindTab clicks an entry and builds the screen from the intent the main
 * screen started. web and bridge reach its WebView and the JavaScript interface registered as
 * WebViewFunc, which tests call directly as the page would. get fetches a loaded URL over HTTP to
 * check that the server answers for the logged-in user. Tests cover the bridge's three calls, the
 * back key on the payment notice, outside links, the car-query and pick-up pages, and the
 * logged-out entry.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ActivityYiyuangouWebviewTest {

	/** the mall web view that the find tab's entry opens */
	static ActivityYiyuangouWebview openFromFindTab(int entry) {
		// setupActivity runs MainActivity through resume so the find-tab views exist and accept
		// clicks.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(entry).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		// Fails at once if the entry started some other screen instead of the mall view.
		assertEquals(ActivityYiyuangouWebview.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityYiyuangouWebview.class, it).setup().get();
	}

	static WebView web(ActivityYiyuangouWebview a) {
		return (WebView) a.findViewById(R.id.user_xieyi_wv);
	}

	/** the page's JavaScript bridge, as the page calls it */
	static ActivityYiyuangouWebview.MJavascriptInterface bridge(ActivityYiyuangouWebview a) {
		// Robolectric's shadow keeps the object registered under the name WebViewFunc; the cast
		// expects the screen's MJavascriptInterface.
		return (ActivityYiyuangouWebview.MJavascriptInterface) shadowOf(web(a)).getJavascriptInterface("WebViewFunc");
	}

	/** the page at url, as the web view loads it */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Requires HTTP 200 before reading, so a failed page shows up as an assertion failure and
		// not as an empty body.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void mallPageLoadsForTheUserAndItsBridgeOpensTheScreens() throws Exception {
		TestSupport.loginNewUser("云购会员");
		ActivityYiyuangouWebview a = openFromFindTab(R.id.find_yiyuangou);
		assertEquals("会员云购", ((TextView) a.findViewById(R.id.ueser_xieyi_tv_name)).getText().toString());
		String url = shadowOf(web(a)).getLastLoadedUrl();
		// The login URL carries the session's usersn and autoclear=t.
		assertEquals("http://mall.carclub.example/?/member/user/login/7chehuiauto&usn=" + MySession.getInstance().usersn + "&autoclear=t", url);
		String page = get(url);
		// The served page must show the user's name and contain a call to the bridge.
		assertTrue(page, page.contains("云购会员") && page.contains("WebViewFunc.jsCallWebViewShenqing("));

		// jsCallWebViewSaoyiSao starts CaptureActivitynew, passing its second argument as
		// shouquanuid and its fourth as aipweburl.
		bridge(a).jsCallWebViewSaoyiSao("1", "7", "http://mall.carclub.example/?/done", "http://mall.carclub.example/aip");
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivitynew.class.getName(), scan.getComponent().getClassName());
		assertEquals("7", scan.getStringExtra("shouquanuid"));
		assertEquals("http://mall.carclub.example/aip", scan.getStringExtra("aipweburl"));

		// jsCallWebViewShenqing starts the QR screen with its second argument as uid and its fifth
		// as gg.
		bridge(a).jsCallWebViewShenqing("1", "8", "http://mall.carclub.example/?/done", "http://mall.carclub.example/aip", "出示给商家");
		Intent qr = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityYiyuangouEerweima.class.getName(), qr.getComponent().getClassName());
		assertEquals("8", qr.getStringExtra("uid"));
		assertEquals("出示给商家", qr.getStringExtra("gg"));

		// jsCallWebView starts ConfirmYiyuangouActivity for a result under REQUEST_ADD_PUBLISH;
		// the string 1.00 arrives as the double price 1.0.
		bridge(a).jsCallWebView(url, "1", "http://mall.carclub.example/?/notify", url, "YG1", "洗车", "2", "1.00");
		IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ConfirmYiyuangouActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(ActivityYiyuangouWebview.REQUEST_ADD_PUBLISH, pay.requestCode);
		assertEquals(1.0, pay.intent.getDoubleExtra("price", 0), 0.001);

		// once a scan is reported, the page that the bridge named for it loads
		a.sendBroadcast(new Intent("SAOYISAO_CHENGGONG"));
		// The broadcast is not handled on the direct call path, so the test waits for the load
		// instead of asserting at once.
		TestSupport.waitFor(() -> "http://mall.carclub.example/?/done".equals(shadowOf(web(a)).getLastLoadedUrl()));
	}

	@Test
	public void backOnThePaymentNoticeShowsTheMallHomeAndALinkElsewhereOpensInTheBrowser() throws Exception {
		TestSupport.loginNewUser("云购会员");
		ActivityYiyuangouWebview a = openFromFindTab(R.id.find_yiyuangou);
		String home = shadowOf(web(a)).getLastLoadedUrl();
		String notify = "http://mall.carclub.example/?/mobile/pay/notify/YG1";
		bridge(a).jsCallWebView(home, "1", notify, home, "YG1", "洗车", "1", "1.00");
		shadowOf(a).getNextStartedActivity(); // the payment screen
		web(a).loadUrl(notify);
		shadowOf(web(a)).setCanGoBack(true); // the mall's pages led there
		KeyEvent.DispatcherState keys = new KeyEvent.DispatcherState();
		// Back is sent as a down and up pair through one DispatcherState, so the activity sees a
		// complete key press. On the notice page with history, it reloads the home page instead of
		// going back or finishing.
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(a, keys, a);
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(a, keys, a);
		assertFalse(a.isFinishing());
		assertEquals(home, shadowOf(web(a)).getLastLoadedUrl());

		WebViewClient client = shadowOf(web(a)).getWebViewClient();
		// A host outside the mall is taken over: true is returned, the system browser is started
		// with ACTION_VIEW, and the web view stays on home.
		assertTrue(client.shouldOverrideUrlLoading(web(a), "http://elsewhere.example/page"));
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/page", browser.getDataString());
		assertEquals(home, shadowOf(web(a)).getLastLoadedUrl());
		// A mall address is loaded inside the web view itself.
		client.shouldOverrideUrlLoading(web(a), notify);
		assertEquals(notify, shadowOf(web(a)).getLastLoadedUrl());
	}

	@Test
	public void carQueryAndPickUpPagesLoadForTheUser() throws Exception {
		// loginNewUser returns the new user's mobile number, which the pick-up URL carries.
		String mobile = TestSupport.loginNewUser("查车");
		ActivityYiyuangouWebview a = openFromFindTab(R.id.find_cheliangchaxun);
		assertEquals("车辆查询", ((TextView) a.findViewById(R.id.ueser_xieyi_tv_name)).getText().toString());
		String url = shadowOf(web(a)).getLastLoadedUrl();
		// The car-query URL ends with the session's numeric user id.
		assertEquals("http://mall.carclub.example/?/mobile/home/userXiaofeichaxun/" + MySession.getInstance().myuserid, url);
		assertTrue(get(url).contains("查车"));

		// the pick-up entry is hidden on the find tab; its intent carries only the name
		Bundle bd = new Bundle();
		bd.putString("name", "jieche");
		// Built straight from an intent, since the find tab shows no entry for it.
		ActivityYiyuangouWebview b = Robolectric.buildActivity(ActivityYiyuangouWebview.class, new Intent().putExtras(bd)).setup().get();
		assertEquals("接车", ((TextView) b.findViewById(R.id.ueser_xieyi_tv_name)).getText().toString());
		url = shadowOf(web(b)).getLastLoadedUrl();
		assertEquals("http://portal.carclub.example/Sys/Login?mobile=" + mobile, url);
		assertTrue(get(url).contains("查车"));
	}

	@Test
	public void loggedOutMallEntryAsksForLogin() {
		// With no session, the mall entry shows 您还没有登录 and starts LoginActivity for a result under
		// request code 1, instead of opening the mall.
		TestSupport.logout();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.find_yiyuangou).performClick();
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1, next.requestCode);
	}
}
