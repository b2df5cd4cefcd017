/*
 * Holds the server endpoints the app posts to. Each one is built when the class loads by appending
 * a path to ROOT_HTTP_URL, so changing the host or context path there moves every endpoint at
 * once. ROOT_IMAGE_URL is a separate base for uploaded images.
 */
package com.garvadex.flyingorder.constant;

public class UrlConstant {
	private static final boolean IS_DEBUG = false;

	public static final String ROOT_HTTP_URL = "http://203.0.113.10:8080/flyingOrder";
	public static final String ROOT_IMAGE_URL = "http://203.0.113.10/upload/";

	/**
	 * 司机信息相关接口
	 * 
	 */
	// 司机注册
	public static final String register = ROOT_HTTP_URL
			+ "/driverinfo/app/register";
	public static final String login = ROOT_HTTP_URL
			+ "/driverinfo/app/login";
	public static final String modPassword = ROOT_HTTP_URL
			+ "/driverinfo/app/modpw";
	public static final String modAddress = ROOT_HTTP_URL
			+ "/driverinfo/app/modcoordinate";

	public static final String modClientId = ROOT_HTTP_URL
			+ "/driverinfo/app/modcoordinate";
	public static final String getIncome = ROOT_HTTP_URL
			+ "/driverinfo/app/getincome";

	/**
	 * 修改司机信息
	 */
	public static final String mod_register = ROOT_HTTP_URL
			+ "/driverinfo/app/mod";

	/**
	 * 验证码相关接口
	 * 
	 */
	public static final String getVerifyCode = ROOT_HTTP_URL
			+ "/verifycode/app/get";

	// 版本信息相关接口
	public static final String getVersion = ROOT_HTTP_URL
			+ "/appversion/app/getversion";

	/**
	 * 订单详情
	 */

	public static final String getOrderInfoList = ROOT_HTTP_URL
			+ "/orderinfo/app/getlist";

	/**
	 * Paged order list for a single driver; MineOrderFragment sends page, rows and driverId to it.
	 */
	public static final String getMyOrderInfoList = ROOT_HTTP_URL
			+ "/orderinfo/app/getmyorder";

	/**
	 * Points at the order-detail add path, not at a read of order info.
	 */
	public static final String getOrder = ROOT_HTTP_URL
			+ "/orderinfodetail/app/add";
	public static final String getPaid = ROOT_HTTP_URL
			+ "/orderinfo/app/getpaid";
	/**
	 * Returns order counts for a driverId; the fragments read unfinished, total and finished
	 * counts from its data.
	 */
	public static final String getCount = ROOT_HTTP_URL
			+ "/orderinfodetail/app/getcount";
	public static final String cancel = ROOT_HTTP_URL
			+ "/orderinfodetail/app/cancel";
	public static final String upload = ROOT_HTTP_URL
			+ "/orderinfodetail/app/upload";
}
