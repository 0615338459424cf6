/*
 * Tests the pay-password screen ActivitySzmima, which guides the user with prompts in textView2
 * and reads six-digit entries from editText_open. The first test covers a user with no pay
 * password, who must pass the login password before setting one. The second sets a pay password on
 * the server first and checks that the old one is asked for before a new one entered twice is
 * accepted. Both tests confirm the outcome through check against the server.
 */
package com.synevel.sevencar;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySzmimaTest {

	/**
	 * Prompts change only after server replies, so the text is polled with waitFor instead of read
	 * once.
	 */
	private static void waitForPrompt(ActivitySzmima a, String prompt) {
		TestSupport.waitFor(() -> prompt.equals(((TextView) a.findViewById(R.id.textView2)).getText().toString()));
	}

	/**
	 * Setting six digits is enough for the screen to act; no button is clicked.
	 */
	private static void typeSix(ActivitySzmima a, String digits) {
		((EditText) a.findViewById(R.id.editText_open)).setText(digits);
	}

	/** checks the pay password with the stand-in (mode "b"), as the screen does */
	private static String check(String payPassword) throws Exception {
		return TestSupport.post("user/jiaoyanoldpwd", new JSONObject().put("devicesn", MySession.getInstance().usersn)
				.put("mobile", "b").put("password", payPassword)).getString("code");
	}

	@Test
	public void theFirstPayPasswordIsSetAfterTheLoginPasswordCheck() throws Exception {
		TestSupport.loginNewUser("小郑");
		ActivitySzmima a = Robolectric.setupActivity(ActivitySzmima.class);
		waitForPrompt(a, "请输入系统登录密码,以验证身份");
		((EditText) a.findViewById(R.id.editText1)).setText("abc123");
		a.findViewById(R.id.button1).performClick();
		waitForPrompt(a, "请输入新的支付密码");
		typeSix(a, "246810");
		assertEquals("请再一次输入新密码", ((TextView) a.findViewById(R.id.textView2)).getText().toString());
		typeSix(a, "246810");
		TestSupport.waitFor(a::isFinishing);
		assertEquals("设置支付密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("200000", check("246810"));
	}

	@Test
	public void changingItNeedsTheOldPayPasswordAndTwoEqualEntries() throws Exception {
		TestSupport.loginNewUser("小郑");
		TestSupport.post("user/resetPaypassword", new JSONObject().put("devicesn", MySession.getInstance().usersn).put("newPassword", "135790"));
		ActivitySzmima a = Robolectric.setupActivity(ActivitySzmima.class);
		waitForPrompt(a, "请输入旧的支付密码,以验证身份");
		typeSix(a, "000000");
		// A wrong old password gets 密码校验失败 and leaves the screen waiting for another try.
		TestSupport.waitFor(() -> "密码校验失败".equals(ShadowToast.getTextOfLatestToast()));
		typeSix(a, "135790");
		waitForPrompt(a, "请输入新的支付密码");
		typeSix(a, "111111");
		typeSix(a, "222222");
		// Two different entries are rejected and the screen asks again, so the next pair must
		// match from the start.
		assertEquals("密码不一致,请重新输入新密码", ((TextView) a.findViewById(R.id.textView2)).getText().toString());
		typeSix(a, "111111");
		typeSix(a, "111111");
		TestSupport.waitFor(a::isFinishing);
		assertEquals("200000", check("111111"));
		// After the change, the new password gets the code 200000 and the old one now gets 400007.
		assertEquals("400007", check("135790"));
	}
}
