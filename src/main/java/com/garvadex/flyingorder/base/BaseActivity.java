/*
 * Base screen for other activities to extend. On creation it installs the crash handler and
 * records itself as the context. It also offers toast shortcuts and a shared title bar with
 * optional left and right buttons. Each start of another activity and each finish is followed by a
 * slide transition: in from the right when opening, back from the left when closing. Subclasses
 * must set a layout that holds the title bar views before calling initTitleBar.
 */
package com.garvadex.flyingorder.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.utils.CommonUtils;
import com.garvadex.flyingorder.utils.CrashHandler;

public class BaseActivity extends Activity {
	protected Button btnTitleLeft;
	protected Button btnTitleRight;
	protected TextView tvTitle;
	protected Context context;

	/**
	 * Looks the views up in the current content view. A layout lacking these ids leaves the fields
	 * null, and initTitleBar then fails on the first setText.
	 */
	private void findTitleBarView() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		tvTitle = (TextView) findViewById(R.id.tvTitleText);
	}

	protected void initTitleBar(String title) {
		// Passing null listeners hides both buttons, leaving only the title text.
		initTitleBar(title, null, null, null, null);
	}

	protected void initTitleBar(String title, View.OnClickListener listenerLeft,
			String titleLeft, View.OnClickListener listenerRight, String titleRight) {
		findTitleBarView();
		tvTitle.setText(title);
		// 设置左边按钮
		if (listenerLeft == null) {
			// A button without a listener is hidden, and its label argument is ignored.
			btnTitleLeft.setVisibility(View.GONE);
		} else {
			btnTitleLeft.setText(titleLeft);
			btnTitleLeft.setVisibility(View.VISIBLE);
			btnTitleLeft.setOnClickListener(listenerLeft);
		}
		// 设置右边按钮
		if (listenerRight == null) {
			btnTitleRight.setVisibility(View.GONE);
		} else {
			btnTitleRight.setText(titleRight);
			btnTitleRight.setVisibility(View.VISIBLE);
			btnTitleRight.setOnClickListener(listenerRight);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化异常统计
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Runs before context is assigned, so context stays null until this method has finished.
		crashHandler.init(getApplicationContext(), this);

		context = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void toast(String message) {
		CommonUtils.toast(this, message);
	}

	protected void toast(int messageResId) {
		CommonUtils.toast(this, messageResId);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Called straight after the start call so that it replaces the default transition for this
		// launch.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		// Uses the mirror of the opening animation pair, so the closing screen slides back out to
		// the right.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
