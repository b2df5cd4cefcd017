/*
 * Tests the two order lists on the main screen, market orders on page 0 and the driver's own grabs
 * on page 1, against orders posted to the backend. Each test logs in a new driver, posts orders
 * with order(), sometimes grabs them with grab() through the backend's add endpoint, then opens
 * MainActivity and reads rows by binding fresh views from the page's adapter. Every action that
 * calls the network is followed by settle(), which waits until the OkHttp dispatcher has no
 * running or queued calls and the main looper is idle. pull() drives paging and reloads by calling
 * the refresh listener directly.
 */
package com.garvadex.flyingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.garvadex.flyingorder.activity.MainActivity;
import com.garvadex.flyingorder.activity.PhotoActivity;
import com.garvadex.flyingorder.adapter.ItemMineOrderAdapter;
import com.garvadex.flyingorder.bean.DriverInfo;
import com.garvadex.flyingorder.bean.OrderInfo;
import com.garvadex.flyingorder.component.CountdownTextView;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

public class OrderListTest extends AppTestBase {
	/**
	 * Company phone given to every posted order; the call test expects it in the tel: URI.
	 */
	static final String PHONE = "0755-25291234";
	/**
	 * Short byte array used as a receipt body; the last upload case also writes it out as a camera
	 * file.
	 */
	private static final byte[] RECEIPT = { -1, -40, 1 };
	/**
	 * Static counter shared by every login() call, so each test registers a driver with a phone
	 * number not yet used in this run.
	 */
	static int phones;

	@Test
	public void marketRows() throws Exception {
		login();
		// Two orders: 3 containers ending in 12 hours and 2 containers ending in 50 hours. The
		// later-posted order is row 0.
		order("甲运", 3, 12);
		order("乙运", 2, 50);
		MainActivity a = open();
		assertTrue(text(a.getWindow().getDecorView(), R.id.tvRemindText).contains("飞单司机请注意"));
		View r = row(a, 0, 0);
		assertEquals("乙运码头", text(r, R.id.tvPickUpAddress));
		assertEquals("乙运堆场", text(r, R.id.tvGetDownAddress));
		assertEquals("40HQ", text(r, R.id.tvContainerType));
		assertEquals("2", text(r, R.id.tvContainerNum));
		assertEquals("￥850.0", text(r, R.id.tvPrice));
		assertEquals("乙运", text(r, R.id.tvCompanyName));
		assertEquals("当天还空柜", text(r, R.id.tvRemark));
		OrderInfo o = (OrderInfo) adapter(a, 0).getItem(0);
		// The start cell shows only the first ten characters of the creation time, which is the
		// date part.
		assertEquals(o.getCreateDateStr().substring(0, 10), text(r, R.id.tvStartTime));
		String end = o.getEndDateStr();
		// The end cell is rebuilt from fixed positions of the end time string: month at 5 to 7,
		// day at 8 to 10, and hours and minutes at 11 to 16, with two spaces before the time.
		assertEquals("截止时间 " + end.substring(5, 7) + "月" + end.substring(8, 10) + "号  " + end.substring(11, 16), text(r, R.id.tvEndTime));
		// 50 hours minus the few seconds already gone leaves 49 h 59 min, shown as 2 days and then
		// hour 1 and minute 59, which countsDown checks.
		assertEquals("2天", text(r, R.id.tvDay));
		assertEquals(View.VISIBLE, r.findViewById(R.id.tvDay).getVisibility());
		countsDown(r, "1", "59");
		r = row(a, 0, 1);
		// The 12-hour order has no whole day left, so the day cell is hidden and the hour shows
		// 11.
		assertEquals(View.GONE, r.findViewById(R.id.tvDay).getVisibility());
		assertEquals("11", text(r, R.id.tvHour));
	}

