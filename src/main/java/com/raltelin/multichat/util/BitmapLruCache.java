/*
 * LruCache subclass behind BitmapCache. It weighs each drawable in kilobytes through
 * BitmapCache.sizeOf and unpins RecyclingBitmapDrawable values when they leave.
 */
package com.raltelin.multichat.util;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache {

	final BitmapCache owner;

	BitmapLruCache(BitmapCache bitmapCache, int maxSize) {
		super(maxSize);
		this.owner = bitmapCache;
	}

	/**
	 * Integer division, so a 40000-byte bitmap counts as 39.
	 */
	protected int sizeOfBitmap(String key, BitmapDrawable value) {
		return BitmapCache.sizeOf(value) / 1024;
	}

	/**
	 * LruCache calls this for eviction, explicit removal and replacement alike, so each departing
	 * recycling drawable is unpinned.
	 */
	@Override
	protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
		recycleEvicted (evicted, (String) key, (BitmapDrawable) oldValue, (BitmapDrawable) newValue);
	}

	protected void recycleEvicted(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {

		if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
			// The removed entry is a recycling drawable, so notify it
			// that it has been removed from the memory cache
			((RecyclingBitmapDrawable) oldValue).setPinned(false);
		}
	}	
	
	@Override
	protected int sizeOf(Object key, Object value) {
		return sizeOfBitmap((String) key, (BitmapDrawable) value);
	}

}
