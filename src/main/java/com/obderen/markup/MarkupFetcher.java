/*
 * Declares one operation, which turns an InterstitialParams into markup text.
 */
package com.obderen.markup;

public interface MarkupFetcher {
	public String getInterstitialMarkup(InterstitialParams interstitialParams);
}
