/*
 * Robolectric tests of the ActivityYjfk screen. Text typed into editText1 and sent with button1
 * must produce the toast "感谢您的宝贵意见" and close the screen. An empty field must produce a refusal
 * toast and leave the screen open.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityYjfkTest {

	@Test
	public void feedbackIsSentAndTheScreenCloses() {
		ActivityYjfk a = Robolectric.setupActivity(ActivityYjfk.class);
		((EditText) a.findViewById(R.id.editText1)).setText("洗车很快");
		a.findViewById(R.id.button1).performClick();
		// Finishing may come after the click returns, so the test polls isFinishing before it
		// reads the toast.
		TestSupport.waitFor(a::isFinishing);
		assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedbackIsRefusedBeforeSending() {
		ActivityYjfk a = Robolectric.setupActivity(ActivityYjfk.class);
		a.findViewById(R.id.button1).performClick();
		// The toast is checked right after the click, with no polling, and the screen must still
		// be open.
		assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
