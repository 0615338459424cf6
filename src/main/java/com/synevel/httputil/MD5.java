package com.synevel.httputil;

import java.security.MessageDigest;

public class MD5 {

	/** Returns the lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
