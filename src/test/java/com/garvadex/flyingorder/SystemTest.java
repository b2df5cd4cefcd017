/*
 * Robolectric tests of location reporting, crash handling and the test screen. fix pushes a GPS
 * location through the shadow LocationManager. grantLocation grants fine location for the whole
 * application, so within a test a grant stays in force for every screen built after it. Tests read
 * results back from backend, where a driver's coordinate is stored as longitude,latitude.
 */
package com.garvadex.flyingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.garvadex.flyingorder.activity.AboutActivity;
import com.garvadex.flyingorder.activity.MainActivity;
import com.garvadex.flyingorder.bean.DriverInfo;
import com.garvadex.flyingorder.utils.CrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SystemTest extends AppTestBase {

	private static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private static void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Test
	public void mainScreenStartsWithPushAndReportsFixesOnlyWithPermission() throws Exception {
		// The first main screen is built before the grant, so its fix at 22.1, 113.1 must not
		// reach backend; the assertNull below checks this for that driver.
		DriverInfo denied = PersonalTest.driver("13900000020");
		Robolectric.buildActivity(MainActivity.class).setup();
		fix(22.1, 113.1);
		DriverInfo granted = PersonalTest.driver("13900000021");
		grantLocation();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("市场单子", text(main, R.id.tvHomeTitle));
		fix(22.54, 114.06);
		// Longitude comes first in the stored string.
		waitFor(() -> "114.06,22.54".equals(backend.coordinate(granted.getId())));
		assertNull(backend.coordinate(denied.getId()));
	}

	@Test
	public void uncaughtExceptionIsLoggedThenHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Field inner = CrashHandler.class.getDeclaredField("defaultHandler");
		inner.setAccessible(true);
		// Both the JVM default handler and CrashHandler's private defaultHandler are saved here
		// and restored in finally, so later tests keep the originals.
		Object innerBefore = inner.get(CrashHandler.getInstance());
		List<Throwable> handedOn = new ArrayList<>();
		// Set before the activity is built; the assertion on handedOn passes only if the worker's
		// exception reaches this lambda.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("撞车了");
			}, "worker");
			worker.start();
			// The uncaught handler runs on the worker before it ends, so join guarantees the
			// handler has finished.
			worker.join();
			assertEquals("撞车了", handedOn.get(0).getMessage());
			File[] logs = new File(a.getFilesDir(), "crash").listFiles();
			// Exactly one log file is expected under files/crash, so a file left over from an
			// earlier run would fail this check.
			assertEquals(1, logs.length);
			String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
			assertTrue(log, log.contains("thread worker") && log.contains("IllegalStateException: 撞车了"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			inner.set(CrashHandler.getInstance(), innerBefore);
		}
	}

	@Test
	public void testScreenShowsHeaderAndStartsLocation() throws Exception {
		DriverInfo d = PersonalTest.driver("13900000023");
		grantLocation();
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
		// isShown is true only when the view and all its ancestors are visible.
		assertTrue(c.get().findViewById(R.id.ivHeader).isShown());
		fix(30.25, 120.5);
		waitFor(() -> "120.5,30.25".equals(backend.coordinate(d.getId())));
		// Closing the screen ends its location updates.
		c.destroy();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}
}
