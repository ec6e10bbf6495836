package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdMob ad service's banner view (ad services are not rebuilt): an empty view that
 * takes the banner's place in a layout and loads no ads.
 */
public class AdView extends FrameLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