	@Test
	public void reboundRowCountsDownOnce() throws Exception {
		login();
		order("卯运", 1, 30);
		MainActivity a = open();
		View r = row(a, 0, 0);
		// Binding again into the same row view must not leave two timers on it; if it did, the
		// seconds would drop by two in one second.
		adapter(a, 0).getView(0, r, list(a, 0).getRefreshableView());
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idle();
		int sec = Integer.parseInt(text(r, R.id.tvSec));
		main.idleFor(Duration.ofSeconds(1));
		// (sec + 59) % 60 is one second less with wraparound: 0 becomes 59 and 30 becomes 29.
		assertEquals((sec + 59) % 60, Integer.parseInt(text(r, R.id.tvSec)));

		// A cell with no number is left as it is; a cell taken off its window stops.
		CountdownTextView cell = new CountdownTextView(a);
		a.addContentView(cell, new ViewGroup.LayoutParams(-2, -2));
		// The cell has a time but no number text, and after two seconds it still shows nothing.
		cell.setTime(10000, CountdownTextView.TYPE_SEC);
		main.idleFor(Duration.ofSeconds(2));
		assertEquals("", cell.getText().toString());
		// Once taken off its window the cell must stop ticking, so the value 9 set here survives
		// two more seconds.
		cell.setText("9");
		((ViewGroup) cell.getParent()).removeView(cell);
		main.idleFor(Duration.ofSeconds(2));
		assertEquals("9", cell.getText().toString());
	}

	@Test
	public void pullUpPagesAndPullDownReloads() throws Exception {
		login();
		// Eleven orders, one more than the first page holds, named P0 to P10 in posting order.
		for (int i = 0; i <= 10; i++) {
			order("P" + i, 1, 24);
		}
		MainActivity a = open();
		assertEquals(10, adapter(a, 0).getCount());
		pull(a, 0, true);
		// Pulling up adds the next page; the newest order, P10, stays first and the oldest, P0,
		// moves to index 10.
		assertTrue(adapter(a, 0).getCount() > 10);
		assertEquals("P10", text(row(a, 0, 0), R.id.tvCompanyName));
		assertEquals("P0", text(row(a, 0, 10), R.id.tvCompanyName));
		// Pulling down reloads from the start and drops back to one page of ten.
		pull(a, 0, false);
		assertEquals(10, adapter(a, 0).getCount());
		assertEquals("P10", text(row(a, 0, 0), R.id.tvCompanyName));
	}

