package com.synevel.alipay;

import java.util.Base64;

public class Base64new {

	/** standard Base64 text, no line breaks */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
