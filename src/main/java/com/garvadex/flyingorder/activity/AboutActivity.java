/*
 * Shows the about screen, whose title bar's left button closes it, and puts "版本 " plus the
 * installed package's versionName into textView1.
 */
package com.garvadex.flyingorder.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.base.BaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar("关于", this, "", null, "");
		TextView tvVersion = (TextView) findViewById(R.id.textView1);
		try {
			tvVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package info can't be found, the label is cleared instead of
			// showing a version.
			tvVersion.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTitleLeft) {
			finish();
		}
	}
}
