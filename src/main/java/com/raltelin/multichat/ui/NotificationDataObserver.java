/*
 * On any content change, requeries and redraws the request adapter. If the adapter has an
 * activity, it then asks that activity to start its service.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

class NotificationDataObserver extends ContentObserver {
	final NotificationRequestAdapter adapter;

	public NotificationDataObserver(NotificationRequestAdapter adapter, Handler handler) {
		super(handler);
		this.adapter = adapter;
	}

	@Override
	public void onChange(boolean selfChange) {
		adapter.notifyDataSetChanged();
		if (adapter.activity != null) {
			adapter.activity.startMPService();
		}
	}
}
