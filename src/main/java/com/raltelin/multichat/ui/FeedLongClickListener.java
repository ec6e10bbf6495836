/*
 * Copies a feed row's text on long click through FeedAdapter.copyText, whose true result marks the
 * event as consumed.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class FeedLongClickListener implements View.OnLongClickListener {

	final FeedAdapter adapter;
	
	FeedLongClickListener(final FeedAdapter feedAdapter) {
		adapter = feedAdapter;
	}
	
	@Override
	public boolean onLongClick(final View v) {	
		return adapter.copyText(v, 0, 1L);
	}
}
