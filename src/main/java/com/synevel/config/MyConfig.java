package com.synevel.config;

public class MyConfig {
	public static String LOGTAG = "sevencar";
	/** This client's user type, sent as usertype. */
	public static String APPTYPE = "USER";
	/** The keys of the SMS verification service. */
	public static String APPKEY = "";
	public static String APPSECRET = "";

	public static String url_user_xieyi = "http://api.example/page/xieyi";
	public static String url_jf_rule = "http://api.example/page/rule";
	public static String url_about_us = "http://api.example/page/aboutus";
	public static String url_contact_us = "http://api.example/page/contactus";
}
