/*
 * Checks the completion screen for drivers whose registration lacks a car number or a car photo:
 * the main screen starts it only in that case, and filling it in step by step saves a new car
 * number and photo that a later login returns. The second test registers a driver without a car
 * number, logs in from saved preferences, completes the form and then logs in again. Photo steps
 * reuse RegisterTest helpers, and login checks reuse LoginTest.
 */
package com.garvadex.flyingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;

import com.alibaba.fastjson.JSON;
import com.garvadex.flyingorder.activity.LoginActivity;
import com.garvadex.flyingorder.activity.MainActivity;
import com.garvadex.flyingorder.activity.ModRegisterActivity;
import com.garvadex.flyingorder.bean.DriverInfo;
import com.garvadex.flyingorder.utils.CommonPreference;
import com.garvadex.flyingorder.utils.LoginUserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the main screen asks a driver without car number or car photo to complete the info. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModRegisterTest extends AppTestBase {

	/** Opens the main screen for the logged-in driver; returns the screen it started, if any. */
	static Intent openMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
		// getNextStartedActivity removes each intent it returns, so this loop drains intents
		// recorded by earlier screens and the result below can only come from this main screen.
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
			// forget the screens started before
		}
		return shadowOf(main.setup().get()).getNextStartedActivity();
	}

	@Test
	public void mainOpensItOnlyWhenCarNumberOrPhotoIsMissing() {
		// Both car number and photo are set, so no screen may be started; emptying the photo alone
		// is then enough to start the completion screen.
		DriverInfo driver = JSON.parseObject("{id:1,name:'A',phone:'13600000009',carNumber:'粤D1',carPhotoUrl:'car.jpg'}", DriverInfo.class);
		LoginUserUtil.setLoginUser(driver);
		assertNull(openMain());
		driver.setCarPhotoUrl("");
		assertEquals(ModRegisterActivity.class.getName(), openMain().getComponent().getClassName());
	}

	@Test
	public void completeTheInfo() throws Exception {
		String password = registerDriver("13600000001", "钱七", "");
		// The saved phone and password let the login screen log in by itself, without anything
		// typed.
		CommonPreference.setStringValue("telephone", "13600000001");
		CommonPreference.setStringValue("password", password);
		LoginTest.assertOpensMain(Robolectric.setupActivity(LoginActivity.class));
		String oldPhoto = LoginUserUtil.getLoginUser().getCarPhotoUrl();
		Intent next = openMain();
		assertEquals(ModRegisterActivity.class.getName(), next.getComponent().getClassName());

		Activity a = Robolectric.buildActivity(ModRegisterActivity.class, next).setup().get();
		assertEquals("13600000001", text(a, R.id.etPhone));
		assertEquals("钱七", text(a, R.id.etName));
		int[] fields = { R.id.etIdCard, R.id.etCarNumber };
		String[] values = { "440101199202021111", "粤E33333" };
		String[] toasts = { "请输入身份证号", "请输入车牌号", "请上传车辆照片" };
		// Each click reports the first missing item: the ID number, then the car number, then the
		// car photo. The loop fills each field after its toast, so the third click fails only on
		// the photo.
		for (int i = 0; i < toasts.length; i++) {
			a.findViewById(R.id.tvBtnRegister).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				RegisterTest.type(a, fields[i], values[i]);
			}
		}
		RegisterTest.noPhotoFromCamera(a);
		RegisterTest.takePhoto(a, 40, 20, ExifInterface.ORIENTATION_NORMAL);
		RegisterTest.waitForShown(a, 20, 40);
		a.findViewById(R.id.tvBtnRegister).performClick();
		waitFor(a::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());

		// Logging in again brings the completed info.
		LoginTest.assertOpensMain(Robolectric.setupActivity(LoginActivity.class));
		assertEquals("粤E33333", LoginUserUtil.getLoginUser().getCarNumber());
		// The photo URL must differ from the one before completion, and the main screen now starts
		// nothing.
		assertNotEquals(oldPhoto, LoginUserUtil.getLoginUser().getCarPhotoUrl());
		assertNull(openMain());
	}
}
