/*
 * Shared settings: a log flag, the API base address, one endpoint built from it once at class
 * load, and activity request codes.
 */
package com.garvadex.flyingorder;

public class MyConstants {
	public static boolean printLog = true;
	public static String BASE_URL = "http://203.0.113.10/api/";

	public static String THAWCREDITMONEY = BASE_URL
			+ "user/v1/thawCreditMoney.json?";
	
	public final static int INTENT_FOR_RESULT_MAIN_TO_CAMERA = 1002;

	public final static int INTENT_FOR_RESULT_TO_ALBUM = 1013;

	public final static int INTENT_FOR_RESULT_TO_CROP = 1014;
}
