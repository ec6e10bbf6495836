/*
 * Web view client that changes the guide activity's loadingBar visibility each time a page
 * finishes loading, without calling the superclass.
 */
package com.raltelin.multichat.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UserGuideWebViewClient extends WebViewClient {

	final UserGuideActivity activity;

	UserGuideWebViewClient(UserGuideActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.loadingBar.setVisibility(8);
	}
}
