/*
 * Keeps one DataCache per absolute directory path in a static map and creates the directory on
 * first request; get is synchronized, so concurrent callers for the same path share one instance.
 */
package com.bm.ghospital.cache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 磁盘缓存目录（GHApplication 保存json用），同一目录只有一个实例。
 */
public class DataCache {
	private static Map<String, DataCache> mInstanceMap = new HashMap<String, DataCache>();
	private final File cacheDir;

	private DataCache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static synchronized DataCache get(File cacheDir) {
		DataCache cache = mInstanceMap.get(cacheDir.getAbsolutePath());
		if (cache == null) {
			cache = new DataCache(cacheDir);
			mInstanceMap.put(cacheDir.getAbsolutePath(), cache);
		}
		return cache;
	}
}
