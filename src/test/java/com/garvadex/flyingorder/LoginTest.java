/*
 * Drives LoginActivity under Robolectric against the test backend. It covers auto-login at launch
 * from saved preferences, logging in by hand with a wrong and then a right password, and a reply
 * that isn't JSON. Tests that need an account register a driver first. Each test then runs the
 * main looper until the activity finishes or the expected toast appears, and checks what was saved
 * and who is logged in.
 */
package com.garvadex.flyingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garvadex.flyingorder.activity.LoginActivity;
import com.garvadex.flyingorder.activity.MainActivity;
import com.garvadex.flyingorder.base.BaseApplication;
import com.garvadex.flyingorder.utils.CommonPreference;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.squareup.okhttp.ConnectionPool;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

/** Jobs 1 and 2: the start with a saved login, and logging in by hand. */
public class LoginTest extends AppTestBase {

	/** Types phone and password into the login screen and taps 登录. */
	static void login(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.etPhone)).setText(phone);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		// performClick runs the screen's real click listener, just as a tap would.
		login.findViewById(R.id.tvBtnLogin).performClick();
	}

	static void assertOpensMain(Activity login) throws Exception {
		// A finishing login screen is the sign it moved on, and the shadow's record of the next
		// started activity shows where it went.
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startWithSavedLoginLogsInByItself() throws Exception {
		// The returned password is what the saved login below must carry for auto-login to
		// succeed.
		String password = registerDriver("13800000001", "张三", "粤A12345");
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
		CommonPreference.setStringValue("telephone", "13800000001");
		CommonPreference.setStringValue("password", password);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Checks that the manifest's launcher is LoginActivity, so the test starts where the app
		// does.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertOpensMain(login);
		assertEquals("张三", LoginUserUtil.getLoginUser().getName());
	}

	@Test
	public void logInByHandSavesTheLoginAndWrongPasswordShowsTheMessage() throws Exception {
		String password = registerDriver("13800000002", "李四", "粤A54321");
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		// Preferences start empty here, so the check after the wrong password shows that a failed
		// login stores nothing.
		assertEquals("", CommonPreference.getStringValue("telephone", ""));
		login(login, "13800000002", "wrong");
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", CommonPreference.getStringValue("password", ""));

		login(login, "13800000002", password);
		assertOpensMain(login);
		assertEquals("13800000002", CommonPreference.getStringValue("telephone", ""));
		assertEquals(password, CommonPreference.getStringValue("password", ""));
		assertEquals("粤A54321", LoginUserUtil.getLoginUser().getCarNumber());
	}

	@Test
	public void aReplyThatIsNotJsonShowsBackendError() throws Exception {
		// A second local server answers every path with status 200 and plain text.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", ex -> {
			byte[] text = "Service Unavailable".getBytes();
			ex.sendResponseHeaders(200, text.length);
			ex.getResponseBody().write(text);
			ex.close();
		});
		plain.start();
		String port = System.getProperty("http.proxyPort");
		// Pointing the proxy port at this server sends the app's requests here instead of to the
		// backend.
		System.setProperty("http.proxyPort", String.valueOf(plain.getAddress().getPort()));
		// Dropping pooled connections stops OkHttp from reusing one to the old proxy port.
		ConnectionPool.getDefault().evictAll();
		try {
			Activity login = Robolectric.setupActivity(LoginActivity.class);
			login(login, "13800000003", "123456");
			// A reply that isn't JSON should produce this toast and leave the login screen open.
			waitFor(() -> "后台接口异常".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(login.isFinishing());
		} finally {
			// Restores the port and clears the pool again, so later tests reach the backend.
			System.setProperty("http.proxyPort", port);
			ConnectionPool.getDefault().evictAll();
			plain.stop(0);
		}
	}
}
