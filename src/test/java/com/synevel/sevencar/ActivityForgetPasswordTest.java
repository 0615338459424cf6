/*
 * These Robolectric tests cover the forgotten-password flow. The user reaches it from the login
 * link, gets an SMS code for a registered mobile number, has that code checked on
 * ActivityForgetPassword, and then types a new password twice on ActivityGetPassword. A second
 * check screen, ActivityLoginException, goes through the same SMS steps to show that a destroyed
 * forget screen does not react to another screen's check. TestSupport registers users and polls
 * conditions, and AccountSteps.smsCode supplies the code sent to a number.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.AccountSteps.open;
import static com.synevel.sevencar.AccountSteps.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

@RunWith(RobolectricTestRunner.class)
public class ActivityForgetPasswordTest {

	/**
	 * Each test starts logged out with no SMSSDK event handlers left over, so a handler registered
	 * by an earlier test's screen cannot receive this test's SMS events.
	 */
	@Before
	public void setUp() {
		TestSupport.logout();
		SMSSDK.unregisterAllEventHandler();
	}

	private static ActivityForgetPassword fromLogin() {
		// This reaches the screen the way a user does, through the login screen's forget-password
		// link, and open is handed that login screen and the expected class.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forget_pas_tv).performClick();
		return open(login, ActivityForgetPassword.class);
	}

	@Test
	public void aForgottenPasswordIsResetAfterAnSmsCheck() throws Exception {
		String mobile = TestSupport.registerUser("小孙");
		ActivityForgetPassword forget = fromLogin();
		((EditText) forget.findViewById(R.id.editText1)).setText(mobile);
		// The test waits on the toast instead of asserting right away, because the code request
		// does not finish inside the click.
		forget.findViewById(R.id.button3).performClick();
		TestSupport.waitFor(() -> "正在发送验证码注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) forget.findViewById(R.id.editText2)).setText(smsCode(mobile));
		forget.findViewById(R.id.button1).performClick();
		// Finishing is the sign that the code was accepted and that the screen has moved on to the
		// reset screen.
		TestSupport.waitFor(forget::isFinishing);

		ActivityGetPassword reset = open(forget, ActivityGetPassword.class);
		((EditText) reset.findViewById(R.id.editText1)).setText("new2024");
		((EditText) reset.findViewById(R.id.editText2)).setText("new2024");
		reset.findViewById(R.id.button1).performClick();
		TestSupport.waitFor(reset::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password is the proof that the change reached the account, not
		// only the toast.
		TestSupport.login(mobile, "new2024");
	}

	/**
	 * After the forget screen is destroyed, a code check passed on ActivityLoginException must not
	 * make that dead screen start the reset screen.
	 */
	@Test
	public void aClosedResetScreenIgnoresALaterDeviceCheck() throws Exception {
		String mobile = TestSupport.registerUser("小孙");
		ActivityController<ActivityForgetPassword> controller = Robolectric.buildActivity(ActivityForgetPassword.class).setup();
		ActivityForgetPassword forget = controller.get();
		((EditText) forget.findViewById(R.id.editText1)).setText(mobile);
		forget.findViewById(R.id.button3).performClick();
		TestSupport.waitFor(() -> "正在发送验证码注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) forget.findViewById(R.id.editText2)).setText(smsCode(mobile));
		forget.findViewById(R.id.button1).performClick();
		TestSupport.waitFor(forget::isFinishing);
		// getNextStartedActivity removes the intent it returns, so this call also clears the first
		// start before the check made later.
		assertEquals(ActivityGetPassword.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
		// The controller runs the full pause, stop and destroy path that a real close would
		// trigger.
		controller.pause().stop().destroy();

		ActivityLoginException check = Robolectric.setupActivity(ActivityLoginException.class);
		((EditText) check.findViewById(R.id.editText1)).setText(mobile);
		check.findViewById(R.id.button3).performClick();
		TestSupport.waitFor(() -> "正在发送验证码注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) check.findViewById(R.id.editText2)).setText(smsCode(mobile));
		check.findViewById(R.id.button1).performClick();
		TestSupport.waitFor(check::isFinishing);
		// The reset-screen start was already taken at the first check, so null here means the
		// later check started nothing from the destroyed screen.
		assertNull(shadowOf(forget).getNextStartedActivity());
	}

	@Test
	public void anEmptySecondPasswordIsCalledEmpty() {
		// The reset screen is built directly with the phonenum extra, so no SMS step is needed to
		// reach it.
		ActivityGetPassword reset = Robolectric.buildActivity(ActivityGetPassword.class,
				new Intent().putExtra("phonenum", TestSupport.newMobile())).setup().get();
		((EditText) reset.findViewById(R.id.editText1)).setText("new2024");
		reset.findViewById(R.id.button1).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// The empty second field is refused on the spot, so the toast is checked without waiting
		// and the screen stays open.
		assertFalse(reset.isFinishing());
	}

	@Test
	public void anUnregisteredNumberGetsNoCode() {
		ActivityForgetPassword forget = fromLogin();
		((EditText) forget.findViewById(R.id.editText1)).setText(TestSupport.newMobile());
		forget.findViewById(R.id.button3).performClick();
		TestSupport.waitFor(() -> "该手机还没注册，请先注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());
	}
}
