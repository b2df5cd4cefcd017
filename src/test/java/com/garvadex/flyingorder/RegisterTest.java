/*
 * Robolectric tests of driver registration: opening the register screen from the login link,
 * checking the order in which the form's toasts ask for fields, and giving a car photo by camera
 * or by album plus crop. For the camera, takePhoto writes a JPEG with an EXIF orientation to the
 * requested output path and then delivers RESULT_OK. The second test then registers against
 * backend, logs in with the code it was sent and downloads the stored photo to check that it is
 * the cropped one. pick takes the next started-for-result request, so each photo step must follow
 * the click that started it.
 */
package com.garvadex.flyingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.flyingorder.activity.LoginActivity;
import com.garvadex.flyingorder.activity.RegisterActivity;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 3: register from the login screen's link. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends AppTestBase {

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the photo row and picks 相机 (0) or 相册 (1) in the action sheet; returns the started request. */
	static IntentForResult pick(Activity a, int item) {
		// Assumes the click shows the action sheet at once, since only the latest dialog gets
		// clicked.
		a.findViewById(R.id.layoutChoosePic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Taking the request removes it from the shadow's queue, so the next call sees the next
		// started activity.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** As the camera app would: writes a w x h JPEG, left half red, with the EXIF orientation, where the request asked. */
	static File takePhoto(Activity a, int w, int h, int orientation) throws Exception {
		IntentForResult camera = pick(a, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo goes to the path of the EXTRA_OUTPUT uri, so the activity must supply a uri
		// whose path is a writable file.
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// Columns below w / 2 are red: for w = 20, x 0..9 are red and x 10..19 stay blue.
		for (int x = 0; x < w / 2; x++) {
			for (int y = 0; y < h; y++) {
				photo.setPixel(x, y, Color.RED);
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The orientation is added after compressing because Bitmap.compress writes no orientation
		// tag; saveAttributes rewrites the file in place.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		// The empty result intent matches a camera that only writes the file and returns no data.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		return file;
	}

	/** Waits until the car photo view shows a picture of the given width:height shape. */
	static void waitForShown(Activity a, int w, int h) throws Exception {
		ImageView view = a.findViewById(R.id.ivCarPic);
		// Only the sign of width minus height is compared, so (40, 20) accepts any bitmap wider
		// than high and (30, 30) accepts any square.
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable && Integer.signum(w - h) == Integer.signum(
				((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() - ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight()));
	}

	static boolean red(int color) {
		// Uses thresholds rather than equality, since JPEG at quality 95 shifts colours slightly.
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	/** The camera comes back without writing a photo: nothing breaks and there is still no photo to send. */
	static void noPhotoFromCamera(Activity a) {
		shadowOf(a).receiveResult(pick(a, 0).intent, Activity.RESULT_OK, new Intent());
		// Cleared so that the assertion below reads the toast of this click, not an earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.tvBtnRegister).performClick();
		assertEquals("请上传车辆照片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getCodeAndTheFormsChecks() throws Exception {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.layoutRegister).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// The login screen finishes itself, and its started intent is reused to build the register
		// screen.
		assertTrue(login.isFinishing());
		Activity a = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();

		a.findViewById(R.id.tvGetCode).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// Paired with values by index; etPhone appears twice so that a 7-digit number first draws
		// the wrong-number toast before a valid 11-digit one is typed.
		int[] fields = { R.id.etPhone, R.id.etPhone, R.id.etVerifyCode, R.id.etName, R.id.etIdCard, R.id.etWechat, R.id.etCarNumber };
		String[] values = { "1380000", "13700000001", "123456", "王五", "440101199001011234", "wx1", "粤B11111" };
		String[] toasts = { "请输入手机号", "请输入正确的手机号", "请输入验证码", "请输入姓名", "请输入身份证号", "请输入微信号", "请输入车牌号", "请上传车辆照片" };
		// Each pass clicks, expects toast i, then fills field i; with eight toasts and seven
		// fields, the last pass only checks the photo toast on a full form.
		for (int i = 0; i < toasts.length; i++) {
			a.findViewById(R.id.tvBtnRegister).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				type(a, fields[i], values[i]);
			}
		}
		noPhotoFromCamera(a);
		a.findViewById(R.id.tvGetCode).performClick();
		// Passes once backend holds a code for the phone typed above.
		waitFor(() -> backend.lastCode("13700000001") != null);
	}

	@Test
	public void cameraAndAlbumPhotosThenSubmitAndLogIn() throws Exception {
		Activity a = Robolectric.setupActivity(RegisterActivity.class);
		// Camera: a portrait shot tagged "rotate 90" comes out landscape, left (red) side on top.
		File shot = takePhoto(a, 20, 40, ExifInterface.ORIENTATION_ROTATE_90);
		Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
		assertEquals(40, saved.getWidth());
		// ROTATE_90 turns the red left columns into the top rows, so rows 0..9 are red: (20, 2) is
		// red and (20, 17) is blue.
		assertTrue(red(saved.getPixel(20, 2)) && !red(saved.getPixel(20, 17)));
		waitForShown(a, 40, 20);
		// A landscape shot is turned upright whatever its tag says.
		shot = takePhoto(a, 40, 20, ExifInterface.ORIENTATION_NORMAL);
		// Width 20 means the landscape 40 x 20 file was rewritten as portrait even though its tag
		// says NORMAL.
		assertEquals(20, BitmapFactory.decodeFile(shot.getPath()).getWidth());
		waitForShown(a, 20, 40);

		// Album: the picked picture goes to the system crop; its returned bitmap is saved and shown.
		IntentForResult album = pick(a, 1);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The album result points at the last camera file.
		Uri picked = Uri.fromFile(shot);
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The test pins the request code the activity uses for the crop.
		assertEquals(1014, crop.requestCode);
		assertEquals(picked, crop.intent.getData());
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
		Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.GREEN);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForShown(a, 30, 30);

		String phone = "13700000002";
		type(a, R.id.etPhone, phone);
		a.findViewById(R.id.tvGetCode).performClick();
		waitFor(() -> backend.lastCode(phone) != null);
		String code = backend.lastCode(phone);
		String[] form = { code, "赵六", "440101199001015678", "wx2", "粤C22222" };
		int[] ids = { R.id.etVerifyCode, R.id.etName, R.id.etIdCard, R.id.etWechat, R.id.etCarNumber };
		for (int i = 0; i < ids.length; i++) {
			type(a, ids[i], form[i]);
		}
		a.findViewById(R.id.tvBtnRegister).performClick();
		// Success finishes the register screen, and the toast is checked after that.
		waitFor(a::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());

		// The new driver logs in with the code as first password; the uploaded photo is the cropped one.
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		LoginTest.login(login, phone, code);
		LoginTest.assertOpensMain(login);
		assertEquals("粤C22222", LoginUserUtil.getLoginUser().getCarNumber());
		byte[] photo = new OkHttpClient().newCall(new Request.Builder()
				.url("http://203.0.113.10/upload/" + LoginUserUtil.getLoginUser().getCarPhotoUrl()).build())
				.execute().body().bytes();
		Bitmap uploaded = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		// Width 30 and a centre that is not red tell the green crop apart from the camera shots,
		// which have a red half and widths of 40 or 20.
		assertEquals(30, uploaded.getWidth());
		assertFalse(red(uploaded.getPixel(15, 15)));
	}
}
