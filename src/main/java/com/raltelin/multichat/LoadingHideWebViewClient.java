/*
 * Hides the RelativeLayout it was given once the WebView reports that a page has finished loading.
 */
package com.raltelin.multichat;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

class LoadingHideWebViewClient extends WebViewClient {
    final MultichatMainActivity activity;
    private final RelativeLayout layout;

    LoadingHideWebViewClient(MultichatMainActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // GONE also frees the layout's space; when several pages finish, the repeated calls leave
        // it hidden.
        layout.setVisibility(View.GONE);
    }
}
