/*
 * Wraps one shared OkHttpClient for asynchronous POSTs of either url-encoded form fields or
 * multipart with one file. Both postAsyn overloads build a request and hand it to deliver, which
 * enqueues it. Any HTTP reply's body, whatever its status code, is read on OkHttp's thread and
 * then handed to the caller's onResponse through the main Handler. Network and body-read failures
 * reach onError through sendError the same way, so callbacks always run on the main thread.
 */
package com.garvadex.flyingorder.http;

import com.garvadex.flyingorder.base.BaseApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * OkHttp 2 的简单封装：异步 POST，回调在主线程执行。
 * 代理不在这里设置，OkHttp 使用 JVM 的 ProxySelector。
 */
public class OkHttpClientManager {
	/**
	 * One client serves every call, so connections and settings are shared.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	public static abstract class StringCallback {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(String response);
	}

	/** 表单提交 */
	public static void postAsyn(String url, Map<String, String> params, StringCallback callback) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value is sent as an empty field rather than being left out.
				builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	/** 上传文件：params 加上 fileKey 对应的文件；文件读不到时经 onError 返回 */
	public static void postAsyn(String url, StringCallback callback, File file, String fileKey,
			Map<String, String> params) throws IOException {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		// The part takes the file's own name and is sent as application/octet-stream whatever the
		// file type.
		builder.addFormDataPart(fileKey, file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file));
		deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	private static void deliver(final Request request, final StringCallback callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				sendError(req, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// string() does blocking IO, so the body is read here, off the main thread,
					// before posting; non-2xx replies also arrive as onResponse.
					final String body = response.body().string();
					BaseApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(body);
						}
					});
				} catch (IOException e) {
					// Passes the original request to onError, since a failed body read leaves no
					// text to deliver.
					sendError(request, e, callback);
				}
			}
		});
	}

	private static void sendError(final Request request, final Exception e, final StringCallback callback) {
		BaseApplication.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}
}