	@Test
	public void grabMovesToMyOrders() throws Exception {
		login();
		order("己运", 2, 24);
		MainActivity a = open();
		assertEquals("2", text(row(a, 0, 0), R.id.tvContainerNum));
		assertEquals("0单", text(a.getWindow().getDecorView(), R.id.tvTotalCount));
		// Grabbing one of two containers leaves 1 in the market row, switches to page 1 and raises
		// the total count to one.
		row(a, 0, 0).findViewById(R.id.tvGetOrder).performClick();
		settle();
		assertEquals("1", text(row(a, 0, 0), R.id.tvContainerNum));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.fragmentViewpager)).getCurrentItem());
		assertEquals("我的单子", text(a.getWindow().getDecorView(), R.id.tvHomeTitle));
		assertEquals("1单", text(a.getWindow().getDecorView(), R.id.tvTotalCount));
		assertEquals(1, adapter(a, 1).getCount());
		assertEquals("己运", text(row(a, 1, 0), R.id.tvCompanyName));
		assertEquals("1", text(row(a, 1, 0), R.id.tvContainerNum));
	}

	@Test
	public void greyGrabButtonWhileUnfinished() throws Exception {
		login();
		order("丁运", 2, 24);
		order("戊运", 2, 24);
		MainActivity a = open();
		// The grab button is red while the driver has no unfinished grab.
		assertEquals(Color.parseColor("#ff0000"), color(row(a, 0, 1)));
		// Row 0 is the newer order; grabbing it leaves the driver with an unfinished order and
		// switches to page 1, so the market tab is clicked to come back.
		row(a, 0, 0).findViewById(R.id.tvGetOrder).performClick();
		settle();
		a.findViewById(R.id.tabMarketOrder).performClick();
		row(a, 0, 1).findViewById(R.id.tvGetOrder).performClick();
		settle();
		// Clicking the other order before any reload is refused with the unfinished-order toast.
		assertEquals("您还有未完成的订单，完成后才能抢单", ShadowToast.getTextOfLatestToast());
		// After a reload the button turns grey, and clicking it shows no toast, switches no page
		// and takes no container.
		pull(a, 0, false);
		View r = row(a, 0, 1);
		assertEquals(Color.parseColor("#929292"), color(r));
		int toasts = ShadowToast.shownToastCount();
		r.findViewById(R.id.tvGetOrder).performClick();
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(0, ((ViewPager) a.findViewById(R.id.fragmentViewpager)).getCurrentItem());
		assertEquals("2", text(row(a, 0, 1), R.id.tvContainerNum));
	}

	@Test
	public void myOrdersByStatus() throws Exception {
		login();
		// The first grab gets a receipt upload and a payment, so it counts as finished; the second
		// grab stays open.
		int first = grab(order("庚运", 1, 24));
		post("/orderinfodetail/app/upload", RECEIPT, "id", "" + first);
		backend.pay(first);
		grab(order("辛运", 1, 24));
		MainActivity a = open();
		assertEquals("2单", text(a.getWindow().getDecorView(), R.id.tvTotalCount));
		assertEquals("1单", text(a.getWindow().getDecorView(), R.id.tvFinishCount));
		View r = row(a, 1, 0);
		assertEquals("辛运", text(r, R.id.tvCompanyName));
		// An open grab shows its cancel countdown and the cancel, phone and upload controls, and
		// hides the state and pay time.
		shown(r, true, R.id.tvHour, R.id.tvMinute, R.id.tvSec, R.id.tvCancel, R.id.ivPhone, R.id.tvUpload);
		shown(r, false, R.id.tvState, R.id.tvPayTime);
		// Grabbed a moment ago, the countdown shows 1 h 59 min of the two hours allowed for
		// cancelling.
		countsDown(r, "1", "59");
		assertEquals("查看预约单", text(r, R.id.tvSeeOrder));
		r = row(a, 1, 1);
		// A paid grab swaps those controls for its state and its pay time, formatted as date and
		// time to the second.
		shown(r, false, R.id.tvHour, R.id.tvCancel, R.id.ivPhone, R.id.tvUpload);
		shown(r, true, R.id.tvState, R.id.tvPayTime);
		assertEquals("完成-已支付", text(r, R.id.tvState));
		assertTrue(text(r, R.id.tvPayTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("查看小票", text(r, R.id.tvSeeOrder));

		// A grab whose grab time is missing still shows, with the full two hours to cancel.
		((ItemMineOrderAdapter) adapter(a, 1)).setData(Collections.singletonList(JSON.parseObject("{orderDetailStatus:1}", OrderInfo.class)));
		r = row(a, 1, 0);
		assertEquals("2", text(r, R.id.tvHour));
		assertEquals("0", text(r, R.id.tvMinute));
		shown(r, true, R.id.tvCancel);
	}

	@Test
	public void cancelFreesTheContainer() throws Exception {
		MainActivity a = mine("壬运");
		// The single container has been grabbed, so the row shows 0 left.
		assertEquals("0", text(row(a, 1, 0), R.id.tvContainerNum));
		row(a, 1, 0).findViewById(R.id.tvCancel).performClick();
		settle();
		View r = row(a, 1, 0);
		// After cancelling, the row stays with the cancelled state, the container count goes back
		// to 1 and the total count falls to zero.
		assertEquals("取消", text(r, R.id.tvState));
		shown(r, true, R.id.tvState);
		shown(r, false, R.id.tvCancel);
		assertEquals("1", text(r, R.id.tvContainerNum));
		assertEquals("0单", text(a.getWindow().getDecorView(), R.id.tvTotalCount));
	}

	@Test
	public void phoneCallsTheCompany() throws Exception {
		MainActivity a = mine("癸运");
		row(a, 1, 0).findViewById(R.id.ivPhone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + PHONE, call.getDataString());
	}

	@Test
	public void reservationListShowsInPhotoActivity() throws Exception {
		MainActivity a = mine("子运");
		row(a, 1, 0).findViewById(R.id.tvSeeOrder).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), i.getComponent().getClassName());
		// Viewing an open grab opens the photo screen with the order's reservation picture URI in
		// the photo extra.
		assertEquals(Uri.parse("http://203.0.113.10/upload/reservation.png"), i.getParcelableExtra("photo"));
		Activity p = Robolectric.buildActivity(PhotoActivity.class, i).setup().get();
		// The photo screen hides its progress bar once loading ends, and only then is the image
		// checked.
		waitFor(() -> p.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertNotNull(((ImageView) p.findViewById(R.id.photoView_big)).getDrawable());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadReceiptFromCameraAndAlbum() throws Exception {
		MainActivity a = mine("丑运");
		// Choosing the camera starts a capture whose output path the test fills with a 40 by 20
		// JPEG before returning the result.
		Intent camera = sheet(a, 0);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The camera result and a second upload click happen while this test holds the lock on
		// backend, so the second click is expected to find the upload still running and show the
		// waiting toast.
		synchronized (backend) {
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
			row(a, 1, 0).findViewById(R.id.tvUpload).performClick();
			assertEquals("正在上传小票，请稍等...", ShadowToast.getTextOfLatestToast());
		}
		settle();
		View r = row(a, 1, 0);
		assertEquals("完成-未支付", text(r, R.id.tvState));
		assertEquals("1单", text(a.getWindow().getDecorView(), R.id.tvFinishCount));
		r.findViewById(R.id.tvSeeOrder).performClick();
		Uri receipt = shadowOf(a).getNextStartedActivity().getParcelableExtra("photo");
		// The receipt the row now shows is an uploaded file under the receipt upload prefix.
		assertTrue(receipt.toString().startsWith("http://203.0.113.10/upload/receipt_"));

		grab(order("寅运", 1, 24));
		// The new grab becomes row 0 only after page 1 is reloaded.
		pull(a, 1, false);
		Intent album = sheet(a, 1);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// A picked picture with no file path is not sent.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		// The sheet is opened again because the first pick used it up; this time a file URI to a
		// real JPEG in the cache directory is returned.
		album = sheet(a, 1);
		File file = new File(a.getCacheDir(), "album.jpg");
		jpeg(file.getPath());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		settle();
		// Row 0 is now the album grab, finished but unpaid, and the finished count is two.
		assertEquals("完成-未支付", text(row(a, 1, 0), R.id.tvState));
		assertEquals("寅运", text(row(a, 1, 0), R.id.tvCompanyName));
		assertEquals("2单", text(a.getWindow().getDecorView(), R.id.tvFinishCount));

		// A camera file that no decoder can read is sent as it is.
		grab(order("辰运", 1, 24));
		pull(a, 1, false);
		camera = sheet(a, 0);
		// Writes RECEIPT as the camera output in place of a picture.
		Files.write(Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), RECEIPT);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals("完成-未支付", text(row(a, 1, 0), R.id.tvState));
		assertEquals("3单", text(a.getWindow().getDecorView(), R.id.tvFinishCount));
	}

	/**
	 * Opens the upload sheet on row 0 of page 1, checks its three items, picks camera (0) or album
	 * (1), and returns the intent started for a result so the test can answer it with
	 * receiveResult.
	 */
	private static Intent sheet(MainActivity a, int item) {
		row(a, 1, 0).findViewById(R.id.tvUpload).performClick();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("相机,相册,取消", String.join(",", shadowOf(sheet).getItems()));
		shadowOf(sheet).clickOnItem(item);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static void jpeg(String path) throws IOException {
		// A black 40 by 20 RGB image written with ImageIO.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
	}

	/**
	 * Logs in a new driver, grabs a fresh one-container order for company and opens the main
	 * screen, leaving that grab as row 0 of page 1.
	 */
	private MainActivity mine(String company) throws Exception {
		login();
		grab(order(company, 1, 24));
		return open();
	}

	static DriverInfo login() throws Exception {
		// Formats the counter into four digits after the prefix, so the first call registers a
		// phone ending in 0001.
		return PersonalTest.driver(String.format("1390000%04d", ++phones));
	}

	static void settle() throws Exception {
		// The OkHttp client is a private static field, so reflection is used to reach its
		// dispatcher and count calls.
		Field f = OkHttpClientManager.class.getDeclaredField("client");
		f.setAccessible(true);
		Dispatcher d = ((OkHttpClient) f.get(null)).getDispatcher();
		// Both conditions must hold at the same check: a finished response may post work to the
		// main looper, and that work may start a new call.
		waitFor(() -> d.getRunningCallCount() + d.getQueuedCallCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static int order(String company, int count, int hours) {
		// Addresses are built from the company name, so rows can be matched by company; price 850,
		// 40HQ and the remark are fixed, and hours sets how long until the order ends.
		return backend.postOrder(company, PHONE, company + "码头", company + "堆场", "40HQ", count, 850, "当天还空柜",
				"reservation.png", hours);
	}

	private static int grab(int order) throws IOException {
		String id = "" + LoginUserUtil.getLoginUser().getId();
		// The add response's data field is the new grab's id, which the upload and pay calls take.
		return JSON.parseObject(post("/orderinfodetail/app/add", null, "orderInfoId", "" + order, "driverId", id)).getIntValue("data");
	}

	private static MainActivity open() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return a;
	}

	private static PullToRefreshListView list(MainActivity a, int page) {
		// Takes the pager's child view at the page index, then its list view.
		return ((ViewPager) a.findViewById(R.id.fragmentViewpager)).getChildAt(page).findViewById(R.id.listview);
	}

	private static BaseAdapter adapter(MainActivity a, int page) {
		// The list wraps its adapter in a HeaderViewListAdapter, so the app's own adapter is taken
		// from inside it.
		return (BaseAdapter) ((HeaderViewListAdapter) list(a, page).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static View row(MainActivity a, int page, int i) {
		// A null convert view makes the adapter inflate and bind a new row on each call, so
		// calling row again after an action shows the updated data.
		return adapter(a, page).getView(i, null, list(a, page).getRefreshableView());
	}

	@SuppressWarnings("unchecked")
	private static void pull(MainActivity a, int page, boolean up) throws Exception {
		// The listener field is private in the pull-to-refresh library, so it is read by
		// reflection and called directly instead of simulating a drag.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list(a, page));
		if (up) {
			l.onPullUpToRefresh(list(a, page));
		} else {
			l.onPullDownToRefresh(list(a, page));
		}
		settle();
	}

	// One second after binding, hour and minute still show what the adapter set and seconds one less.
	private static void countsDown(View row, String hour, String minute) {
		int sec = Integer.parseInt(text(row, R.id.tvSec));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(hour, text(row, R.id.tvHour));
		assertEquals(minute, text(row, R.id.tvMinute));
		assertEquals((sec + 59) % 60, Integer.parseInt(text(row, R.id.tvSec)));
	}

	private static int color(View row) {
		// The grab button's background must be a ColorDrawable; any other drawable type fails the
		// cast.
		return ((ColorDrawable) row.findViewById(R.id.tvGetOrder).getBackground()).getColor();
	}

	/**
	 * Asserts that each id is VISIBLE or, when visible is false, that it is not; GONE and
	 * INVISIBLE both count as hidden.
	 */
	private static void shown(View row, boolean visible, int... ids) {
		for (int id : ids) {
			assertEquals(visible, row.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}
}
