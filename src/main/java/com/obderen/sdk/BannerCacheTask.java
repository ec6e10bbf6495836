package com.obderen.sdk;

import com.obderen.markup.InterstitialParams;

class BannerCacheTask extends MarkupCache {
	private InterstitialParams params;
	private BannerAdSize size;
	private CacheManager cacheManager;
	
	@Override
	public void refresh() {
		if(this.cacheManager == null) {
			throw new IllegalStateException("Cache Manager is missing!");
		}
		this.cacheManager.cacheMarkup(this.params, this.size, this, null);
	}

}
