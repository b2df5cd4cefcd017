/*
 * Signs a driver in with phone and password and remembers the credentials for next time. initView
 * binds the form, refills it from CommonPreference and logs in at once when both a phone and a
 * password were saved; otherwise the login button calls login. login posts the form. Only a valid,
 * non-error JSON reply stores the credentials, records the parsed DriverInfo as the current user
 * and replaces this screen with MainActivity.
 */
package com.garvadex.flyingorder.activity;

import android.content.Intent;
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
import com.garvadex.flyingorder.bean.DriverInfo;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.dialog.ProgressDialog;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.utils.CommonPreference;
import com.garvadex.flyingorder.utils.JsonValidator;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.garvadex.flyingorder.utils.UIUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private View layoutRegister;
	
	private TextView tvBtnLogin;
	
	private EditText etPhone, etCarNumber, etPassword;
	
	/**
	 * Form values copied in login. The response callback saves these copies, not the fields' text
	 * at reply time.
	 */
	private String phone, carNumber, password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}
	
	private void initView(){
		
		layoutRegister = findViewById(R.id.layoutRegister);
		tvBtnLogin = (TextView) findViewById(R.id.tvBtnLogin);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCarNumber = (EditText) findViewById(R.id.etCarNumber);
		etPassword = (EditText) findViewById(R.id.etPassword);
		
		layoutRegister.setOnClickListener(this);
		tvBtnLogin.setOnClickListener(this);
		
		// An empty default means a missing key leaves its field blank and, for phone or password,
		// skips the automatic login.
		phone = CommonPreference.getStringValue("telephone", "");
		carNumber = CommonPreference.getStringValue("car_number", "");
		password = CommonPreference.getStringValue("password", "");
		
		if(!TextUtils.isEmpty(phone)){
			etPhone.setText(phone);
		}
		
		if(!TextUtils.isEmpty(carNumber)){
			etCarNumber.setText(carNumber);
		}
		
		if(!TextUtils.isEmpty(password)){
			etPassword.setText(password);
		}
		
		// Car number is not required here because login does not send it; it is only stored for
		// refilling the form.
		if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)){
			login();
		}
		
	}
	
	private void login(){
		phone = etPhone.getText().toString();
		carNumber = etCarNumber.getText().toString();
		password = etPassword.getText().toString();
	
		String url = UrlConstant.login;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phone", phone);
		paramsMap.put("password", password);
		paramsMap.put("osType", "2");
		
		// The dialog is closed on both the error path and the response path, so each request
		// started here dismisses it.
		ProgressDialog.showProgress(this, "");
		OkHttpClientManager.postAsyn(url, paramsMap,new OkHttpClientManager.StringCallback() {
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
				// A body that is not JSON is reported with a toast, and nothing is stored.
				boolean isJson = validator.validate(response);
				if(!isJson){
					UIUtils.showToastSafe("后台接口异常");
				}else{
					
					BaseBean bean = JSON.parseObject(response, BaseBean.class);
					
					// A server-side error shows the server's message and keeps the user on this
					// screen.
					if (bean.isError()) {
						UIUtils.showToastSafe(bean.getMessage());
					} else {
						// Credentials are stored only after a successful reply, so a failed
						// attempt never replaces the saved ones.
						CommonPreference.setStringValue("telephone", phone);
						CommonPreference.setStringValue("car_number", carNumber);
						CommonPreference.setStringValue("password", password);
						// The user payload sits in the data field of the envelope and is parsed
						// separately into DriverInfo.
						DriverInfo user = JSON.parseObject(bean.getData(),
								DriverInfo.class);
						LoginUserUtil.setLoginUser(user);
						
						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
						// finish removes the login screen, so Back from MainActivity does not
						// return to it.
						finish();
					}
				}
			}
		});
	
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layoutRegister:
			// Going to registration also closes this screen.
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tvBtnLogin:
			login();
			break;
		case R.id.btnTitleLeft:
			finish();
			break;
		default:
			break;
		}
	}

}
