package com.syberex.imageloader.core.assist;

public enum ImageScaleType {
	NONE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED
}
