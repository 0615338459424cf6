/*
 * These tests cover publishing on the buy/sell board. Album is registered under the MediaStore
 * authority so that the photo picker's image query returns one JPEG that jpeg has written. A
 * camera picture file is also made ready before ActivityTakePic is opened. The first test fills a
 * sell post with an album picture and a camera picture, publishes it, and checks the board row.
 * The second test covers the refusal of an empty text and the confirmation asked before leaving.
 * The board controller lives in a field, and tearDown destroys it and logs out.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.MmhhBoardSteps.board;
import static com.synevel.sevencar.MmhhBoardSteps.choose;
import static com.synevel.sevencar.MmhhBoardSteps.contents;
import static com.synevel.sevencar.MmhhBoardSteps.openForResult;
import static com.synevel.sevencar.MmhhBoardSteps.returnResult;
import static com.synevel.sevencar.MmhhBoardSteps.row;
import static com.synevel.sevencar.MmhhBoardSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.allphoto.AllphotoMain;
import com.synevel.config.MySession;
import com.synevel.util.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Publishing on the buy/sell board (ActivityPublish, request 8 of the board). */
@RunWith(RobolectricTestRunner.class)
public class ActivityPublishTest {

	/**
	 * The board is kept in a field so that tearDown can destroy it even when the test fails
	 * partway through.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		if (main != null) {
			main.destroy();
		}
		TestSupport.logout();
	}

	/** the device's pictures as MediaStore gives them: one file */
	public static class Album extends ContentProvider {
		/**
		 * path is static because Robolectric builds the provider instance. The test sets the file
		 * here before any query reads it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * This writes a real 64×48 JPEG, so the screens that decode the picture get valid image data,
	 * and it returns the same file so the call can be chained.
	 */
	private static File jpeg(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** taps picture slot `slot` and picks the source (0 album, 1 camera) in the dialog */
	private static void pickSource(Activity publish, int slot, int source) {
		publish.findViewById(slot).performClick();
		// The dialog opened by the tap is the latest one, and clickOnItem picks the source by its
		// position in that dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
	}

	@Test
	public void aPostWithAnAlbumAndACameraPictureShowsOnTheBoard() throws Exception {
		TestSupport.loginNewUser("壬");
		main = MmhhBoardSteps.openBoard();
		main.get().findViewById(R.id.mmhh_add_bt).performClick();
		ActivityPublish publish = openForResult(main.get(), ActivityPublish.class, 8);
		assertEquals(MySession.getInstance().usersn, publish.getIntent().getStringExtra("usersn"));
		ListView quyu = (ListView) publish.findViewById(R.id.listView1);
		// Regions load after the screen opens, and a count above 2 guarantees that position 2
		// exists for the choose call below.
		TestSupport.waitFor(() -> quyu.getAdapter().getCount() > 2);
		choose(quyu, 2);
		// button3 switches the post to selling, and the title text confirms the switch.
		publish.findViewById(R.id.button3).performClick();
		assertEquals("发布卖信息", text(publish.getWindow().getDecorView(), R.id.name));
		((EditText) publish.findViewById(R.id.editText1)).setText("九成新儿童座椅");

		Album.path = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg")).getAbsolutePath();
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// Creating Album under MediaStore.AUTHORITY routes the picker's MediaStore queries to
		// Album instead of an empty store.
		Robolectric.buildContentProvider(Album.class).create(info);
		pickSource(publish, R.id.imageView2, 0);
		AllphotoMain album = openForResult(publish, AllphotoMain.class, 1);
		GridView grid = (GridView) album.findViewById(R.id.photo_gridview);
		// The grid holds only the one album file, so position 0 is that picture.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		returnResult(album, publish);

		// The camera picture is written into the publish screen's files directory before the
		// camera screen is opened.
		jpeg(new File(publish.getFilesDir(), "camera.jpg"));
		pickSource(publish, R.id.imageView3, 1);
		// The camera screen is started with request code 3 and the album screen with 1, which is
		// how the publish screen tells the two results apart.
		ActivityTakePic camera = openForResult(publish, ActivityTakePic.class, 3);
		camera.findViewById(R.id.takepic).performClick();
		returnResult(camera, publish);

		publish.findViewById(R.id.button1).performClick();
		TestSupport.waitFor(publish::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

		// Returning the publish result to the board makes the board reload, and the new post is
		// then polled for.
		returnResult(publish, main.get());
		XListView lv = board(main.get());
		TestSupport.waitFor(() -> contents(lv).contains("九成新儿童座椅"));
		View row = row(lv, "九成新儿童座椅");
		assertEquals("【卖】", text(row, R.id.type_tv));
		// Each filled picture slot carries the uploaded file's server address in its tag, which
		// shows both pictures were uploaded.
		assertTrue(((String) row.findViewById(R.id.imageView1).getTag()).startsWith("http://api.example/files/"));
		assertTrue(((String) row.findViewById(R.id.imageView2).getTag()).startsWith("http://api.example/files/"));
		// With no third picture, that slot is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.imageView3).getVisibility());
	}

	@Test
	public void anEmptyTextIsRefusedAndLeavingAsksFirst() throws Exception {
		TestSupport.loginNewUser("癸");
		// The screen is built directly with type and usersn extras, skipping the board.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityPublish.class)
				.putExtra("type", 1).putExtra("usersn", MySession.getInstance().usersn);
		ActivityPublish publish = Robolectric.buildActivity(ActivityPublish.class, it).setup().get();
		ListView quyu = (ListView) publish.findViewById(R.id.listView1);
		TestSupport.waitFor(() -> quyu.getAdapter().getCount() > 2);
		choose(quyu, 0);

		publish.findViewById(R.id.button1).performClick();
		// The refusal of the empty text comes as a toast that the test waits for, and the screen
		// stays open.
		TestSupport.waitFor(() -> "发布信息参数有误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(publish.isFinishing());

		publish.findViewById(R.id.return_pub).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否真的放弃？", shadowOf(ask).getMessage().toString());
		// Confirming the dialog's positive button closes the screen with RESULT_CANCELED, so the
		// board gets no new post.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(publish::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(publish).getResultCode());
	}
}
