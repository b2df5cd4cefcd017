/*
 * Holds the backend's outer reply: an error flag, a message and the payload kept as raw JSON text.
 * That payload has to be parsed a second time into a concrete type.
 */
package com.garvadex.flyingorder.bean;

/**
 * 接口返回的外层：{"error":bool,"message":"...","data":...}。
 * data 是字符串，fastjson 会把对象或数组原样转成 JSON 文本放进来。
 */
public class BaseBean {
	private boolean error;
	private String message;
	private String data;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
