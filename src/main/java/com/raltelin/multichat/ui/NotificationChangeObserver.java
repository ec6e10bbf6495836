/*
 * Reacts to a content change by hiding the activity's loading indicator and restarting loader 9,
 * so the notification list reloads.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

class NotificationChangeObserver extends ContentObserver {
	final NotificationActivity activity;

	public NotificationChangeObserver(NotificationActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		try {
			activity.loadingIndicator.setVisibility(View.GONE);
			// The loader callbacks come from the static active instance, not from the activity
			// this observer holds.
			activity.getSupportLoaderManager().restartLoader(9, null, NotificationActivity.activeInstance);
		} catch (Exception e) {
			// the activity may already be gone; nothing to refresh then
		}
	}
}
