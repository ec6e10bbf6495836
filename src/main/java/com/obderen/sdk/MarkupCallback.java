/*
 * Receives the cached interstitial markup on the UI thread from InterstitialCacheTask after a
 * fetch completes.
 */
package com.obderen.sdk;

public interface MarkupCallback {
	public void onMarkupCached(String markup);
}
