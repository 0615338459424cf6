/*
 * Covers four login paths: logging in from the myself tab, a rejected password, the SMS identity
 * check a login from a new device must pass, and being logged out when the same number logs in on
 * another device. Each test starts logged out with no SMS event handlers left over from earlier
 * tests. Screens opened for a result are built with openForResult and answered back with
 * returnResult. The last test first waits out the session polling of main screens from earlier
 * tests.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.AccountSteps.openForResult;
import static com.synevel.sevencar.AccountSteps.returnResult;
import static com.synevel.sevencar.AccountSteps.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestSupport.logout();
		// Handlers that earlier screens registered would otherwise still get SMS events and could
		// react to this test's code.
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Only fills both fields and taps login; the reply arrives later, so callers wait on the
	 * outcome themselves.
	 */
	private static void typeAndLogIn(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.login_phonenum_edit)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
	}

	@Test
	public void loggingInFromTheMyselfTabShowsTheUser() throws Exception {
		// The new user is registered with the password abc123, which the login below types.
		String mobile = TestSupport.registerUser("小李");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.ll_myself).performClick();
		main.findViewById(R.id.myself_login_bt).performClick();
		LoginActivity login = openForResult(main, LoginActivity.class);
		typeAndLogIn(login, mobile, "abc123");
		// The login reply is asynchronous, and the screen finishing is the sign that it succeeded.
		TestSupport.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Hands the login's result back to main, which then switches the myself tab to its
		// logged-in view.
		returnResult(login, main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.myself_logined_ll).getVisibility());
		assertEquals("小李", ((TextView) main.findViewById(R.id.myself_mobile_tv)).getText().toString());
		assertEquals(mobile, MySession.getInstance().mobile);
		controller.destroy();
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		String mobile = TestSupport.registerUser("小李");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		typeAndLogIn(login, mobile, "wrong99");
		// The toast text comes from the server's reply, so the test waits for exactly that
		// message.
		TestSupport.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A failed login leaves the shared session logged out and the screen open for another try.
		assertFalse(MySession.getInstance().getIsLogin());
	}

	@Test
	public void aNewDeviceLogsInAfterItsSmsCheck() throws Exception {
		String mobile = TestSupport.newMobile();
		// Registering from another devicesn means this device is new to the account, so login
		// opens the check screen instead of finishing.
		TestSupport.post("user/register", new JSONObject().put("devicesn", "another-phone").put("mobile", mobile)
				.put("password", "abc123").put("username", "小赵").put("gender", "1"));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		typeAndLogIn(login, mobile, "abc123");
		// Login starts the check screen asynchronously, after the server answers.
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		ActivityLoginException check = openForResult(login, ActivityLoginException.class);
		((EditText) check.findViewById(R.id.editText1)).setText(mobile);
		check.findViewById(R.id.button3).performClick();
		// The code is sent asynchronously, and smsCode then reads the code issued for this number.
		TestSupport.waitFor(() -> "正在发送验证码注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) check.findViewById(R.id.editText2)).setText(smsCode(mobile));
		check.findViewById(R.id.button1).performClick();
		TestSupport.waitFor(check::isFinishing);
		assertEquals("身份校验成功", ShadowToast.getTextOfLatestToast());

		// Once the check has passed, a second tap on login goes through and the screen finishes.
		login.findViewById(R.id.login_bt).performClick();
		TestSupport.waitFor(login::isFinishing);
		assertTrue(MySession.getInstance().getIsLogin());
	}

	@Test
	public void aLoginElsewhereLogsTheMainScreenOut() throws Exception {
		// main screens of earlier tests poll for the shared session until their next look (every 5 s) finds them stopped
		MySession.getInstance().setCanrun_thread(false);
		// 5100 ms is one 5000 ms polling period plus a 100 ms margin.
		Thread.sleep(5100);
		String mobile = TestSupport.loginNewUser("小钱");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.myself_logined_ll).getVisibility());
		// Verifies the other device for this number first, so that its login below is accepted
		// with code 200000.
		TestSupport.post("user/YanzhengOK", new JSONObject().put("devicesn", "another-phone").put("mobile", mobile));
		JSONObject elsewhere = TestSupport.post("user/login", new JSONObject().put("devicesn", "another-phone").put("mobile", mobile)
				.put("password", "abc123").put("yanzheng", "1"));
		assertEquals("200000", elsewhere.getString("code"));
		// Main notices the other login only at its next session poll, so the test waits for the
		// logged-out view.
		TestSupport.waitFor(() -> main.findViewById(R.id.myself_notlogined_ll).getVisibility() == View.VISIBLE);
		assertFalse(MySession.getInstance().getIsLogin());
		controller.destroy();
	}
}
