/*
 * Stand-in for the AlertView library (com.bigkoo:alertview), which no registry serves: the same
 * constructor, setCancelable and show, drawn as a plain android.app.AlertDialog list built in code.
 * Items: destructive ones, then the others, then cancel. A pick calls back with its index
 * (cancel: -1) and closes the dialog.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
	public enum Style {
		ActionSheet
	}

	private final AlertDialog.Builder builder;
	private boolean cancelable = true;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, final OnItemClickListener onItemClickListener) {
		final List<String> items = new ArrayList<>();
		if (destructive != null) {
			items.addAll(Arrays.asList(destructive));
		}
		if (others != null) {
			items.addAll(Arrays.asList(others));
		}
		final int count = items.size();
		if (cancel != null) {
			items.add(cancel);
		}
		builder = new AlertDialog.Builder(context).setTitle(title != null ? title : msg);
		builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(AlertView.this, which < count ? which : -1);
				}
			}
		});
	}

	public AlertView setCancelable(boolean isCancelable) {
		cancelable = isCancelable;
		return this;
	}

	public void show() {
		AlertDialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}
}
