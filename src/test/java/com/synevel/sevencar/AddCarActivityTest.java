/*
 * Drives AddCarActivity as a brand-new user. It moves between the car list, the add screen and
 * each picker screen with the started, loaded, giveBack and text helpers of
 * MycarsListActivityTest. The first test fills every field and picker in order and then checks the
 * saved car on the list screen. The second test presses save on forms with missing fields. It
 * checks that a toast names each missing field in turn and that the server still lists no car for
 * the user.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.MycarsListActivityTest.giveBack;
import static com.synevel.sevencar.MycarsListActivityTest.loaded;
import static com.synevel.sevencar.MycarsListActivityTest.started;
import static com.synevel.sevencar.MycarsListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a car from the car list: plate, colour, and the brand, series, club and remark pickers. */
@RunWith(RobolectricTestRunner.class)
public class AddCarActivityTest {

	@Test
	public void aCarAddedThroughThePickersShowsInTheList() throws Exception {
		// Logging out before loginNewUser means the new user starts with no cars, so the list
		// shows its empty-list toast first.
		TestSupport.logout();
		TestSupport.loginNewUser("车主己");
		MycarsListActivity list = Robolectric.setupActivity(MycarsListActivity.class);
		TestSupport.waitFor(() -> "您还没有添加车辆信息，请按右上角添加".equals(ShadowToast.getTextOfLatestToast()));
		list.findViewById(R.id.mycar_addcar_ll).performClick();
		AddCarActivity add = started(list, AddCarActivity.class, MycarsListActivity.ADD_CAR);

		// textView1 opens the mPopWnd list of plate prefixes, and item 1 picks 京.
		add.findViewById(R.id.textView1).performClick();
		((ListView) add.mPopWnd.getContentView().findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		assertEquals("京", text(add, R.id.textView1));
		((EditText) add.findViewById(R.id.car_num_edt)).setText("A12345");
		((EditText) add.findViewById(R.id.car_color_edt)).setText("黑色");

		add.findViewById(R.id.addcar_brand_rl).performClick();
		BrandSelectActivity brands = started(add, BrandSelectActivity.class, AddCarActivity.GET_BRAND);
		ListView brandList = loaded(brands, R.id.carbrandlist, 4);
		// Brand row 1 of 4 is 丰田. Giving it back makes the add screen start the series picker with
		// GET_CHEXI, with no further click.
		brandList.performItemClick(brandList.getChildAt(1), 1, 0);
		giveBack(add, brands);
		ChexiSelectActivity series = started(add, ChexiSelectActivity.class, AddCarActivity.GET_CHEXI);
		ListView seriesList = loaded(series, R.id.chexi_lv, 2);
		seriesList.performItemClick(seriesList.getChildAt(1), 1, 0);
		giveBack(add, series);

		add.findViewById(R.id.addcar_chehui_rl).performClick();
		ChehuiSelectActivity clubs = started(add, ChehuiSelectActivity.class, AddCarActivity.GET_CHEHUI);
		ListView clubList = loaded(clubs, R.id.chehui_lv, 12);
		// Club row 2 of 12 is 丰田车友会.
		clubList.performItemClick(clubList.getChildAt(2), 2, 0);
		giveBack(add, clubs);

		add.findViewById(R.id.addcar_beizhu_rl).performClick();
		BeizhuSelectActivity remark = started(add, BeizhuSelectActivity.class, AddCarActivity.GET_BEIZHU);
		((EditText) remark.findViewById(R.id.car_num_edt)).setText("新车");
		remark.findViewById(R.id.beizhu_ok_bt).performClick();
		giveBack(add, remark);
		// The four chosen values are joined with spaces so that one assert checks them all.
		assertEquals("丰田 凯美瑞 丰田车友会 新车", text(add, R.id.addcar_brand_tv3) + " " + text(add, R.id.addcar_chexi_tv3)
				+ " " + text(add, R.id.addcar_chehui_tv3) + " " + text(add, R.id.beizhu_tv));

		add.findViewById(R.id.addcar_ok).performClick();
		// Saving finishes the add screen. Its result is then handed back to the list, which must
		// reload to one row showing each value behind its label.
		TestSupport.waitFor(add::isFinishing);
		assertEquals("添加车辆成功", ShadowToast.getTextOfLatestToast());
		giveBack(list, add);
		View row = loaded(list, R.id.mycars_lv, 1).getChildAt(0);
		assertEquals("车牌：京A12345", text(row, R.id.mycar_list_carnum));
		assertEquals("品牌：丰田", text(row, R.id.mycar_list_carbrand));
		assertEquals("车会：丰田车友会", text(row, R.id.mycar_list_car_ch));
		assertEquals("备注：新车", text(row, R.id.remark_tv));
	}

	@Test
	public void aMissingPlateColourBrandOrSeriesIsRefusedBeforeSending() throws Exception {
		TestSupport.logout();
		TestSupport.loginNewUser("车主庚");
		// AddCarActivity is opened alone here, with no list screen behind it.
		AddCarActivity add = Robolectric.setupActivity(AddCarActivity.class);
		// The series row refuses before any brand is chosen and starts nothing.
		add.findViewById(R.id.addcar_chexi_rl).performClick();
		assertEquals("请先选择品牌", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());

		// Each press of addcar_ok names the first missing field, in the order plate, colour,
		// brand, series. So each step fills one field and presses again.
		add.findViewById(R.id.addcar_ok).performClick();
		assertEquals("请填写车牌号", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.car_num_edt)).setText("C88888");
		add.findViewById(R.id.addcar_ok).performClick();
		assertEquals("请填写车辆颜色", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.car_color_edt)).setText("红色");
		add.findViewById(R.id.addcar_ok).performClick();
		assertEquals("请选择汽车品牌", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.addcar_brand_rl).performClick();
		BrandSelectActivity brands = started(add, BrandSelectActivity.class, AddCarActivity.GET_BRAND);
		ListView brandList = loaded(brands, R.id.carbrandlist, 4);
		brandList.performItemClick(brandList.getChildAt(0), 0, 0);
		giveBack(add, brands);
		ChexiSelectActivity series = started(add, ChexiSelectActivity.class, AddCarActivity.GET_CHEXI);
		// Leaving the series picker with the back key gives no series back, while the brand stays
		// chosen.
		series.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		giveBack(add, series);
		add.findViewById(R.id.addcar_ok).performClick();
		assertEquals("请选择车系", ShadowToast.getTextOfLatestToast());

		assertFalse(add.isFinishing());
		// The user's car list is requested from the server through TestSupport.post and must be
		// empty.
		assertEquals(0, TestSupport.post("car/myList", new JSONObject().put("usersn", MySession.getInstance().usersn))
				.getJSONArray("data").length());
	}
}
