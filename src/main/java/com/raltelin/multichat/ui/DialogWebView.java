/*
 * WebView hosted by a WebDialog that builds its own layout tree: an inflated screen with a main
 * content area and a fullscreen custom-content area, wrapped in rootLayout, which getLayout
 * returns. setup turns on zoom, wide viewport, plugins, JavaScript and DOM storage and sets the
 * owner's user agent. It creates a progress dialog whose message depends on feedMode and installs
 * DialogChromeClient and DialogWebViewClient, which read and write the package-visible fields
 * here. The owner's feedMode and userAgent must be set before this view is constructed.
 */
package com.raltelin.multichat.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.raltelin.multichat.R;

public class DialogWebView extends WebView {
	/**
	 * Shown by DialogWebViewClient when a page starts loading and dismissed when it finishes.
	 */
	ProgressDialog loadingDialog;
	final WebDialog owner;
	/**
	 * Non-null while a custom view is showing; onKeyDown then passes Back to the superclass
	 * instead of going back in history.
	 */
	View customView;
	WebChromeClient.CustomViewCallback customViewCallback;
	FrameLayout fullscreenContainer, rootLayout, contentContainer;
	private DialogChromeClient chromeClient;

	Context context;
	final FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	final FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private FrameLayout inflatedLayout;

	public DialogWebView(WebDialog owner, Context context) {
		super(context);
		this.owner = owner;
		setup(context);
	}

	private void setup(Context context) {
		this.context = context;
		Activity activity = (Activity) context;
		rootLayout = new FrameLayout(context);
		LayoutInflater inflater = LayoutInflater.from(activity);
		inflatedLayout = (FrameLayout) inflater.inflate(R.layout.web_view_screen, null);
		contentContainer = (FrameLayout) inflatedLayout.findViewById(R.id.main_content);
		fullscreenContainer = (FrameLayout) inflatedLayout.findViewById(R.id.fullscreen_custom_content);
		// Cancelable, so Back can close the loading dialog alone.
		loadingDialog = new ProgressDialog(getContext());
		loadingDialog.setCancelable(true);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (owner.feedMode) {
			loadingDialog.setMessage(this.context
					.getString(R.string.loading_feed_dialog));
		} else {
			loadingDialog
					.setMessage(this.context.getString(R.string.loading_string));
		}

		WebSettings ws = getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setUserAgentString(owner.userAgent);
		ws.setSaveFormData(true);
		ws.setJavaScriptEnabled(true);

		chromeClient = new DialogChromeClient(this);
		setWebChromeClient(chromeClient);
		setWebViewClient(new DialogWebViewClient(this));
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		rootLayout.addView(inflatedLayout, fillParams);

		ws.setDomStorageEnabled(true);
	}

	/**
	 * customViewCallback must have been set, which DialogChromeClient.onShowCustomView does;
	 * otherwise the last call throws NullPointerException.
	 */
	public void hideCustomView() {
		chromeClient.onHideCustomView();
		owner.videoView = null;
		customViewCallback.onCustomViewHidden();
	}

	public boolean isFacebookLoginPage() {
		// Matches against the last finished URL that DialogWebViewClient records, a static value
		// shared by every WebDialog.
		return WebDialog.lastUrl.contains("FacebookLoginRedir/html/multichat.html");
	}

	public FrameLayout getLayout() {
		return rootLayout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back walks the page history when it can and returns true to consume the key; otherwise
		// the default key handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (customView == null)
				&& canGoBack()) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
