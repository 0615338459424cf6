/*
 * Starts the car model picker directly with a "chexiid" series extra, then checks that the series'
 * models are listed, that a pick returns RESULT_OK with the model's id and name, and that a series
 * with no models shows a toast instead.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.MycarsListActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The car model picker, which nothing in the app starts: run here as registered, with "chexiid". */
@RunWith(RobolectricTestRunner.class)
public class ChexingSelectActivityTest {

	/**
	 * Builds the intent by hand because the activity reads its series from the "chexiid" extra.
	 */
	static ChexingSelectActivity forSeries(int chexiid) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChexingSelectActivity.class).putExtra("chexiid", chexiid);
		return Robolectric.buildActivity(ChexingSelectActivity.class, it).setup().get();
	}

	@Test
	public void theModelsOfTheSeriesAreListedAndThePickGoesBack() {
		ChexingSelectActivity a = forSeries(11);
		// Waits until the model list's adapter holds two entries.
		ListView lv = loaded(a, R.id.chexing_lv, 2);
		// Picking position 1 must return model 112 and its name.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(112, shadowOf(a).getResultIntent().getIntExtra("chexingid", -1));
		assertEquals("1.4T 自动豪华版", shadowOf(a).getResultIntent().getStringExtra("chexingname"));
	}

	@Test
	public void aSeriesWithoutModelsSaysSo() {
		// Series 99 returns no models, and the activity reports that with a toast.
		forSeries(99);
		TestSupport.waitFor(() -> "没有查询到改款车系下的车型信息".equals(ShadowToast.getTextOfLatestToast()));
	}
}
