/*
 * Runnable that calls notifyDataSetChanged on ChatWindowActivity's static messageAdapter, for
 * posting to the UI thread.
 */
package com.raltelin.multichat.ui;

class AdapterRefreshRunnable implements Runnable {
	final ChatWindowActivity activity;
	AdapterRefreshRunnable(ChatWindowActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		ChatWindowActivity.messageAdapter.notifyDataSetChanged();
	}
}
