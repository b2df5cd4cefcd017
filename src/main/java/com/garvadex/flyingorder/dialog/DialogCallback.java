/*
 * A single-method callback that dialog code invokes to report a click.
 */
package com.garvadex.flyingorder.dialog;

/**
 * 弹出框监听器
 * 
 */
public interface DialogCallback {
	void Click();
}
