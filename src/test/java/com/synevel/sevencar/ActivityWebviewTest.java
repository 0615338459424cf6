/*
 * Opens ActivityWebview with a name extra and checks the title text and the URL its WebView loaded
 * last. The service page also takes an int id, which becomes the last path segment of the loaded
 * URL.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.config.MyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebviewTest {

	/**
	 * setup() takes the activity through create, start and resume, so the page load has been
	 * issued before any assertion.
	 */
	private ActivityWebview open(Intent intent) {
		return Robolectric.buildActivity(ActivityWebview.class, intent).setup().get();
	}

	@Test
	public void namedPageLoadsWithItsTitle() {
		ActivityWebview a = open(new Intent().putExtra("name", "xieyi"));
		assertEquals("用户协议", ((TextView) a.findViewById(R.id.ueser_xieyi_tv_name)).getText().toString());
		assertEquals(MyConfig.url_user_xieyi, shadowOf((WebView) a.findViewById(R.id.user_xieyi_wv)).getLastLoadedUrl());
	}

	@Test
	public void servicePageCarriesTheServiceId() {
		ActivityWebview a = open(new Intent().putExtra("name", "service").putExtra("id", 7));
		assertEquals("http://api.carservice.example/service/7", shadowOf((WebView) a.findViewById(R.id.user_xieyi_wv)).getLastLoadedUrl());
	}
}
