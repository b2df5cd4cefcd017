/*
 * Covers the personal center and the screens it leads to: driver details, photo and income,
 * password change, the wallet list with paging, sharing, About and logging off. Static helpers
 * here register and log in drivers and record paid grabs through the backend's add and upload
 * endpoints and its pay call; other tests reuse them, such as OrderListTest.login calling driver.
 * Screens are built with Robolectric, and the tests use waitFor wherever a result depends on a
 * network answer.
 */
package com.garvadex.flyingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvadex.flyingorder.activity.AboutActivity;
import com.garvadex.flyingorder.activity.LoginActivity;
import com.garvadex.flyingorder.activity.MainActivity;
import com.garvadex.flyingorder.activity.MoneyActivity;
import com.garvadex.flyingorder.activity.PasswordModActivity;
import com.garvadex.flyingorder.activity.PersonalActivity;
import com.garvadex.flyingorder.bean.DriverInfo;
import com.garvadex.flyingorder.utils.CommonPreference;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;

public class PersonalTest extends AppTestBase {

	static DriverInfo driver(String phone) throws Exception {
		// The car plate takes the phone from index 6 onward, so 13800000014 gives 00014 and the
		// plate 粤B00014, as the personal center test expects.
		login(phone, registerDriver(phone, "王师傅", "粤B" + phone.substring(6)));
		return LoginUserUtil.getLoginUser();
	}

	static LoginActivity login(String phone, String password) throws Exception {
		// An empty saved password stops the login screen from logging in by itself, so the
		// credentials typed by LoginTest.login are the ones used.
		CommonPreference.setStringValue("password", "");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginTest.login(a, phone, password);
		// Returns on success, which finishes the screen, or on any toast, so a failed login also
		// ends the wait.
		waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
		// Cleared so that later next() calls do not pick up the screen the login started.
		shadowOf(a).clearNextStartedActivities();
		return a;
	}

	/**
	 * Reading the intent also removes it, so two calls return two different started screens.
	 */
	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static byte[] png() throws Exception {
		// Bytes of the picture bundled beside the Backend class, used both as a car photo and as a
		// receipt upload.
		try (InputStream in = Backend.class.getResourceAsStream("reservation.png")) {
			return in.readAllBytes();
		}
	}

	static void paidGrab(int driverId, int order) throws Exception {
		// data holds the new grab's id as text; the receipt is uploaded before pay, in the same
		// order as OrderListTest.myOrdersByStatus.
		String id = JSON.parseObject(post("/orderinfodetail/app/add", null, "orderInfoId", "" + order, "driverId", "" + driverId)).getString("data");
		post("/orderinfodetail/app/upload", png(), "id", id);
		backend.pay(Integer.parseInt(id));
	}

