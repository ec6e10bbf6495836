/*
 * Translucent full-screen dialog that loads a URL in a DialogWebView with a close button overlaid,
 * and registers itself as the session's sync listener when created. Back or the close button
 * either disconnects the account for the dialog's type and dismisses, or, on the login redirect
 * page, starts WaitForDismissTask. That task waits on lock until onFinished sees a matching
 * dismissCode. On SDK 10 and below, disconnectAndDismiss and onBackPressed also stop any video
 * playing in a custom view.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Listener;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

public class WebDialog extends Dialog implements Listener {
	private String url;
	String userAgent;
	/**
	 * onFinished dismisses only when this equals type.
	 */
	public byte dismissCode;
	/**
	 * Monitor shared with WaitForDismissTask, whose wait onFinished ends through notifyAll; as a
	 * string literal it is the same interned object in every WebDialog instance.
	 */
	String lock = "CNT";
	private ImageView closeButton;
	Context context;
	private FrameLayout container;
	DialogWebView webView;
	boolean feedMode;
	byte type;
	VideoView videoView;
	/**
	 * Static, so the last finished URL of any WebDialog decides the login-page check for all of
	 * them.
	 */
	static String lastUrl = "";

	public WebDialog(Context context, String url, byte type, boolean feedMode,
			String userAgent) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.url = url;
		this.context = context;
		this.type = type;
		this.feedMode = feedMode;
		this.userAgent = userAgent;
		CommonUtilFunctions.logDebug("WebDialog", url);
	}

	/**
	 * The padding is half the close button's width, so the button, added later at the container's
	 * top-left, overlaps the web view's edge.
	 */
	private void addWebView(int customPadding) {
		LinearLayout webViewContainer = new LinearLayout(getContext());
		webView = new DialogWebView(this, context);
		webView.setOnTouchListener(new WebDialogTouchListener(this));
		webView.loadUrl(url);
		webViewContainer.setPadding(customPadding, customPadding,
				customPadding, customPadding);
		webViewContainer.addView(webView);
		container.addView(webViewContainer);
	}

	public void disconnectAndDismiss() {
		CommonUtilFunctions.logDebug("WebDialog", "disconnectAndDismiss - ");
		try {
			// Above SDK 10 the page is cleared and the dialog dismissed; on SDK 10 and below a
			// showing video is stopped and the normal content restored instead of dismissing.
			if (Build.VERSION.SDK_INT > 10) {
				webView.loadUrl("");
				WebDialog.this.dismiss();
			} else {
				if (videoView != null) {
					if (Build.VERSION.SDK_INT <= 10)
						videoView.pause();
					else
						videoView.stopPlayback();
					videoView.setVisibility(View.GONE);
					webView.hideCustomView();
					container.setVisibility(View.VISIBLE);
					setContentView(container);
				} else {
					WebDialog.this.dismiss();
					webView.hideCustomView();
				}
			}
		} catch (Exception e) {
			// Failures are logged, and the account disconnect below still runs.
			CommonUtilFunctions.logDebug("WebDialog",
					"disconnectAndDismiss - " + e.getMessage());
		}
		// Runs even when the steps above failed; types 3 and 6 are always disconnected together,
		// whichever of the two this dialog has.
		AccountSyncManager.INSTANCE.disconnectAccount(null, type);
		if (type == 3) {
			AccountSyncManager.INSTANCE.disconnectAccount(null, (byte) 6);
		}
		if (type == 6) {
			AccountSyncManager.INSTANCE.disconnectAccount(null, (byte) 3);
		}
	}

	private void addCloseButton() {
		closeButton = new ImageView(getContext());
		closeButton.setOnClickListener(new WebDialogCloseListener(this));
		Drawable closeButtonImage = getContext().getResources().getDrawable(
				R.drawable.close);
		closeButton.setImageDrawable(closeButtonImage);
		closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFinished() {
		// Holding lock makes notifyAll legal; it wakes a waiting WaitForDismissTask, and this
		// method also dismisses the dialog directly.
		synchronized (lock) {
			if (dismissCode == type) {
				lock.notifyAll();
				try {
					WebDialog.this.dismiss();
				} catch (Exception e) {

				}
			}
		}
	}

	public void clearCookies() {
		// CookieSyncManager.createInstance has to run before CookieManager is used on older SDK
		// levels.
		CookieSyncManager.createInstance(getContext());
		CookieManager.getInstance().removeAllCookie();
	}

	@Override
	public void onBackPressed() {
		// The superclass is not called, so Back never cancels the dialog from here; with a video
		// showing it stops playback and steps the page back.
		if (videoView != null) {
			if (Build.VERSION.SDK_INT <= 10) {
				videoView.pause();
				videoView.seekTo(0);
			} else
				videoView.stopPlayback();
			webView.goBack();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// Registers this dialog for sync completion so onFinished can dismiss it; MPService must
		// already have a session.
		MPService.getInstance().getSession().setSyncListener(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		container = new FrameLayout(getContext());
		addCloseButton();
		// The close button is created first because its image width sets the web view's padding.
		addWebView(closeButton.getDrawable().getIntrinsicWidth() / 2);
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().setFlags(0x1000000, 0x1000000);
		}
		container.addView(closeButton, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(container, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog or schedules its closing, and the key still goes on to the
		// superclass handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.isFacebookLoginPage()) {
				new WaitForDismissTask(this).execute();
			} else
				disconnectAndDismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
}
