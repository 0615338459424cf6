// Stand-in for the SMS verification service's callback: SMSSDK reports each event to every registered handler.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