	static int width(ImageView v) {
		// Throws ClassCastException if the view holds anything other than a BitmapDrawable.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void personalCenterShowsDriverPhotoIncomeAndEntries() throws Exception {
		DriverInfo d = driver("13800000014");
		// The mod endpoint takes the picture and returns the updated driver in data, which
		// replaces the login user before the screen opens.
		String mod = post("/driverinfo/app/mod", png(), "id", "" + d.getId());
		LoginUserUtil.setLoginUser(JSON.parseObject(JSON.parseObject(mod).getString("data"), DriverInfo.class));
		// The screen is only created, not started or resumed; the photo width is read at once and
		// then waited on.
		PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).create().get();
		ImageView photo = a.findViewById(R.id.ivCarPhotoUrl);
		assertEquals(96, width(photo));
		assertEquals("王师傅 13800000014 粤B00014 暂无", text(a, R.id.tvName) + " " + text(a, R.id.tvTelephone) + " "
				+ text(a, R.id.tvCarNumber) + " " + text(a, R.id.tvAddress));
		// The width first reads 96 and must later become 64.
		waitFor(() -> width(photo) == 64);
		assertEquals("0", text(a, R.id.tvMoney));
		// One paid grab of order 1, priced 850, must raise the income shown on a newly built
		// personal screen to 850.0.
		paidGrab(d.getId(), 1);
		PersonalActivity b = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		waitFor(() -> text(b, R.id.tvMoney).equals("850.0"));
		b.findViewById(R.id.layoutChangePwd).performClick();
		assertEquals(PasswordModActivity.class.getName(), next(b));
		b.findViewById(R.id.layoutMoney).performClick();
		assertEquals(MoneyActivity.class.getName(), next(b));
		b.findViewById(R.id.layoutAbout).performClick();
		assertEquals(AboutActivity.class.getName(), next(b));
		b.findViewById(R.id.btnTitleLeft).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void passwordChangeChecksThenSavesNewPassword() throws Exception {
		String old = registerDriver("13800000015", "王师傅", "粤B00015");
		login("13800000015", old);
		PasswordModActivity a = Robolectric.buildActivity(PasswordModActivity.class).setup().get();
		// Each row holds old, new and confirm values, and row i must raise toast i: no old
		// password, no new password, a mismatched confirmation, then a wrong old password that
		// only the server can reject.
		String[][] tries = { { "", "", "" }, { old, "", "" }, { old, "654321", "654322" }, { old + "9", "654321", "654321" } };
		String[] toasts = { "请填写原密码", "请填写新密码", "新密码两遍不一致，请重新输入！", "原密码错误" };
		for (int i = 0; i < tries.length; i++) {
			modPassword(a, tries[i]);
			String toast = toasts[i];
			// The toast is waited for rather than read once, because the last one comes after a
			// network answer.
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(a.isFinishing());
		modPassword(a, old, "654321", "654321");
		waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The saved password follows the change, and the server no longer accepts the old one.
		assertEquals("654321", CommonPreference.getStringValue("password", ""));
		assertTrue(post("/driverinfo/app/login", null, "phone", "13800000015", "password", old).contains("手机号或密码错误"));
		// With the new password saved, a fresh login screen logs in by itself and opens the main
		// screen.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(next::isFinishing);
		assertEquals(MainActivity.class.getName(), next(next));
	}

	private static void modPassword(Activity a, String... fields) {
		int[] ids = { R.id.etOldPassword, R.id.etNewPassword, R.id.etConfirmPassword };
		// Exactly three values are needed, in the order old, new, confirmation; fewer throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; i++) {
			a.<TextView>findViewById(ids[i]).setText(fields[i]);
		}
		a.findViewById(R.id.tvSubmit).performClick();
	}

