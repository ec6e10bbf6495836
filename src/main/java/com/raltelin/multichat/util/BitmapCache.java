/*
 * Keeps decoded image drawables in one shared memory cache keyed by string. getInstance builds it
 * lazily. Its BitmapLruCache weighs entries in kilobytes through sizeOf here. put pins
 * RecyclingBitmapDrawable values, and the LRU unpins them when they leave.
 */
package com.raltelin.multichat.util;

import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

public class BitmapCache {
	
	private static BitmapCache instance = null;

	private LruCache cache;

	private BitmapCache() {

		// The budget is in kilobytes to match the entry sizes BitmapLruCache reports. For example,
		// a 256 MB heap limit is 262144 KB, and dividing by 8 gives 32768 KB.
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		memClass /= 8;
		
		this.cache = new BitmapLruCache(this, memClass);
 	}
	
	@TargetApi(12)
	public static int sizeOf(BitmapDrawable drawable) {
        if (CommonUtilFunctions.isApi12OrHigher()) {
            return drawable.getBitmap().getByteCount();
        }
        else {
            return drawable.getBitmap().getRowBytes() * drawable.getBitmap().getHeight();
        }
    }

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}
	
	public BitmapDrawable get(String imageId) {
		BitmapDrawable toReturn = null;
		
		toReturn = (BitmapDrawable) this.cache.get(imageId);

		return toReturn;
	}
	
	public void put(String imageId, BitmapDrawable bitmap) {
		
		// An id that is already cached keeps its old drawable, and the new one is neither stored
		// nor pinned.
		if (get(imageId) == null) {     // Checks the memory cache for an image

	        if (RecyclingBitmapDrawable.class.isInstance(bitmap)) {
	            // The added entry is a recycling drawable, so notify it 
	            // that it has been added into the memory cache
	            ((RecyclingBitmapDrawable)bitmap).setPinned(true);
	        }
	        this.cache.put(imageId, bitmap);
	    }
	}
	
	public void reset() {
		// Only the shared reference is replaced; the object this is called on keeps its own cache
		// and entries.
		instance = new BitmapCache();
	}
	
	public void remove(String key) {
		if (key == null || key.equalsIgnoreCase("")) {
			return;
		}
		this.cache.remove(key);		
	}
}
