/*
 * Returns true only when the text is non-empty and fastjson parses it to an object or array, so
 * "Service Unavailable", a bare number or a parse exception all give false.
 */
package com.garvadex.flyingorder.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 判断接口返回的文本是否为 JSON 对象或数组
 */
public class JsonValidator {

	public boolean validate(String input) {
		if (TextUtils.isEmpty(input)) {
			return false;
		}
		try {
			Object json = JSON.parse(input);
			return json instanceof JSONObject || json instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}
}