	@Test
	public void walletShowsCountsPaidRowsAndPages() throws Exception {
		DriverInfo d = driver("13800000016");
		// One order of 12 containers: 11 grabs are paid and one is left unpaid, so the header
		// shows 12 grabs and 11 finished.
		int order = backend.postOrder("远航物流", "0755-1", "大铲湾码头", "西乡堆场", "45HQ", 12, 300, "夜间提柜", null, 24);
		for (int i = 0; i < 11; i++) {
			paidGrab(d.getId(), order);
		}
		post("/orderinfodetail/app/add", null, "orderInfoId", "" + order, "driverId", "" + d.getId());
		MoneyActivity a = Robolectric.buildActivity(MoneyActivity.class).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.listview);
		ListView lv = list.getRefreshableView();
		HeaderViewListAdapter all = (HeaderViewListAdapter) lv.getAdapter();
		ListAdapter rows = all.getWrappedAdapter();
		// The summary is the last header view of the list.
		View header = all.getView(all.getHeadersCount() - 1, null, lv);
		// The first page holds 10 rows even though 11 grabs are paid.
		waitFor(() -> rows.getCount() == 10 && text(header, R.id.tvTotalCount).equals("12单"));
		assertEquals("11单", text(header, R.id.tvFinishCount));
		View row = rows.getView(0, null, lv);
		assertEquals("大铲湾码头 西乡堆场 45HQ ￥300.0 远航物流 已支付 夜间提柜", text(row, R.id.tvPickUpAddress) + " "
				+ text(row, R.id.tvGetDownAddress) + " " + text(row, R.id.tvContainerType) + " " + text(row, R.id.tvPrice) + " "
				+ text(row, R.id.tvCompanyName) + " " + text(row, R.id.tvPayMark) + " " + text(row, R.id.tvMark));
		assertFalse(text(row, R.id.tvPayTime).isEmpty());
		// Dragging up from the bottom loads the 11th paid row; dragging down from the top reloads
		// the first page.
		pull(list, false);
		waitFor(() -> rows.getCount() == 11);
		pull(list, true);
		waitFor(() -> rows.getCount() == 10);
	}

	private static void pull(PullToRefreshListView list, boolean down) {
		ListView lv = list.getRefreshableView();
		// Down selects the first item and up selects the second-to-last, with headers and footers
		// counted, so the list sits at the end it is dragged from.
		lv.setSelection(down ? 0 : lv.getCount() - 2);
		// Lets the selection lay out before the touches start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Offsets from the start point for DOWN, three MOVEs and UP; the drag ends 600 pixels
		// away, always at x 50.
		int[] moves = { 0, 30, 32, 600, 600 };
		for (int i = 0; i < 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Pulling down starts 20 pixels below the top and moves downward; pulling up starts 20
			// pixels above the bottom and moves upward.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, down ? 20 + moves[i] : list.getHeight() - 20 - moves[i], 0));
		}
	}

	@Test
	public void shareDialogSendsToPickedPlatformOrCancels() throws Exception {
		driver("13800000017");
		PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		a.findViewById(R.id.layoutShare).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		GridView grid = d.findViewById(R.id.gvShare);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			names.append(text(grid.getAdapter().getView(i, null, grid), R.id.tvShareName)).append(' ');
		}
		assertEquals("微信 朋友圈 QQ QQ空间 微博 ", names.toString());
		// The entry at position 2 sends a text intent aimed at that platform's package, with a
		// fixed subject and text.
		grid.performItemClick(null, 2, 2);
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " com.tencent.mobileqq 标题 快来用飞单APP吧，接单多，支付快！ http://www.baidu.com",
				send.getAction() + " " + send.getPackage() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT) + " "
						+ send.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(d.isShowing());
		// From here on, Robolectric resolves started intents against installed packages, so
		// choosing a platform that is not installed shows a toast instead.
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.layoutShare).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gvShare)).performItemClick(null, 4, 4);
		assertEquals("未安装微博", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.layoutShare).performClick();
		Dialog c = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog without starting anything.
		c.findViewById(R.id.btnShareCancel).performClick();
		assertFalse(c.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aboutShowsNameAndVersionAndBackCloses() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ArrayList<View> name = new ArrayList<>();
		// The app name must appear in exactly one view.
		a.getWindow().getDecorView().findViewsWithText(name, "飞单", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, name.size());
		assertEquals("关于 版本 1.0", text(a, R.id.tvTitleText) + " " + text(a, R.id.textView1));
		a.findViewById(R.id.btnTitleLeft).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void logOffClosesMainForgetsPasswordAndOpensIdleLogin() throws Exception {
		driver("13800000019");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// Both the main and the personal screens are open, so the test can see log-off close each
		// of them.
		p.findViewById(R.id.layoutLogOff).performClick();
		ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[退出登陆, 取消]", Arrays.toString(sheet.getItems()));
		// Choosing the first item logs off: the main and personal screens finish, the saved
		// password becomes empty and the login screen is started.
		sheet.clickOnItem(0);
		waitFor(main::isFinishing);
		assertTrue(p.isFinishing());
		assertEquals("", CommonPreference.getStringValue("password", null));
		Intent intent = shadowOf(p).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Built with the started intent, the login screen has the phone filled in and the password
		// empty, and with no saved password it starts nothing on its own.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals("13800000019", text(login, R.id.etPhone));
		assertEquals("", text(login, R.id.etPassword));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
