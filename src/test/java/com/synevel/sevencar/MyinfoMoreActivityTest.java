/*
 * Tests the profile screen MyinfoMoreActivity: the user's details, leaving it back to the 我的 tab,
 * renaming, and changing the avatar from the camera or the album. Flows that cross several screens
 * follow one pattern with AccountSteps: a tap starts a screen for a result, openForResult runs
 * that screen, the test works it and returnResult hands its result to the screen that started it,
 * which may start the next one. Pictures are real JPEG files written with javax ImageIO into the
 * app's files dir, and the album reads its photo from the ActivityPublishTest.Album provider
 * registered under the MediaStore authority. The uploaded avatar is compared with the clipped file
 * by downloading it from the session's head-image URL.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.AccountSteps.openForResult;
import static com.synevel.sevencar.AccountSteps.returnResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.allphoto.AllphotoMain;
import com.synevel.clipimg.ClipPictureActivity;
import com.synevel.config.MySession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyinfoMoreActivityTest {

	/** a JPEG picture of w x h in the app's files dir */
	private static File picture(String name, int w, int h) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// A new BufferedImage is all black; only the size and the file matter to these tests.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** taps a button of the avatar popup that the avatar row opens */
	private static void avatarPopup(MyinfoMoreActivity info, int button) {
		info.findViewById(R.id.rl1).performClick();
		// The popup is not part of the activity's views; it is found as the application's latest
		// popup window and its button is looked up in its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void theProfileShowsTheUserAndLoggingOutEmptiesTheMyselfTab() throws Exception {
		String mobile = TestSupport.loginNewUser("小冯");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.ll_myself).performClick();
		main.findViewById(R.id.myself_rl_btn).performClick();
		MyinfoMoreActivity info = openForResult(main, MyinfoMoreActivity.class);
		assertEquals(mobile, ((TextView) info.findViewById(R.id.myinfo_phone_num)).getText().toString());
		assertEquals("小冯", ((TextView) info.findViewById(R.id.myinfo_username_tv)).getText().toString());
		// After this tap and the hand-back, MainActivity shows its logged-out block with an empty
		// mobile field, which is what the asserts below check.
		info.findViewById(R.id.rename_bt).performClick();
		returnResult(info, main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.myself_notlogined_ll).getVisibility());
		assertEquals("", ((TextView) main.findViewById(R.id.myself_mobile_tv)).getText().toString());
		// The controller is destroyed at the end so the main activity does not outlive the test.
		controller.destroy();
	}

	@Test
	public void aRenameReachesTheProfileAndTheServer() throws Exception {
		String mobile = TestSupport.loginNewUser("小冯");
		MyinfoMoreActivity info = Robolectric.setupActivity(MyinfoMoreActivity.class);
		info.findViewById(R.id.rl2).performClick();
		ActivityRename rename = openForResult(info, ActivityRename.class);
		EditText name = (EditText) rename.findViewById(R.id.rename_edt);
		assertEquals("小冯", name.getText().toString());
		name.setText("冯先生");
		rename.findViewById(R.id.button1).performClick();
		// The rename screen finishes only after the server answers, so that is awaited before its
		// result is handed back.
		TestSupport.waitFor(rename::isFinishing);
		returnResult(rename, info);
		assertEquals("冯先生", ((TextView) info.findViewById(R.id.myinfo_username_tv)).getText().toString());
		// A fresh login with the password the test user was created with returns the name stored
		// on the server, which shows the rename got past the local screen.
		JSONObject login = TestSupport.post("user/login", new JSONObject().put("mobile", mobile).put("password", "abc123"));
		assertEquals("冯先生", login.getJSONObject("data").getString("username"));
	}

	@Test
	public void aPhotoFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		TestSupport.loginNewUser("小冯");
		// The file is written before the camera screen opens; the 400 x 300 size is the input of
		// the crop that follows.
		picture("camera.jpg", 400, 300);
		MyinfoMoreActivity info = Robolectric.setupActivity(MyinfoMoreActivity.class);
		avatarPopup(info, R.id.pop_bt1);
		ActivityTakePic camera = openForResult(info, ActivityTakePic.class);
		camera.findViewById(R.id.takepic).performClick();
		returnResult(camera, info);
		// Handing the camera's result back makes the profile start the crop screen next.
		ClipPictureActivity clip = openForResult(info, ClipPictureActivity.class);
		clip.findViewById(R.id.sure).performClick();
		returnResult(clip, info);
		TestSupport.waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));

		// The crop screen's result carries the path of the clipped file under "imgpath".
		String clipped = shadowOf(clip).getResultIntent().getStringExtra("imgpath");
		// The picture at the session's head-image URL must equal the clipped file byte for byte,
		// so the clipped file itself was uploaded.
		try (InputStream in = new URL(MySession.getInstance().mHeadImgUrl).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(clipped).toPath()), in.readAllBytes());
		}
		Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		// The shown avatar bitmap was decoded from the clipped file, per the shadow's record of
		// its source path.
		assertEquals(clipped, shadowOf(shown).getCreatedFromPath());
	}

	@Test
	public void aPictureFromTheAlbumGoesToTheCrop() throws Exception {
		TestSupport.loginNewUser("小冯");
		File photo = picture("album.jpg", 300, 500);
		// The provider registered under MediaStore.AUTHORITY answers the album's queries with the
		// single path set on the next line.
		Robolectric.setupContentProvider(ActivityPublishTest.Album.class, MediaStore.AUTHORITY);
		ActivityPublishTest.Album.path = photo.getAbsolutePath();
		MyinfoMoreActivity info = Robolectric.setupActivity(MyinfoMoreActivity.class);
		avatarPopup(info, R.id.pop_bt2);
		AllphotoMain album = openForResult(info, AllphotoMain.class);
		GridView grid = (GridView) album.findViewById(R.id.photo_gridview);
		// A null view is enough for performItemClick; position 0 is the only photo the provider
		// offers.
		grid.performItemClick(null, 0, 0);
		returnResult(album, info);
		// The album's choice is not shown at once but forwarded to the crop screen, whose intent
		// carries the picked path under "imgpath".
		assertEquals(photo.getAbsolutePath(), shadowOf(info).getNextStartedActivityForResult().intent.getStringExtra("imgpath"));
	}
}
