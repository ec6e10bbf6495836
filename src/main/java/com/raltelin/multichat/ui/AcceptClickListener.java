/*
 * Passes an accept click to the adapter's activity as action 1, along with the clicked view's tag.
 * With no activity, it only refreshes the adapter.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class AcceptClickListener implements View.OnClickListener {
	final NotificationRequestAdapter adapter;

	AcceptClickListener(NotificationRequestAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View source) {
		// Get the user addreq
		if (adapter.activity != null) {
			adapter.activity.onRequestAction(1, source.getTag());
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
