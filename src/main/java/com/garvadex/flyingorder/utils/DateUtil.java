/*
 * Formats and parses dates with a new SimpleDateFormat in the Chinese locale on every call. parse
 * turns null input or a ParseException into null, and the three-argument getDateStr turns that
 * null into "".
 */
package com.garvadex.flyingorder.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：接口的日期格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {
	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 解析接口日期，空或格式不对时返回 null */
	public static Date getDate(String dateStr) {
		return parse(dateStr, PATTERN);
	}

	public static String getDateStr(long time, String pattern) {
		// A fresh formatter per call means calls from different threads share no formatter state.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** 按 fromPattern 解析再按 toPattern 输出，解析不了时返回 "" */
	public static String getDateStr(String dateStr, String fromPattern, String toPattern) {
		Date date = parse(dateStr, fromPattern);
		return date == null ? "" : getDateStr(date.getTime(), toPattern);
	}

	private static Date parse(String dateStr, String pattern) {
		if (dateStr == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}
}
