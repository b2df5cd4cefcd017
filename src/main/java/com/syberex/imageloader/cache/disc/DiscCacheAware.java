package com.syberex.imageloader.cache.disc;

import java.io.File;

public interface DiscCacheAware {

	File get(String key);

	void put(String key, File file);

	void clear();
}
