/*
 * Drives the main screen, the About screen and the wallet through Robolectric against the backend
 * field: tab switching and the title, the top-right popup menu, the back-press toast and the
 * log-off broadcast, the version-check dialog in its forced, optional, absent and too-late forms,
 * and the not-logged-in toast. Tests log a new driver in through OrderListTest.login and wait for
 * network and main-thread work with OrderListTest.settle, so the screens see real backend answers.
 * Each version case sets the backend's version and clears recorded dialogs before opening a
 * screen, because dialog() returns whichever alert was shown last.
 */
package com.garvadex.flyingorder;

import static com.garvadex.flyingorder.OrderListTest.login;
import static com.garvadex.flyingorder.OrderListTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvadex.flyingorder.activity.AboutActivity;
import com.garvadex.flyingorder.activity.MainActivity;
import com.garvadex.flyingorder.activity.MoneyActivity;
import com.garvadex.flyingorder.activity.PersonalActivity;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.garvadex.flyingorder.utils.VersionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MainScreenTest extends AppTestBase {
	/**
	 * Download address handed to backend.setVersion; the forced-update case checks that the view
	 * intent carries exactly this string.
	 */
	static final String APK = "http://203.0.113.10/upload/new.apk";

	@Test
	public void tabsMenuBackAndLogoff() throws Exception {
		login();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = a.findViewById(R.id.fragmentViewpager);
		TextView title = a.findViewById(R.id.tvHomeTitle);
		View market = a.findViewById(R.id.tabMarketOrder), mine = a.findViewById(R.id.tabMineOrder);
		// Page 0 is the market list, and its title is checked first to show that the screen opens
		// on it.
		assertEquals("市场单子", title.getText().toString());
		mine.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("我的单子", title.getText().toString());
		assertTrue(mine.isSelected() && !market.isSelected());
		market.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("市场单子", title.getText().toString());
		// Moving the pager directly, without a tab click, must still update the tab selection and
		// the title, so both follow the page and not only the clicks.
		pager.setCurrentItem(1);
		assertTrue(mine.isSelected() && !market.isSelected());
		assertEquals("我的单子", title.getText().toString());
		assertEquals(PersonalActivity.class.getName(), menu(a, R.id.layoutSwitchPersonal));
		assertEquals(MoneyActivity.class.getName(), menu(a, R.id.layoutSwitchMoney));
		// A single back press only warns with a toast, and the screen must stay open.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The log-off action arrives by local broadcast, and settle lets the main looper deliver
		// it before finishing is checked.
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("android.intent.action.LOGOFF"));
		settle();
		assertTrue(a.isFinishing());
	}

	/**
	 * Opens the popup from the top-right icon, clicks the given entry, checks that the popup
	 * closed, and returns the class name of the screen that entry started. getNextStartedActivity
	 * removes the intent it returns, so consecutive calls each see only their own entry's screen.
	 */
	private static String menu(Activity a, int entry) {
		a.findViewById(R.id.ivHomeRight).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(entry).performClick();
		assertFalse(pop.isShowing());
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void updateCheck() throws Exception {
		login();
		// The same four cases run for the main screen and then for the About screen, where the
		// check is started by calling VersionUtil.getVersion on the screen after setup.
		updateCases(() -> Robolectric.buildActivity(MainActivity.class).setup().get());
		updateCases(() -> {
			AboutActivity b = Robolectric.buildActivity(AboutActivity.class).setup().get();
			VersionUtil.getVersion(b);
			return b;
		});
	}

	private void updateCases(Callable<Activity> open) throws Exception {
		// First case: version 2 with 1 as the second argument gives a dialog with no cancel
		// button, and accepting it opens the download with a view intent and finishes the screen.
		backend.setVersion(2, 1, APK);
		// Cleared so that dialog() waits for this case's dialog and does not return one left over
		// from the case before.
		ShadowAlertDialog.reset();
		Activity a = open.call();
		AlertDialog d = dialog();
		assertEquals("有新版本，确定要更新么？", shadowOf(d).getMessage().toString());
		assertFalse(d.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks the click posted to the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());
		assertTrue(a.isFinishing());

		// Second case: with 0 as the second argument the dialog offers cancel, and cancelling
		// closes it, keeps the screen open and starts nothing.
		backend.setVersion(2, 0, APK);
		ShadowAlertDialog.reset();
		a = open.call();
		d = dialog();
		assertEquals("取消", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing() || a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Third case: version 1 brings no dialog at all once every call has settled.
		backend.setVersion(1, 1, APK);
		ShadowAlertDialog.reset();
		open.call();
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A screen left before the answer comes asks nothing.
		backend.setVersion(2, 0, APK);
		// The screen is opened and finished while this test holds the lock on backend, so the case
		// depends on the finish coming before the version answer is handled.
		synchronized (backend) {
			open.call().finish();
		}
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withNoLoginTheListsAndWalletSayNotLoggedIn() throws Exception {
		// With no login user, both the main screen and the wallet must show the not-logged-in
		// toast, and the main screen must not start another screen.
		LoginUserUtil.setLoginUser(null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals("未登录，请重新登陆", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Reset so that the second check sees the wallet's own toast and not the one from the main
		// screen.
		ShadowToast.reset();
		Robolectric.buildActivity(MoneyActivity.class).setup();
		settle();
		assertEquals("未登录，请重新登陆", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Waits until any alert dialog has been recorded and returns the latest one, relying on the
	 * caller to have reset ShadowAlertDialog first.
	 */
	private static AlertDialog dialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
