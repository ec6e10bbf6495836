/*
 * Runnable posted to the UI thread that replaces the search adapter's contents with the given
 * result list, then notifies the adapter to redraw.
 */
package com.raltelin.multichat.ui;

import java.util.ArrayList;

class SearchResultsUpdater implements Runnable {
	private final ArrayList returnings;

	final SearchHandler handler;

	SearchResultsUpdater(SearchHandler handler, ArrayList returnings) {
		this.handler = handler;
		this.returnings = returnings;
	}

	@Override
	public void run() {
		new ResultsCopier(handler.activity).copyInto(handler.activity.adapter,
				returnings);
		handler.activity.adapter.notifyDataSetChanged();
	}
}
