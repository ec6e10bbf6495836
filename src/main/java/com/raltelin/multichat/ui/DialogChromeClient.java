/*
 * Chrome client for DialogWebView that passes page progress and title to the hosting Activity and
 * asks the user before granting a page's geolocation request. It also handles custom views on SDK
 * 10 and below. There, a FrameLayout holding a focused VideoView replaces the WebDialog's content
 * and plays with a shared MediaController; when playback completes the container is hidden and the
 * WebDialog disconnects and dismisses. Any other custom view is added into the owner's fullscreen
 * container and the web view is hidden.
 */
package com.raltelin.multichat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

class DialogChromeClient extends WebChromeClient implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	final DialogWebView owner;
	private MediaController mediaController;
	private View loadingView;

	DialogChromeClient(DialogWebView owner) {
		super();
		this.owner = owner;
		// owner.context must already be set, which DialogWebView.setup does before it constructs
		// this client.
		mediaController = new MediaController(owner.context);
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (loadingView == null) {
			LayoutInflater inflater = LayoutInflater.from(owner.context);
		}
		return loadingView;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion ends the whole dialog, not just the video, because disconnectAndDismiss also
		// disconnects the account of the dialog's type.
		mp.stop();
		owner.fullscreenContainer.setVisibility(View.GONE);
		owner.owner.disconnectAndDismiss();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled here.
		return false;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		final String requestOrigin = origin;
		final GeolocationPermissions.Callback permissionCallback = callback;
		// Each choice answers the callback once with retain set to false, so the grant is not
		// remembered; cancelling the prompt counts as a refusal.
		new AlertDialog.Builder(owner.context)
				.setMessage(requestOrigin + " wants to use your location.")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								permissionCallback.invoke(requestOrigin, true,
										false);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								permissionCallback.invoke(requestOrigin, false,
										false);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionCallback.invoke(requestOrigin, false, false);
					}
				}).show();
	}

	/**
	 * Progress arrives as 0 to 100 and is multiplied by 100 because the window progress feature
	 * uses a 0 to 10000 range, so 50 becomes 5000.
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		((Activity) owner.context).getWindow().setFeatureInt(
				Window.FEATURE_PROGRESS, newProgress * 100);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		((Activity) owner.context).setTitle(title);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Custom views are handled only on SDK 10 and below; on later levels the call returns
		// without using the callback.
		if (Build.VERSION.SDK_INT <= 10) {
			// A FrameLayout custom view replaces the owner's fullscreen container reference, so
			// later hideCustomView and onCompletion act on this view.
			if (view instanceof FrameLayout) {
				owner.fullscreenContainer = ((FrameLayout) view);
				owner.customViewCallback = callback;
				if (owner.fullscreenContainer.getFocusedChild() instanceof VideoView) {
					owner.owner.videoView = (VideoView) owner.fullscreenContainer
							.getFocusedChild();
					owner.fullscreenContainer.setVisibility(View.VISIBLE);
					owner.owner.setContentView(owner.fullscreenContainer);
					owner.owner.videoView.setOnCompletionListener(this);
					owner.owner.videoView.setOnErrorListener(this);
					owner.owner.videoView.setMediaController(mediaController);
					owner.owner.videoView.start();
				}
			} else {
				owner.setVisibility(View.GONE);
				// If a custom view is already showing, the new one is refused at once through
				// onCustomViewHidden.
				if (owner.customView != null) {
					callback.onCustomViewHidden();
				} else {
					owner.fullscreenContainer.addView(view);
					owner.customView = view;
					owner.customViewCallback = callback;
					owner.fullscreenContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
