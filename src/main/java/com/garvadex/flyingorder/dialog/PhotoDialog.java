/*
 * An untitled dialog offering camera, album and cancel. The camera and album taps run the
 * callbacks given to the setters, and every tap then closes the dialog.
 */
package com.garvadex.flyingorder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.garvadex.flyingorder.R;

/**
 * 选择照片：拍照、相册、取消
 */
public class PhotoDialog extends Dialog implements View.OnClickListener {
	private DialogCallback cameraCall;
	private DialogCallback albumCall;

	public PhotoDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_photo);
		findViewById(R.id.tvCamera).setOnClickListener(this);
		findViewById(R.id.tvAlbum).setOnClickListener(this);
		findViewById(R.id.tvCancel).setOnClickListener(this);
	}

	public void setCameraCall(DialogCallback cameraCall) {
		this.cameraCall = cameraCall;
	}

	public void setAlbumCall(DialogCallback albumCall) {
		this.albumCall = albumCall;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCamera:
			// Both callbacks must be set before the dialog is shown, because they are called here
			// without a null check.
			cameraCall.Click();
			break;
		case R.id.tvAlbum:
			albumCall.Click();
			break;
		}
		// Runs after any tap, and closing the dialog is all the cancel button does.
		dismiss();
	}
}
