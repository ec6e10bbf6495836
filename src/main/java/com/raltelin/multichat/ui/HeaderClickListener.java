package com.raltelin.multichat.ui;

import android.view.View;

/**
 * Checks for actions on the header like clicking
 */
class HeaderClickListener implements View.OnClickListener {
	final PullToRefreshListView listView;

	HeaderClickListener(PullToRefreshListView listView) {
		this.listView = listView;
	}

	/**
	 * A tap starts a refresh, just like releasing in state 3, unless one is already running.
	 */
	@Override
	public void onClick(View view) {
		// Start a refresh unless one is already running
		if (listView.pullState != 4) {
			listView.setRefreshing();
			listView.callRefresh();
		}
	}
}
