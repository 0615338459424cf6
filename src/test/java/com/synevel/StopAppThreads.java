package com.synevel;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Ends, after each test, the background threads that the app's code started in it (MyHttpPost's
 * pollers loop for the life of the process), as the end of the app's process would: otherwise they
 * keep polling and keep every earlier test's screens alive. Registered as surefire's listener.
 */
public class StopAppThreads extends RunListener {

	@Override
	@SuppressWarnings("removal")
	public void testFinished(Description description) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread != Thread.currentThread() && startedByTheApp(thread)) {
				thread.stop();
			}
		}
	}

	private static boolean startedByTheApp(Thread thread) {
		StackTraceElement[] stack = thread.getStackTrace();
		for (int i = Math.max(0, stack.length - 2); i < stack.length; i++) {
			if (thread.getName().startsWith("Thread-") && stack[i].getClassName().startsWith("com.synevel.")) {
				return true;
			}
		}
		return false;
	}
}
