// Stands in for the online payment service: it answers "unpaid" unless a test's own call sets it paid. A payment it
// takes is notified to the backend (http://api.example/pay/notify, {ordernum, amount}), as the real service tells the
// server; the notice is sent from its own thread, since the app asks on its main thread.
package pay;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PayService {

	private static boolean sPaysForTest = false;

	/**
	 * Only for tests: true makes the service accept payments, false (the default) refuses them.
	 */
	public static synchronized void setPaidForTest(boolean paid) {
		sPaysForTest = paid;
	}

	/**
	 * Pays amount for orderNumber; true when the service took the money.
	 */
	public static synchronized boolean pay(String orderNumber, double amount) {
		boolean paid = sPaysForTest && orderNumber != null && orderNumber.length() > 0 && amount >= 0.01;
		if (paid) {
			new Thread(() -> notifyBackend(orderNumber, amount)).start();
		}
		return paid;
	}

	private static void notifyBackend(String orderNumber, double amount) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/pay/notify").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			JSONObject data = new JSONObject().put("ordernum", orderNumber).put("amount", amount);
			try (OutputStream out = c.getOutputStream()) {
				out.write(new JSONObject().put("id", "pay").put("caller", "PayService").put("sign", "").put("data", data).toString()
						.getBytes(StandardCharsets.UTF_8));
			}
			c.getInputStream().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
