/*
 * Registers a driver by collecting phone, verification code, name, ID card, WeChat id, car number
 * and a car photo. A multipart request then uploads these fields together with the photo file. A
 * separate request asks the server to send a verification code to the entered phone. The imgPath
 * field is shared state: choosePic sets it and the camera writes to it. onActivityResult rotates
 * or crops the image and saves it back to that path, and checkForm and register require that the
 * file exists and is not empty. The picker's result codes tie the camera, album and crop steps
 * together in onActivityResult.
 */
package com.garvadex.flyingorder.activity;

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
import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.base.BaseActivity;
import com.garvadex.flyingorder.bean.BaseBean;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.dialog.ProgressDialog;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.utils.CommonUtils;
import com.garvadex.flyingorder.utils.FileUtils;
import com.garvadex.flyingorder.utils.ImageLoaderRoundManager;
import com.garvadex.flyingorder.utils.ImageUtils;
import com.garvadex.flyingorder.utils.JsonValidator;
import com.garvadex.flyingorder.utils.UIUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private View layoutChoosePic;
    private ImageView ivCarPic;
    private TextView tvBtnRegister;
    /**
     * imgPath stays empty until choosePic runs, and checkForm rejects both an empty path and a
     * file of zero length.
     */
    private String imgPath = "";
    private EditText etPhone, etVerifyCode, etName, etIdCard, etWechat, etCarNumber;
    /**
     * carBitmap keeps the last bitmap returned by the crop step.
     */
    private Bitmap carBitmap;
    private TextView tvGetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        initTitleBar("注册信息", this, "", null, "");
        layoutChoosePic = findViewById(R.id.layoutChoosePic);
        ivCarPic = (ImageView) findViewById(R.id.ivCarPic);
        tvBtnRegister = (TextView) findViewById(R.id.tvBtnRegister);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        etName = (EditText) findViewById(R.id.etName);
        etIdCard = (EditText) findViewById(R.id.etIdCard);
        etWechat = (EditText) findViewById(R.id.etWechat);
        etCarNumber = (EditText) findViewById(R.id.etCarNumber);
        layoutChoosePic.setOnClickListener(this);
        tvBtnRegister.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
    }

    private void getCode() {
        String phone = etPhone.getText().toString();
        // Here the phone is only checked for emptiness, not for format with isMobileNO as
        // checkForm does, so any non-empty text is sent.
        if (!TextUtils.isEmpty(phone)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            // The progress dialog opened here is closed in both onError and onResponse.
            ProgressDialog.showProgress(this, "");
            OkHttpClientManager.postAsyn(UrlConstant.getVerifyCode, params, new OkHttpClientManager.StringCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.d("http", "" + e.getMessage());
                    ProgressDialog.closeProgress();
                }

                @Override
                public void onResponse(String response) {
                    ProgressDialog.closeProgress();
                    Log.d("http", response);
                    JsonValidator validator = new JsonValidator();
                    boolean isJson = validator.validate(response);
                    // A non-JSON reply is ignored without a message, and a reply without an error
                    // shows nothing. Only a server error message reaches the user.
                    if (isJson) {
                        BaseBean bean = JSON.parseObject(response, BaseBean.class);
                        if (bean.isError()) {
                            UIUtils.showToastSafe(bean.getMessage());
                        }
                    }
                }
            });
        } else {
            UIUtils.showToastSafe("请输入手机号");
        }
    }

    /**
     * The checks run in a fixed order, and the first failure shows its toast and stops. For
     * example, a filled but badly formatted phone shows the format message and the verification
     * code is not checked. The method returns true only when every check passes.
     */
    private boolean checkForm() {
        boolean flag = false;
        String phone = etPhone.getText().toString();
        String verifyCode = etVerifyCode.getText().toString();
        String name = etName.getText().toString();
        String idCard = etIdCard.getText().toString();
        String wechat = etWechat.getText().toString();
        String carNumber = etCarNumber.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            UIUtils.showToastSafe("请输入手机号");
        } else if (!CommonUtils.isMobileNO(phone)) {
            UIUtils.showToastSafe("请输入正确的手机号");
        } else if (TextUtils.isEmpty(verifyCode)) {
            UIUtils.showToastSafe("请输入验证码");
        } else if (TextUtils.isEmpty(name)) {
            UIUtils.showToastSafe("请输入姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            UIUtils.showToastSafe("请输入身份证号");
        } else if (TextUtils.isEmpty(wechat)) {
            UIUtils.showToastSafe("请输入微信号");
        } else if (TextUtils.isEmpty(carNumber)) {
            UIUtils.showToastSafe("请输入车牌号");
        } else if (TextUtils.isEmpty(imgPath) || new File(imgPath).length() == 0) {
            UIUtils.showToastSafe("请上传车辆照片");
        } else {
            flag = true;
        }

        return flag;
    }

    private void register() {
        if (checkForm()) {
            // The fields are read again after validation to build the multipart form fields.
            String phone = etPhone.getText().toString();
            String verifyCode = etVerifyCode.getText().toString();
            String name = etName.getText().toString();
            String idCard = etIdCard.getText().toString();
            String wechat = etWechat.getText().toString();
            String carNumber = etCarNumber.getText().toString();
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("verifyCode", verifyCode);
            params.put("name", name);
            params.put("idCard", idCard);
            params.put("wechat", wechat);
            params.put("carNumber", carNumber);
            try {
                ProgressDialog.showProgress(this, "");
                // This postAsyn overload takes the callback, the photo file, the form field name
                // "file" and the text params. It declares IOException, which is why the call sits
                // in the try block.
                OkHttpClientManager.postAsyn(UrlConstant.register, new OkHttpClientManager.StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        ProgressDialog.closeProgress();
                        Log.d("http", response);
                        JsonValidator validator = new JsonValidator();
                        boolean isJson = validator.validate(response);
                        if (isJson) {
                            BaseBean bean = JSON.parseObject(response, BaseBean.class);
                            if (bean.isError()) {
                                UIUtils.showToastSafe(bean.getMessage());
                            } else {
                                UIUtils.showToastSafe("注册成功！");
                                // On success the screen finishes and returns to whichever activity
                                // opened it.
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // Network errors only close the progress dialog and show no message to the
                        // user.
                        ProgressDialog.closeProgress();
                    }
                }, new File(imgPath), "file", params);
            } catch (IOException e) {
                e.printStackTrace();
                // The catch closes the progress dialog that was opened just before the call
                // failed.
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
            case R.id.tvGetCode:
                getCode();
                break;
            case R.id.btnTitleLeft:
                finish();
                break;
        }
    }

    /**
     * These request codes let onActivityResult tell the results apart, and the crop result is
     * expected under REQ_CROP_CODE. The album and crop codes are public, so code outside this
     * class can reference them.
     */
    private static final int REQ_CAMERA_CODE = 1002;
    public static final int REQ_ALBUM_CODE = 1013;
    public static final int REQ_CROP_CODE = 1014;

    private void choosePic() {
        // Each opening of the picker assigns a new timestamped path, even if the user then
        // cancels. Cancelling therefore leaves imgPath pointing at a file that was never written,
        // and checkForm rejects it.
        imgPath = FileUtils.getIconDir() + System.currentTimeMillis() + "_icon.jpg";
        AlertView alertView = new AlertView(null, null, "取消",
                null, new String[]{"相机", "相册"}, RegisterActivity.this,
                AlertView.Style.ActionSheet,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                Intent intentCamera = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);

                                intentCamera.putExtra(
                                        MediaStore.EXTRA_VIDEO_QUALITY, 1);

                                File out = new File(imgPath);

                                // The camera is given a file Uri as EXTRA_OUTPUT, so the full-size
                                // photo is written straight to imgPath.
                                Uri uri = Uri.fromFile(out);

                                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                        uri);

                                startActivityForResult(intentCamera,
                                        REQ_CAMERA_CODE);
                                break;
                            case 1:
                                Intent intent = new Intent(
                                        Intent.ACTION_PICK, null);
                                intent.setDataAndType(
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(intent, REQ_ALBUM_CODE);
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
        // Cancelled or failed results return here, leaving imgPath unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CAMERA_CODE) {
            Bitmap bitmap = ImageUtils.getLoacalBitmap(this, imgPath);

            try {
                ExifInterface exifInterface = new ExifInterface(imgPath);
                int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // A null bitmap counts as 0 by 0, so width > height is false and the EXIF
                // orientation is used as read.
                int width = bitmap == null ? 0 : bitmap.getWidth();
                int height = bitmap == null ? 0 : bitmap.getHeight();
                // A landscape bitmap is forced to ROTATE_90 whatever EXIF says. For example, a
                // 4000x3000 image is rotated, while a 3000x4000 image keeps its EXIF value.
                if (width > height) {
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                }
                Bitmap newBitmap = ImageUtils.getTotateBitmap(bitmap, orientation);
                File out = new File(imgPath);
                // The rotated image overwrites the same file, so register uploads the corrected
                // orientation.
                ImageUtils.saveMyBitmap(out, newBitmap);
                // Both bitmaps are recycled only after saving and must not be used after this
                // point.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (newBitmap != null) {
                    newBitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            ImageLoaderRoundManager.getImageLoader().displayImage("file://" + imgPath, ivCarPic);
        } else if (requestCode == REQ_ALBUM_CODE) {
            // The content Uri of the picked image is handed to the crop step, whose result comes
            // back as REQ_CROP_CODE.
            ImageUtils.cropPhoto(this, data.getData());
        } else if (requestCode == REQ_CROP_CODE) {
            if (data != null) {
                // The cropped image comes back as a Bitmap in the "data" extra.
                Bundle extras = data.getExtras();
                carBitmap = extras.getParcelable("data");
                if (carBitmap != null) {
                    // The crop is saved into the imgPath set in choosePic, and that file is the
                    // one register uploads.
                    File out = new File(imgPath);
                    try {
                        ImageUtils.saveMyBitmap(out, carBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ImageLoaderRoundManager.getImageLoader().displayImage("file://" + imgPath, ivCarPic);
                }
            }
        }
    }

}
