/*
 * These tests exercise ActivityPublishhuhuan, where a call post is built from description rows
 * (text, a picture or a voice recording). Each row is sent on its own and shows a pending state
 * until it is acknowledged, and the post is then published with a title. open builds the screen
 * for a new post when the id is 0, or loads an existing post for editing. sendText adds a text row
 * and waits for its acknowledgement, state reads a row's send-state text, and myPost reads back
 * what the backend kept. The tests cover publishing from the call-post page, sending and deleting
 * rows, editing, the publish checks, a refused publish with no usersn, and a recording that is too
 * short.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.allphoto.AllphotoMain;
import com.synevel.config.CityInfo;
import com.synevel.config.MySession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityPublishhuhuanTest {

	@Test
	public void aCallPostIsWrittenAndPublishedFromTheCallPostPage() throws Exception {
		TestSupport.loginNewUser("呼唤者");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View page = HuhuanPosts.openCallPostPage(main);
		page.findViewById(R.id.mmhh_publish_bt).performClick();
		// Robolectric does not launch the started activity, so the test captures the intent and
		// request code 88 and builds the screen from that intent, which carries the page's extras.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(88, started.requestCode);
		ActivityPublishhuhuan a = Robolectric.buildActivity(ActivityPublishhuhuan.class, started.intent).setup().get();
		assertEquals("我要呼唤", text(a, R.id.t_name));
		CityInfo place = MySession.getInstance().mUserCurCity;
		// The address field and the map's first overlay marker both come from the session's
		// current city, compared to within 1e-9 degrees.
		assertEquals(place.myadrress, text(a, R.id.editText_dizhi));
		Marker marker = (Marker) ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays().get(0);
		assertEquals(place.weidu, marker.getPosition().latitude, 1e-9);
		assertEquals(place.jindu, marker.getPosition().longitude, 1e-9);
		a.findViewById(R.id.imageView_shijianb).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult time = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DateTimeActivity.class.getName(), time.intent.getComponent().getClassName());
		assertEquals("设置时间", time.intent.getStringExtra("biaoqian"));
		// The datetime picker's result is fed back by hand, and the field keeps it only down to
		// the minute, dropping the seconds.
		shadowOf(a).receiveResult(time.intent, Activity.RESULT_OK, new Intent().putExtra("datetime", "2030-01-02 09:30:00"));
		assertEquals("2030-01-02 09:30", text(a, R.id.editText_shijian));
		((EditText) a.findViewById(R.id.editText_gsmc)).setText("洗车");
		sendText(a, "上门洗车");
		a.findViewById(R.id.button1).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Handing the main screen an OK result with no data makes the call-post page reload its
		// list.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		ListView list = (ListView) page.findViewById(R.id.mmhh_lv);
		// rows counts the wrapped adapter, which leaves out the header. One post therefore sits at
		// adapter position 1 behind the header at 0.
		TestSupport.waitFor(() -> rows(list) == 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("洗车", ((TextView) row.findViewById(R.id.mmhh_name_tv)).getText().toString());
		assertEquals("【发布中】", ((TextView) row.findViewById(R.id.type_tv)).getText().toString());
		// The row content joins the address and the first description line with a newline.
		assertEquals(place.myadrress + "\n上门洗车", ((TextView) row.findViewById(R.id.mmhh_content_tv)).getText().toString());
	}

	@Test
	public void pictureAndVoiceRowsAreSentAndTheLongPressedRowIsDeleted() throws Exception {
		TestSupport.loginNewUser("呼唤者");
		ActivityPublishhuhuan a = open(0);
		sendText(a, "一");
		ListView rows = (ListView) a.findViewById(R.id.listView1);

		((EditText) a.findViewById(R.id.editText_b)).setText("");
		a.findViewById(R.id.imageViewB).performClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_bt2).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(AllphotoMain.class.getName(), pick.getComponent().getClassName());
		File picture = new File(a.getCacheDir(), "car.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imgpath", picture.getPath()));
		// The picture becomes row 1 after the text row, and the wait lasts until it has left the
		// pending state.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2 && !"正在发送".equals(state(rows, 1)));

		// imageViewA switches to voice input, and the long press starts the recording.
		a.findViewById(R.id.imageViewA).performClick();
		View talk = a.findViewById(R.id.shengying_b);
		talk.performLongClick();
		// the recorder is Robolectric's stand-in, which writes nothing: the recording's file is put in its place
		Files.write(new File(Environment.getExternalStorageDirectory(), "audiorecordtest.mp3").toPath(), new byte[] {1, 2, 3, 4});
		// A 2100 ms wait takes the recording past the two-second minimum, since the test at 654
		// shows that a shorter recording is refused.
		Thread.sleep(2100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Idling the main looper runs the work the release posted, so the voice row can be sent.
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 3 && !"正在发送".equals(state(rows, 2)));

		// The looper is idled so the list lays out its children, because getChildAt returns only
		// laid-out views.
		shadowOf(Looper.getMainLooper()).idle();
		rows.getChildAt(2).findViewById(R.id.tv_chatcontent).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
		// The first item of the long-press menu deletes the row that was pressed, here the voice
		// row at position 2.
		menu.getListView().performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
		// The backend keeps the text row and the picture row in order, so deleting the voice row
		// removed it on the server as well.
		JSONArray details = myPost().getJSONArray("huhuandetails");
		assertEquals(2, details.length());
		assertEquals("一", details.getJSONObject(0).getString("miaoshu"));
		assertTrue(details.getJSONObject(1).getString("miaoshu").endsWith(".jpg"));
	}

	/**
	 * With rows 一, 二 and 三, deleting position 1 leaves 一 and 三. Then 四 is sent at position 2, and
	 * the wait in sendText there shows it was acknowledged next to the others.
	 */
	@Test
	public void aRowSentAfterADeletionIsConfirmedBesideTheOthers() throws Exception {
		TestSupport.loginNewUser("呼唤者");
		ActivityPublishhuhuan a = open(0);
		sendText(a, "一");
		sendText(a, "二");
		sendText(a, "三");
		ListView rows = (ListView) a.findViewById(R.id.listView1);
		shadowOf(Looper.getMainLooper()).idle();
		rows.getChildAt(1).findViewById(R.id.tv_chatcontent).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
		sendText(a, "四");
		assertEquals("三", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals("四", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.tv_chatcontent)).getText().toString());
	}

	@Test
	public void aPostOpenedForEditingIsLoadedAndSavedUnderItsId() throws Exception {
		TestSupport.loginNewUser("呼唤者");
		int id = HuhuanPosts.publish(MySession.getInstance().usersn, "补胎", "左前轮", "要快");
		// An existing id makes the screen load that post, so the title and button switch to edit
		// wording and the saved post keeps its id.
		ActivityPublishhuhuan a = open(id);
		ListView rows = (ListView) a.findViewById(R.id.listView1);
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("修改呼唤", text(a, R.id.t_name));
		assertEquals("确定", text(a, R.id.button1));
		assertEquals("补胎", text(a, R.id.editText_gsmc));
		assertEquals("要快", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_chatcontent)).getText().toString());
		((EditText) a.findViewById(R.id.editText_gsmc)).setText("补胎换胎");
		a.findViewById(R.id.button1).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The backend's latest post has the same id, so the save updated the post instead of
		// creating a new one.
		assertEquals(id, myPost().getInt("id"));
		assertEquals("补胎换胎", myPost().getString("zhuti"));
	}

	@Test
	public void publishingNeedsARowAndATitle() throws Exception {
		TestSupport.loginNewUser("呼唤者");
		ActivityPublishhuhuan a = open(0);
		// Publishing checks for a row before it checks the title, which is why the row toast comes
		// first and the title toast comes after a row is added.
		a.findViewById(R.id.button1).performClick();
		assertEquals("描述不能为空", ShadowToast.getTextOfLatestToast());
		sendText(a, "上门洗车");
		a.findViewById(R.id.button1).performClick();
		assertEquals("需求标题不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aRefusedPublishIsToldAndTheScreenStays() throws Exception {
		// as on a phone where no one has logged in (a log-out keeps the last user's usersn)
		TestSupport.logout();
		MySession.getInstance().usersn = null;
		ActivityPublishhuhuan a = open(0);
		a.findViewById(R.id.btn_miaoshu).performClick();
		((EditText) a.findViewById(R.id.editText_b)).setText("上门洗车");
		a.findViewById(R.id.imageViewB).performClick();
		((EditText) a.findViewById(R.id.editText_gsmc)).setText("洗车");
		a.findViewById(R.id.button1).performClick();
		assertTrue(ShadowToast.showedToast("未登陆，请先登录"));
		// No progress dialog is shown, so the publish stopped before any request started.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ListView rows = (ListView) a.findViewById(R.id.listView1);
		// The only row stays in the pending state, because nothing is acknowledged when there is
		// no logged-in user.
		assertEquals("正在发送", state(rows, 0));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aRecordingUnderTwoSecondsIsNotSent() throws Exception {
		TestSupport.loginNewUser("呼唤者");
		ActivityPublishhuhuan a = open(0);
		a.findViewById(R.id.btn_miaoshu).performClick();
		a.findViewById(R.id.imageViewA).performClick();
		View talk = a.findViewById(R.id.shengying_b);
		talk.performLongClick();
		// Releasing right after the long press gives a recording far under two seconds, so no row
		// is added.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("录音太短", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) a.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	/**
	 * Type 1 and the session's usersn are always passed, and huhuanid 0 means a new post.
	 */
	private static ActivityPublishhuhuan open(int huhuanid) {
		Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityPublishhuhuan.class)
				.putExtra("type", 1).putExtra("huhuanid", huhuanid).putExtra("usersn", MySession.getInstance().usersn);
		return Robolectric.buildActivity(ActivityPublishhuhuan.class, it).setup().get();
	}

	/** a text row typed on the description tab and sent, until it is acknowledged */
	private static void sendText(ActivityPublishhuhuan a, String text) {
		a.findViewById(R.id.btn_miaoshu).performClick();
		((EditText) a.findViewById(R.id.editText_b)).setText(text);
		a.findViewById(R.id.imageViewB).performClick();
		ListView rows = (ListView) a.findViewById(R.id.listView1);
		// The count is read after the click, so n - 1 is the row this call just added. The click
		// must therefore add the row before returning.
		int n = rows.getAdapter().getCount();
		TestSupport.waitFor(() -> !"正在发送".equals(state(rows, n - 1)));
	}

	/** my latest call post, as the backend stand-in keeps it */
	static JSONObject myPost() throws Exception {
		// The latest post is at index 0, and the call throws a JSONException if the user has no
		// posts.
		return TestSupport.post("huhuanmessage/myList", new JSONObject().put("usersn", MySession.getInstance().usersn))
				.getJSONObject("data").getJSONArray("messages").getJSONObject(0);
	}

	static String state(ListView rows, int i) {
		// getView with no view to reuse builds a fresh row from the adapter's data, so the result
		// does not depend on which rows are on screen.
		return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_sendtime)).getText().toString();
	}

	static int rows(ListView list) {
		// The list has a header, so its adapter is a HeaderViewListAdapter, and the wrapped
		// adapter's count leaves that header out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
