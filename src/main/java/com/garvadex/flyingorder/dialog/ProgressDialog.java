/*
 * Keeps at most one loading dialog, in a static field. showProgress closes any current one before
 * it creates and shows a new one, and closeProgress dismisses it and clears the field, so a second
 * close does nothing.
 */
package com.garvadex.flyingorder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvadex.flyingorder.R;

/**
 * 网络请求时的加载框，同一时间只显示一个
 */
public class ProgressDialog extends Dialog {
	private static ProgressDialog progressDialog;

	private ProgressDialog(Context context, String msg) {
		super(context, R.style.DialogProgress);
		setContentView(R.layout.dialog_progress_loading);
		setCanceledOnTouchOutside(false);
		TextView textViewContent = (TextView) findViewById(R.id.textViewContent);
		textViewContent.setText(msg);
		// A null or empty message hides the text view and leaves the rest of the layout showing.
		textViewContent.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}

	public static void showProgress(Context context, String msg) {
		closeProgress();
		progressDialog = new ProgressDialog(context, msg);
		progressDialog.show();
	}

	public static void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
