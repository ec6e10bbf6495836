/*
 * Notified on the UI thread after an interstitial cache task finishes without being cancelled,
 * whether or not the fetch succeeded.
 */
package com.obderen.sdk;

public interface CacheCallback {
	public void onCacheReady();
}
