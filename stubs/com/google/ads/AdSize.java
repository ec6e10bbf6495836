package com.google.ads;

/**
 * Stand-in for the AdMob ad service's banner sizes (ad services are not rebuilt).
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
