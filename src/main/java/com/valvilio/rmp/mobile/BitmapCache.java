/*
 * Keeps one lazily created, process-wide LRU cache of bitmaps keyed by string, sized to an eighth
 * of the VM's maximum heap measured in kilobytes.
 */
package com.valvilio.rmp.mobile;

import android.graphics.Bitmap;
import android.util.LruCache;

@SuppressWarnings("WeakerAccess")
class BitmapCache {

	private static BitmapCache instance;
	final int maxMemoryKb;
	final int cacheSize;
	private LruCache<String, Bitmap> cache;

	private BitmapCache() {
		maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// For example, a 256 MB heap limit gives maxMemoryKb 262144 and cacheSize 32768.
		cacheSize = maxMemoryKb/8;
		cache = new BitmapLruCache(this,cacheSize);
	}

	static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	void putBitmap(String key, Bitmap value) {
		// An existing entry is never replaced and null bitmaps are dropped, so the first bitmap
		// stored under a key stays.
		if (cache.get(key) == null && value != null) {
			cache.put(key, value);
		}

	}

	Bitmap getBitmap(String key) {
		return cache.get(key);
	}
}
