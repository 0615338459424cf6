package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;
import com.synevel.util.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Steps of the buy/sell board tests: posts made as set-up, the board as MainActivity shows it, its rows. */
final class MmhhBoardSteps {

	private MmhhBoardSteps() {
	}

	/** publishes a post of the logged-in user directly (set-up); cityId/regionId may be null; gives its id */
	static int post(String type, String content, Integer cityId, Integer regionId) throws Exception {
		JSONObject data = new JSONObject().put("usersn", MySession.getInstance().usersn).put("dataType", type)
				.put("content", content).put("imageSize", 0).putOpt("cityId", cityId).putOpt("regionId", regionId);
		JSONObject reply = TestSupport.post("message/publish", data);
		assertEquals(reply.toString(), "200000", reply.getString("code"));
		return reply.getInt("data");
	}

	/** adds a picture to a post directly (set-up) */
	static void picture(int messageId, int index) throws Exception {
		TestSupport.post("message/uploadImage", new JSONObject().put("messageId", messageId).put("imageIndex", index)
				.put("imageData", "/9j/4AAQ\nSkZJRg==\n").put("imageSuffix", ".jpg"));
	}

	/** the session city and its regions as the backend gives them */
	static int cityId() {
		return MySession.getInstance().getCityInfo(RuntimeEnvironment.getApplication()).id;
	}

	static JSONArray regions() throws Exception {
		return TestSupport.post("city/region", new JSONObject().put("cityId", cityId())).getJSONArray("data");
	}

	/** MainActivity with the board open from the find tab, as the user gets there */
	static ActivityController<MainActivity> openBoard() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.ll_find).performClick();
		c.get().findViewById(R.id.find_maimai_bt).performClick();
		return c;
	}

	static XListView board(Activity main) {
		return (XListView) main.findViewById(R.id.mmhh_lv);
	}

	/** the texts of all the board's rows, top down, as its adapter draws them */
	static List<String> contents(ListView lv) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			TextView tv = a.getView(i, null, lv).findViewById(R.id.mmhh_content_tv);
			if (tv != null) {
				out.add(tv.getText().toString());
			}
		}
		return out;
	}

	/** the row on screen that shows this text */
	static View row(ListView lv, String content) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = lv.getChildAt(i).findViewById(R.id.mmhh_content_tv);
			if (tv != null && tv.getText().toString().equals(content)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + content);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** taps entry `position` of a drop-down list */
	static void choose(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	/** a finger moved from fromY to toY on the view */
	static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** the screen that `from` started for a result with this request code, running */
	static <T extends Activity> T openForResult(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** hands the result of a finished screen back to the screen that started it */
	static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
