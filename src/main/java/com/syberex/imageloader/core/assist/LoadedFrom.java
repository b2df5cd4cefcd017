package com.syberex.imageloader.core.assist;

public enum LoadedFrom {
	NETWORK, DISC_CACHE, MEMORY_CACHE
}
