/*
 * Collects a driver's ID card number, plate number and a vehicle photo, shows phone and name
 * read-only from the logged-in user, and uploads them in one multipart request. choosePic reserves
 * a fresh file path in imgPath before the picker opens. The camera writes straight to that path,
 * while an album pick goes through a crop step whose returned bitmap is then saved there.
 * checkForm and register both read imgPath afterwards, so the photo counts only once a non-empty
 * file exists at the path last reserved. A successful server reply closes the screen.
 */
package com.garvadex.flyingorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.garvadex.flyingorder.MyConstants;
import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.base.BaseActivity;
import com.garvadex.flyingorder.bean.BaseBean;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.dialog.ProgressDialog;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.utils.FileUtils;
import com.garvadex.flyingorder.utils.ImageLoaderRoundManager;
import com.garvadex.flyingorder.utils.ImageUtils;
import com.garvadex.flyingorder.utils.JsonValidator;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.garvadex.flyingorder.utils.UIUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 补充信息
 */
public class ModRegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText etIdCard, etCarNumber;
	private View layoutChoosePic;
	private ImageView ivCarPic;

	private TextView tvBtnRegister;
	/**
	 * Typed as TextView because phone and name are only filled in from the login user; register
	 * never reads them back or sends them.
	 */
	private TextView etPhone, etName;
	/**
	 * Holds the last cropped bitmap only; the upload reads the file at imgPath, not this field.
	 */
	private Bitmap carBitmap;
	/**
	 * Starts empty so checkForm rejects the form until a picture is chosen, and gets a new
	 * timestamped name each time the picker opens.
	 */
	private String imgPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_register);
		initView();
	}

	private void initView() {
		initTitleBar("补充信息", this, "", null, "");
		layoutChoosePic = findViewById(R.id.layoutChoosePic);
		ivCarPic = (ImageView) findViewById(R.id.ivCarPic);

		tvBtnRegister = (TextView) findViewById(R.id.tvBtnRegister);

		etPhone = (TextView) findViewById(R.id.etPhone);
		etName = (TextView) findViewById(R.id.etName);
		etIdCard = (EditText) findViewById(R.id.etIdCard);
		etCarNumber = (EditText) findViewById(R.id.etCarNumber);

		layoutChoosePic.setOnClickListener(this);
		tvBtnRegister.setOnClickListener(this);

		// Assumes a logged-in user; register repeats the same lookup for the id.
		etPhone.setText(LoginUserUtil.getLoginUser().getPhone());
		etName.setText(LoginUserUtil.getLoginUser().getName());
	}

	/**
	 * 验证表单信息
	 */
	private boolean checkForm() {
		String idCard = etIdCard.getText().toString();
		String carNumber = etCarNumber.getText().toString();
		if (TextUtils.isEmpty(idCard)) {
			UIUtils.showToastSafe("请输入身份证号");
		} else if (TextUtils.isEmpty(carNumber)) {
			UIUtils.showToastSafe("请输入车牌号");
		} else if (TextUtils.isEmpty(imgPath) || new File(imgPath).length() == 0) {
			UIUtils.showToastSafe("请上传车辆照片");
		} else {
			return true;
		}

		return false;
	}

	private void register() {
		if (checkForm()) {
			String idCard = etIdCard.getText().toString();
			String carNumber = etCarNumber.getText().toString();
			HashMap<String, String> params = new HashMap<String, String>();
			// The user id and the two form fields travel as text parts next to the image, which is
			// sent under the part name "file".
			params.put("id", LoginUserUtil.getLoginUser().getId().toString());
			params.put("idCard", idCard);
			params.put("carNumber", carNumber);
			try {
				ProgressDialog.showProgress(this, "");
				OkHttpClientManager.postAsyn(
						UrlConstant.mod_register,
						new OkHttpClientManager.StringCallback() {
							@Override
							public void onError(Request request, Exception e) {
								// A network failure only dismisses the dialog; no message reaches
								// the user and the form keeps its contents.
								ProgressDialog.closeProgress();
							}

							@Override
							public void onResponse(String response) {
								ProgressDialog.closeProgress();
								Log.d("http", response);
								JsonValidator validator = new JsonValidator();
								boolean isJson = validator.validate(response);
								// A reply that is not valid JSON is only logged, leaving the
								// screen open with no message.
								if (isJson) {
									BaseBean bean = JSON.parseObject(response,
											BaseBean.class);
									if (bean.isError()) {
										UIUtils.showToastSafe(bean.getMessage());
									} else {
										UIUtils.showToastSafe("注册成功！");
										finish();
									}
								}
							}
						}, new File(imgPath), "file", params);
			} catch (IOException e) {
				// Preparing the upload can fail with IOException before any callback runs, so the
				// dialog opened above is closed here as well.
				e.printStackTrace();
				ProgressDialog.closeProgress();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutChoosePic:
			choosePic();
			break;
		case R.id.tvBtnRegister:
			register();
			break;
		case R.id.btnTitleLeft:
			finish();
			break;
		}
	}

	private void choosePic() {
		// The millisecond timestamp gives each opening its own file, so an earlier photo is never
		// overwritten; the path is reserved even if the user later cancels.
		imgPath = FileUtils.getIconDir() + System.currentTimeMillis()
				+ "_icon.jpg";
		AlertView alertView = new AlertView(null, null, "取消", null,
				new String[] { "相机", "相册" }, this, AlertView.Style.ActionSheet,
				new OnItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {
						// Positions follow the button labels: 0 is the camera, 1 is the album.
						switch (position) {
						case 0:
							Intent intentCamera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intentCamera.putExtra(
									MediaStore.EXTRA_VIDEO_QUALITY, 1);
							File out = new File(imgPath);
							Uri uri = Uri.fromFile(out);
							// EXTRA_OUTPUT makes the camera app write the full image to imgPath,
							// which is why the camera branch of onActivityResult reads the file
							// instead of the returned intent.
							intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intentCamera, MyConstants.INTENT_FOR_RESULT_MAIN_TO_CAMERA);
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, MyConstants.INTENT_FOR_RESULT_TO_ALBUM);
							break;
						}

					}

				});
		alertView.setCancelable(true);
		alertView.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving imgPath pointing at whatever file, if any, exists
		// there.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MyConstants.INTENT_FOR_RESULT_MAIN_TO_CAMERA:
				// 拍照返回：按方向旋转后覆盖保存
				Bitmap bitmap = ImageUtils.getLoacalBitmap(this, imgPath);
				try {
					ExifInterface exif = new ExifInterface(imgPath);
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					// A landscape bitmap, such as 4000x3000, is forced to a 90-degree rotation
					// regardless of its EXIF tag; portrait images keep the EXIF value.
					if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
						orientation = ExifInterface.ORIENTATION_ROTATE_90;
					}

					Bitmap newBitmap = ImageUtils.getTotateBitmap(bitmap,
							orientation);
					File out = new File(imgPath);
					// Saving back to the same path means the upload sends the rotated image; both
					// bitmaps are then recycled to release their pixel memory.
					ImageUtils.saveMyBitmap(out, newBitmap);
					if (null != bitmap) {
						bitmap.recycle();
					}
					if (null != newBitmap) {
						newBitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs even when reading EXIF or saving failed, so the preview then shows the file
				// as the camera left it.
				ImageLoaderRoundManager.getImageLoader().displayImage(
						"file://" + imgPath, ivCarPic);
				break;

			case MyConstants.INTENT_FOR_RESULT_TO_ALBUM:
				// 相册返回：进入裁剪
				Uri uri = data.getData();
				// The picked image is not stored directly; only the cropped bitmap that comes back
				// later is written to imgPath.
				ImageUtils.cropPhoto(this, uri);
				break;

			case MyConstants.INTENT_FOR_RESULT_TO_CROP:
				// 裁剪返回
				if (data != null) {
					Bundle extras = data.getExtras();
					// The cropped image arrives as a bitmap in the "data" extra and is saved over
					// imgPath so checkForm and the upload see it as a file.
					this.carBitmap = extras.getParcelable("data");
					if (null != carBitmap) {
						File out = new File(imgPath);
						try {
							ImageUtils.saveMyBitmap(out, carBitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
						ImageLoaderRoundManager.getImageLoader().displayImage(
								"file://" + imgPath, ivCarPic);
					}
				}
				break;
			}
		}
	}
}
