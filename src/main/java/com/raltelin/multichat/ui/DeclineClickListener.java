/*
 * Passes a decline click to the adapter's activity as action 2, along with the clicked view's tag.
 * With no activity, it only refreshes the adapter.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class DeclineClickListener implements View.OnClickListener {
	final NotificationRequestAdapter adapter;

	DeclineClickListener(NotificationRequestAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// Get the user addreq
		if (adapter.activity != null) {
			adapter.activity.onRequestAction(2, v.getTag());
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
