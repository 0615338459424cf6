/*
 * Opens the date and time picker with a label and flag. It selects a day three days ahead on the
 * calendar, drags the hour and minute wheels with synthetic touch events, and confirms. The result
 * must be RESULT_OK with a "datetime" extra in the form yyyy-MM-dd HH:mm:ss, built from both
 * choices.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.squareup.timessquare.CalendarPickerView;
import com.synevel.timewheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Picking a date on the calendar and a time on the hour and minute wheels. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeActivityTest {

	/** drags the wheel by rows item heights (negative: up, bringing later items to the middle), holds still and lets go */
	static void drag(WheelView wheel, int rows) {
		// One wheel row is 36 dp, converted to pixels with the screen density.
		float h = 36 * wheel.getResources().getDisplayMetrics().density;
		float y0 = 90;
		// Ends one pixel beyond whole rows, in the drag's direction. At density 1, rows = -3 gives
		// 90 - 108 - 1 = -19.
		float y1 = y0 + rows * h + Math.signum(rows);
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 20, y1, 0));
		// A second move to the same point 900 ms later holds the finger still, so the release at
		// ACTION_UP comes with no speed.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 20, y1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 20, y1, 0));
	}

	@Test
	public void theChosenDayAndTheWheelTimesGoBack() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DateTimeActivity.class)
				.putExtra("biaoqian", "预约时间").putExtra("flag", "1");
		DateTimeActivity a = Robolectric.buildActivity(DateTimeActivity.class, it).setup().get();
		// The "biaoqian" extra becomes the screen's title text.
		assertEquals("预约时间", ((TextView) a.findViewById(R.id.datetime_tv_name)).getText().toString());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		((CalendarPickerView) a.findViewById(R.id.calendar_view)).selectDate(day.getTime());
		// Three rows up on the hour wheel.
		drag((WheelView) a.findViewById(R.id.hour), -3);
		// Two rows down on the minute wheel.
		drag((WheelView) a.findViewById(R.id.minute), 2);

		a.findViewById(R.id.order_ok_bt).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// If both wheels start at 0, three rows up gives hour 3. Two rows down gives minute 58,
		// because the minute wheel wraps from 00 back past 59. The date part is today plus three
		// days.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 03:58:00",
				shadowOf(a).getResultIntent().getStringExtra("datetime"));
	}
}
