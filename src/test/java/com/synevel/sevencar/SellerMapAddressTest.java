/*
 * Starts the shop-address map screen with a latitude and longitude in its intent and checks what
 * it draws: one overlay, a marker with the icon_gcoding picture at that point, the map centred on
 * it at zoom 14, and a return button that finishes the screen.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.raldevia.sevencar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shop's place on the map (ActivitySellerMapAddress, started by no screen). */
@RunWith(RobolectricTestRunner.class)
public class SellerMapAddressTest {

	@Test
	public void oneMarkerAtThePlaceGiven() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivitySellerMapAddress.class)
				.putExtra("latitude", 22.541).putExtra("longtitude", 114.055);
		ActivitySellerMapAddress a = Robolectric.buildActivity(ActivitySellerMapAddress.class, it).setup().get();
		BaiduMap map = MapJobSteps.map(a);
		assertEquals(1, map.getOverlays().size());
		Marker m = (Marker) map.getOverlays().get(0);
		// The 1e-9 tolerance only absorbs double rounding, so the marker must sit on the intent's
		// values.
		assertEquals(22.541, m.getPosition().latitude, 1e-9);
		assertEquals(114.055, m.getPosition().longitude, 1e-9);
		assertEquals(R.drawable.icon_gcoding, m.getIcon().getResourceId());
		assertEquals(22.541, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(14f, map.getMapStatus().zoom, 0f);
		a.findViewById(R.id.return_bt).performClick();
		assertTrue(a.isFinishing());
	}
}
