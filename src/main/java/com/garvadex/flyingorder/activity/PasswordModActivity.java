/*
 * Lets the logged-in user change their password by entering the old one and the new one twice,
 * checks the fields locally, then posts the change. When the server accepts it, the new password
 * is also stored in CommonPreference under "password" and the screen closes.
 */
package com.garvadex.flyingorder.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.base.BaseActivity;
import com.garvadex.flyingorder.bean.BaseBean;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.dialog.ProgressDialog;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.utils.CommonPreference;
import com.garvadex.flyingorder.utils.JsonValidator;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.garvadex.flyingorder.utils.UIUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class PasswordModActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etOldPassword, etNewPassword, etConfirmPassword;

	private TextView tvSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_mod);
		initView();
	}

	private void initView() {
		initTitleBar("修改密码", this, "", null, "");
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSubmit:
			modPassword();
			break;
		case R.id.btnTitleLeft:
			finish();
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void modPassword() {
		String oldPassword = etOldPassword.getText().toString();
		// Final because the success callback stores this value after the request completes.
		final String newPassword = etNewPassword.getText().toString();
		String confirmPassword = etConfirmPassword.getText().toString();

		// Checks run in order and stop at the first failure, so only one message shows; an empty
		// confirmation fails the match check once a new password is present.
		if (TextUtils.isEmpty(oldPassword)) {
			UIUtils.showToastSafe("请填写原密码");
		} else if (TextUtils.isEmpty(newPassword)) {
			UIUtils.showToastSafe("请填写新密码");
		} else if (!newPassword.equals(confirmPassword)) {
			UIUtils.showToastSafe("新密码两遍不一致，请重新输入！");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			// The old password is only sent here; the server's reply decides whether it was
			// correct.
			params.put("id", "" + LoginUserUtil.getLoginUser().getId());
			params.put("oldPassword", oldPassword);
			params.put("newPassword", newPassword);
			ProgressDialog.showProgress(this, "");
			OkHttpClientManager.postAsyn(UrlConstant.modPassword, params,
					new OkHttpClientManager.StringCallback() {
						@Override
						public void onError(Request request, Exception e) {
							// A failed request only closes the dialog, with no message, leaving
							// the fields filled for another try.
							Log.d("http", "" + e.getMessage());
							ProgressDialog.closeProgress();
						}

						@Override
						public void onResponse(String response) {
							ProgressDialog.closeProgress();
							Log.d("http", response);
							JsonValidator validator = new JsonValidator();
							boolean isJson = validator.validate(response);
							if (isJson) {
								BaseBean bean = JSON.parseObject(response,
										BaseBean.class);
								if (bean.isError()) {
									UIUtils.showToastSafe(bean.getMessage());
								} else {
									// Reached only after the server confirms the change, so the
									// stored password is updated only for an accepted change.
									UIUtils.showToastSafe("修改成功");
									// 保存密码
									CommonPreference.setStringValue("password",
											newPassword);
									finish();
								}
							}
						}
					});
		}
	}
}
