package com.synevel.util;

public class MyUtil {

	/** Returns whether num is a mainland mobile number: 11 digits, 1 then 3..9. */
	public static boolean isMobileNum(String num) {
		return num != null && num.matches("1[3-9]\\d{9}");
	}
}
