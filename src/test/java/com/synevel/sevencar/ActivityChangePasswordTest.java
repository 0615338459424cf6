/*
 * Robolectric tests of changing the password from the profile page. The change helper opens
 * ActivityChangePassword from MyinfoMoreActivity, types the old password and the new one twice
 * alike, and sends. Each test logs a fresh user in through TestSupport first, since the helper
 * needs a logged-in session. The tests then check the toast, whether the screen finished, and
 * which password the backend's login accepts.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.AccountSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityChangePasswordTest {

	/** the password screen as the profile page opens it, with the passwords typed and sent */
	private static ActivityChangePassword change(String old, String now) {
		MyinfoMoreActivity info = Robolectric.setupActivity(MyinfoMoreActivity.class);
		// The rl3 row is what starts the password screen; open fails the test if nothing was
		// started.
		info.findViewById(R.id.rl3).performClick();
		ActivityChangePassword change = open(info, ActivityChangePassword.class);
		((EditText) change.findViewById(R.id.oldpassword_edit)).setText(old);
		((EditText) change.findViewById(R.id.newpassword_edit1)).setText(now);
		((EditText) change.findViewById(R.id.newpassword_edit2)).setText(now);
		// The request answers asynchronously, so callers wait on the toast or on the screen
		// finishing.
		change.findViewById(R.id.button1).performClick();
		return change;
	}

	@Test
	public void theNewPasswordIsTheOneThatLogsIn() throws Exception {
		String mobile = TestSupport.loginNewUser("小吴");
		ActivityChangePassword change = change("abc123", "xyz789");
		// The toast is read only after the screen finishes, because the answer arrives after the
		// click.
		TestSupport.waitFor(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject old = TestSupport.post("user/login", new JSONObject().put("mobile", mobile).put("password", "abc123"));
		// The old password no longer logs in; the backend refuses it with code 400003.
		assertEquals("400003", old.getString("code"));
		TestSupport.login(mobile, "xyz789");
	}

	@Test
	public void aWrongOldPasswordShowsTheServersMessage() throws Exception {
		TestSupport.loginNewUser("小吴");
		ActivityChangePassword change = change("nottheold", "xyz789");
		TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused change leaves the screen open, so the user can retype.
		assertFalse(change.isFinishing());
	}
}
