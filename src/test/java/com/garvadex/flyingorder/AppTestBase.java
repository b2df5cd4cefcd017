package com.garvadex.flyingorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Starts the backend stand-in on a free loopback port and points the JVM's proxy settings at it,
 * so the app's own URLs reach it, as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws IOException {
		backend = Backend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper, where OkHttp's answers arrive, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** The text of the TextView with this id, under an activity or a view. */
	static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Posts to a backend path as multipart, with the file when given, as another phone would; returns the reply. */
	protected static String post(String path, byte[] file, String... fields) throws IOException {
		MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (int i = 0; i < fields.length; i += 2) {
			body.addFormDataPart(fields[i], fields[i + 1]);
		}
		if (file != null) {
			body.addFormDataPart("file", "f.jpg", RequestBody.create(MediaType.parse("image/jpeg"), file));
		}
		return new OkHttpClient().newCall(new Request.Builder().url("http://203.0.113.10:8080/flyingOrder" + path)
				.post(body.build()).build()).execute().body().string();
	}

	/** Registers a driver through the backend's own paths, as a phone that signed up earlier; returns its password. */
	protected static String registerDriver(String phone, String name, String carNumber) throws IOException {
		post("/verifycode/app/get", null, "phone", phone);
		String code = backend.lastCode(phone);
		post("/driverinfo/app/register", new byte[] { 1, 2, 3 }, "phone", phone, "verifyCode", code, "name", name,
				"idCard", "440101199001011234", "wechat", "wx" + phone, "carNumber", carNumber);
		return code;
	}
}
