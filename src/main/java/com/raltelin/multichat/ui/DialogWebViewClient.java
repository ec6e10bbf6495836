/*
 * Web view client for DialogWebView that shows its progress dialog while a page loads. When a page
 * finishes it records the URL in WebDialog.lastUrl, reveals the content container and clears the
 * root background. Returning false from shouldOverrideUrlLoading keeps every navigation inside the
 * web view.
 */
package com.raltelin.multichat.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltelin.multichat.MultichatMainActivity;

class DialogWebViewClient extends WebViewClient {
	final DialogWebView owner;

	DialogWebViewClient(DialogWebView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Any exception from dismiss is ignored so the rest of the finish handling still runs.
		try {
			owner.loadingDialog.dismiss();
		} catch (Exception e) {
		}
		WebDialog.lastUrl = url;

		// On the login redirect page, types 4, 5 and 6 schedule the task with the same number
		// after MultichatMainActivity.longDelay; other types schedule nothing.
		if (owner.isFacebookLoginPage()) {
			switch (owner.owner.type) {
			case 4:
				MultichatMainActivity.scheduleTask(4,
						MultichatMainActivity.longDelay);
				break;

			case 5:
				MultichatMainActivity.scheduleTask(5,
						MultichatMainActivity.longDelay);
				break;

			case 6:
				MultichatMainActivity.scheduleTask(6,
						MultichatMainActivity.longDelay);
				break;
			default:
				break;
			}
		}
		owner.rootLayout.setBackgroundColor(Color.TRANSPARENT);
		owner.contentContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The height is forced to MATCH_PARENT before each load; getLayoutParams must be non-null,
		// so the view must already have layout params from its parent.
		view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		super.onPageStarted(view, url, favicon);
		try {
			owner.loadingDialog.show();
		} catch (Exception e) {
		}
	}
}
