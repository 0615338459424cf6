/*
 * Tests SelectCityActivity, reached from MainActivity's seller page or opened on its own, with a
 * city list of three entries. Picking an open city finishes with RESULT_OK, puts cityid and name
 * in the result and writes the city into the MySession singleton. Once MainActivity receives that
 * result, it shows the new city and reloads its shops and regions. Picking a closed city only
 * shows a toast, and the return button cancels. backToShenzhen puts city 42 back after each test.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.CityInfo;
import com.synevel.config.MySession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

	/** the session city is shared by every test of the JVM: back to the default city, 深圳 */
	@After
	public void backToShenzhen() {
		// Every field of the default city is rebuilt and saved with the application context, and
		// mIsUserSelectCity is cleared, so a city picked here does not change what later tests
		// load.
		CityInfo sz = new CityInfo();
		sz.id = 42;
		sz.name = "深圳";
		sz.firstLetter = "S";
		sz.spelling = "shenzhen";
		sz.openFlag = true;
		sz.jindu = 114.01462f;
		sz.weidu = 22.64573f;
		MySession.getInstance().setCityInfo(RuntimeEnvironment.getApplication(), sz);
		MySession.getInstance().mIsUserSelectCity = false;
	}

	@Test
	public void anOpenCityIsKeptAndTheSellerListFollowsIt() {
		TestSupport.logout();
		MainActivity main = NearsellerPageTest.openSellers();
		// the region drawer of the first city
		main.findViewById(R.id.nearseller_quyu_bt).performClick();
		ListView regions = (ListView) main.findViewById(R.id.nearseller_left_list);
		// The first city's drawer holds six regions. The later count of three then shows that the
		// drawer reloaded for the new city instead of keeping the old rows.
		TestSupport.waitFor(() -> regions.getAdapter() != null && regions.getAdapter().getCount() == 6);
		main.findViewById(R.id.return_rl).performClick();
		main.findViewById(R.id.return_rl).performClick();

		main.findViewById(R.id.select_city_bt).performClick();
		// Opening the city picker must turn the region arrow back to arrow_down.
		assertEquals(R.drawable.arrow_down, shadowOf(((ImageView) main.findViewById(R.id.nearseller_quyu_iv1)).getDrawable()).getCreatedFromResId());
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SelectCityActivity.class.getName(), next.intent.getComponent().getClassName());
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, next.intent).setup().get();
		ListView cities = (ListView) select.findViewById(R.id.city_lv);
		TestSupport.waitFor(() -> cities.getAdapter().getCount() == 3);
		assertEquals("广州", NearsellerPageTest.row(cities, 1, R.id.city_item_tv));
		// Position 1 is 广州, id 43. The id must reach both the result intent and the session before
		// main is given the result.
		cities.performItemClick(null, 1, 0);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(43, shadowOf(select).getResultIntent().getIntExtra("cityid", 0));
		assertEquals("广州", shadowOf(select).getResultIntent().getStringExtra("name"));
		assertEquals(43, MySession.getInstance().getCityInfo(main).id);
		// The picker's result intent is delivered to main; after that, the address label shows the
		// new city.
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("广州", NearsellerPageTest.text(main, R.id.tv_address));

		main.findViewById(R.id.homepage_member_entrance_bt2).performClick();
		// For 广州 the seller list holds one shop, 天河洗车站, and the drawer holds three regions, with
		// 天河区 first.
		TestSupport.waitFor(() -> NearsellerPageTest.names(NearsellerPageTest.list(main)).equals("天河洗车站"));
		main.findViewById(R.id.nearseller_quyu_bt).performClick();
		TestSupport.waitFor(() -> regions.getAdapter() != null && regions.getAdapter().getCount() == 3);
		assertEquals("天河区", NearsellerPageTest.row(regions, 1, R.id.city_item_tv));
	}

	@Test
	public void aClosedCityIsRefusedAndReturnCancels() {
		SelectCityActivity select = Robolectric.setupActivity(SelectCityActivity.class);
		ListView cities = (ListView) select.findViewById(R.id.city_lv);
		TestSupport.waitFor(() -> cities.getAdapter().getCount() == 3);
		assertEquals("北京", NearsellerPageTest.row(cities, 2, R.id.city_item_tv));
		// 北京 at position 2 is closed, so the toast shows and the screen stays.
		cities.performItemClick(null, 2, 0);
		assertEquals("该城市还未开放，敬请期待", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
		select.findViewById(R.id.return_bt).performClick();
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		// The session still holds 42 because neither the refused pick nor the cancel saved a city.
		assertEquals(42, MySession.getInstance().getCityInfo(select).id);
	}
}
