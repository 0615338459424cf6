// Stand-in for the SMS verification service: makes a code per phone, "sends" it to the log (tag SMSSDK) and checks it.
package cn.smssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import android.content.Context;
import android.util.Log;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/**
	 * Unlike the real service, no SMS goes out: the four-digit code is only logged, and the
	 * handlers are called at once on the caller's thread.
	 */
	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (SMSSDK.class) {
			codes.put(country + "-" + phone, code);
		}
		Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
		report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (SMSSDK.class) {
			sent = codes.get(country + "-" + phone);
		}
		if (phone != null && sent != null && sent.equals(code)) {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Exception(sent == null ? "no verification code was sent to " + phone : "wrong verification code"));
		}
	}

	private static void report(int event, int result, Object data) {
		List<EventHandler> to;
		synchronized (SMSSDK.class) {
			to = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : to) {
			h.afterEvent(event, result, data);
		}
	}
}
