package com.synevel.alipay;

import java.util.Base64;

public class Base64new {

	/** Returns the data as standard Base64 text, with no line breaks. */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
