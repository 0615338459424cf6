// Stands in for the online payment service: it answers "unpaid" unless a test's own call sets it paid.
package pay;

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
		return sPaysForTest && orderNumber != null && orderNumber.length() > 0 && amount >= 0.01;
	}
}
