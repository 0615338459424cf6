package com.synevel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.raldevia.sevencar.R;
import com.synevel.config.MySession;
import com.synevel.sevencar.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: waiting for replies of the backend stand-in, and a logged-in user. */
public final class TestSupport {

	private static final Random RANDOM = new Random();

	private TestSupport() {
	}

	/** runs the main looper until the condition holds, while replies of the backend stand-in arrive */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** a mobile number that no test has used yet */
	public static String newMobile() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** posts the app's envelope to a backend path directly (set-up of a test, not the app's way) and gives the reply */
	public static JSONObject post(String path, JSONObject data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
		JSONObject envelope = new JSONObject().put("id", "1").put("caller", "UserAndroid").put("sign", "").put("data", data);
		try (OutputStream out = c.getOutputStream()) {
			out.write(envelope.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		return new JSONObject(bytes.toString(StandardCharsets.UTF_8));
	}

	/** registers a new user with the backend stand-in and gives its mobile number; the password is "abc123" */
	public static String registerUser(String username) throws Exception {
		String mobile = newMobile();
		JSONObject reply = post("user/register", new JSONObject().put("devicesn", "").put("mobile", mobile)
				.put("password", "abc123").put("username", username).put("gender", "1"));
		assertTrue(reply.toString(), reply.getString("code").equals("200000"));
		return mobile;
	}

	/** logs in through LoginActivity, as the user does, and waits until the session holds the user */
	public static void login(String mobile, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_phonenum_edit)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		waitFor(login::isFinishing);
		assertTrue(MySession.getInstance().getIsLogin());
	}

	/** a new registered user, logged in; gives its mobile number */
	public static String loginNewUser(String username) throws Exception {
		String mobile = registerUser(username);
		login(mobile, "abc123");
		return mobile;
	}

	/** logs out and forgets the saved car, as MyinfoMoreActivity's log-out does */
	public static void logout() {
		MySession.getInstance().exitLogin(RuntimeEnvironment.getApplication());
	}
}
