/*
 * Drives the registration screens under Robolectric. A phone number is typed into RegisterActivity
 * and its code button is clicked, the send toast is awaited, and then the code that
 * AccountSteps.smsCode gives for that phone is typed and checked. The first test chains
 * LoginActivity, RegisterActivity and RegisterActivity2 through openForResult and returnResult, so
 * each screen's result is handed back to the login screen before the next one opens, and it ends
 * by reading the MySession singleton. The other tests cover a number that is already registered
 * and a code that is missing or wrong.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.AccountSteps.openForResult;
import static com.synevel.sevencar.AccountSteps.pass;
import static com.synevel.sevencar.AccountSteps.returnResult;
import static com.synevel.sevencar.AccountSteps.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() {
		// The session and SMSSDK's handlers outlive a single test, so before each test the user is
		// logged out and every SMSSDK event handler is unregistered.
		TestSupport.logout();
		SMSSDK.unregisterAllEventHandler();
	}

	/** types the phone and asks for the code */
	private RegisterActivity askCode(String phone) {
		// Returns right after the click, before the send has answered, so callers look for the
		// resulting toast themselves.
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		((EditText) reg.findViewById(R.id.login_phonenum_edit)).setText(phone);
		reg.findViewById(R.id.button2).performClick();
		return reg;
	}

	@Test
	public void aNewUserRegistersWithAnSmsCodeAndIsLoggedIn() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The register entry on the login screen is clicked first, and openForResult is then given
		// the login activity and the class it expects to have been started.
		login.findViewById(R.id.homepage_member_entrance_bt2).performClick();
		RegisterActivity reg = openForResult(login, RegisterActivity.class);
		String phone = TestSupport.newMobile();
		((EditText) reg.findViewById(R.id.login_phonenum_edit)).setText(phone);
		reg.findViewById(R.id.button2).performClick();
		TestSupport.waitFor(() -> "正在发送验证码注意查收".equals(ShadowToast.getTextOfLatestToast()));
		pass(1);
		((EditText) reg.findViewById(R.id.edit_input_check_code)).setText(smsCode(phone));
		reg.findViewById(R.id.register_check_ok_bt).performClick();
		TestSupport.waitFor(reg::isFinishing);
		// The finished register screen's result is handed back to the login activity before
		// RegisterActivity2 is opened from it.
		returnResult(reg, login);

		RegisterActivity2 reg2 = openForResult(login, RegisterActivity2.class);
		((EditText) reg2.findViewById(R.id.register2_username_edit)).setText("小周");
		((EditText) reg2.findViewById(R.id.register2_password_edit1)).setText("pass1234");
		((EditText) reg2.findViewById(R.id.register2_password_edit2)).setText("pass1234");
		// Picking the women radio button is what makes the session's gender come out as "0" at the
		// end.
		reg2.findViewById(R.id.women_radio).performClick();
		reg2.findViewById(R.id.register2_ok_bt).performClick();
		TestSupport.waitFor(reg2::isFinishing);
		returnResult(reg2, login);

		TestSupport.waitFor(login::isFinishing);
		// The login screen finishes with a true "login" extra for its own caller; the false
		// default makes a missing extra fail.
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login", false));
		MySession session = MySession.getInstance();
		assertTrue(session.getIsLogin());
		assertEquals(phone, session.mobile);
		assertEquals("小周", session.username);
		assertEquals("0", session.gender);
	}

	@Test
	public void aRegisteredNumberIsSentToLogIn() throws Exception {
		String phone = TestSupport.registerUser("老王");
		RegisterActivity reg = askCode(phone);
		TestSupport.waitFor(() -> "手机号已经注册，请登录".equals(ShadowToast.getTextOfLatestToast()));
		// No SMSSDK log line may contain the phone, which shows that a registered number is turned
		// away before any code is requested for it.
		assertTrue(ShadowLog.getLogsForTag("SMSSDK").stream().noneMatch(item -> item.msg.contains(phone)));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void theCodeIsCheckedBeforeGoingOn() {
		String phone = TestSupport.newMobile();
		RegisterActivity reg = askCode(phone);
		// Clicking check before any code has been sent gives its toast at once, so it is asserted
		// without waiting.
		reg.findViewById(R.id.register_check_ok_bt).performClick();
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> "正在发送验证码注意查收".equals(ShadowToast.getTextOfLatestToast()));
		pass(1);
		// Picks a code that is sure to differ from the real one: "1111" if the real code is
		// "0000", otherwise "0000".
		String wrong = smsCode(phone).equals("0000") ? "1111" : "0000";
		((EditText) reg.findViewById(R.id.edit_input_check_code)).setText(wrong);
		reg.findViewById(R.id.register_check_ok_bt).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the screen open so another code can be typed.
		assertFalse(reg.isFinishing());
	}
}
