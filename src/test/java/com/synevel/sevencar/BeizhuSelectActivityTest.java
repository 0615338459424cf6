/*
 * Checks that pressing beizhu_ok_bt in BeizhuSelectActivity returns the text from car_num_edt as
 * beizhustring with RESULT_OK.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.raldevia.sevencar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeizhuSelectActivityTest {

	@Test
	public void remarkGoesBackToTheCaller() {
		BeizhuSelectActivity a = Robolectric.setupActivity(BeizhuSelectActivity.class);
		((EditText) a.findViewById(R.id.car_num_edt)).setText("左后门有划痕");
		a.findViewById(R.id.beizhu_ok_bt).performClick();
		// The result is read from the shadow because no caller is there to receive it.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("左后门有划痕", shadowOf(a).getResultIntent().getStringExtra("beizhustring"));
	}
}
