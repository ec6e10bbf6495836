/*
 * A MarkupCache whose params, size and manager are filled in by CacheManager.cacheMarkup. refresh
 * repeats that call with the stored values and no listener.
 */
package com.obderen.sdk;

import com.obderen.markup.InterstitialParams;

class BannerCacheTask extends MarkupCache {
	InterstitialParams params;
	BannerAdSize size;
	CacheManager cacheManager;
	
	@Override
	public void refresh() {
		// Calling refresh before any cacheMarkup call leaves cacheManager null and throws.
		if(this.cacheManager == null) {
			throw new IllegalStateException("Cache Manager is missing!");
		}
		this.cacheManager.cacheMarkup(this.params, this.size, this, null);
	}

}
