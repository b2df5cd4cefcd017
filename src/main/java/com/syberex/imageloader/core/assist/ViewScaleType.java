package com.syberex.imageloader.core.assist;

import android.widget.ImageView;

/**
 *         图片调整类型
 */
public enum ViewScaleType {
	FIT_INSIDE,

	CROP;

	public static ViewScaleType fromImageView(ImageView imageView) {
		switch (imageView.getScaleType()) {
		case FIT_CENTER:
		case FIT_XY:
		case FIT_START:
		case FIT_END:
		case CENTER_INSIDE:
			return FIT_INSIDE;
		}
		return CROP;
	}
}
