/*
 * Checks the place search screen, which is built directly after MapJobSteps.mainInShenzhen().
 * Typing a query fills the suggestion list with four places, nearest first, each with its district
 * and distance. Tapping a row starts ActivityMapSearchpio with that place's longitude, latitude,
 * name and city id.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The place search (SearchpoiActivity, started by no screen). */
@RunWith(RobolectricTestRunner.class)
public class PlaceSuggestionSearchTest {

	@Test
	public void placesOfTheCityAreListedNearestFirstAndARowOpensTheMapThere() {
		MapJobSteps.mainInShenzhen();
		SearchpoiActivity a = Robolectric.setupActivity(SearchpoiActivity.class);
		((EditText) a.findViewById(R.id.editText1)).setText("深圳");
		// Idling the main looper lets the text change be handled and the list be filled before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.search_lv);
		String[] names = {"深圳市民中心", "深圳会展中心", "深圳湾公园", "深圳宝安国际机场"};
		String[] places = {"深圳市福田区 (相距约11.9公里)", "深圳市福田区 (相距约13.2公里)", "深圳市南山区 (相距约15.6公里)",
				"深圳市宝安区 (相距约19.9公里)"};
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.find_item_shopname_tv)).getText().toString());
			assertEquals(places[i], ((TextView) row.findViewById(R.id.find_item_address_tv)).getText().toString());
		}

		// Position 2 is the third suggestion, whose coordinates, name and city id the intent must
		// carry.
		list.performItemClick(null, 2, 0);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityMapSearchpio.class.getName(), map.getComponent().getClassName());
		assertEquals(113.955, map.getDoubleExtra("findjindu", 0), 1e-9);
		assertEquals(22.5168, map.getDoubleExtra("findweidu", 0), 1e-9);
		assertEquals("深圳湾公园", map.getStringExtra("findadrress"));
		assertEquals(42, map.getIntExtra("findcityid", 0));
	}
}
