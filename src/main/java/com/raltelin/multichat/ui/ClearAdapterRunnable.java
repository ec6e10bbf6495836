/*
 * Empties the search activity's contact adapter when run; SearchClickListener posts it to the UI
 * thread.
 */
package com.raltelin.multichat.ui;

class ClearAdapterRunnable implements Runnable {
	final SearchClickListener clickListener;

	ClearAdapterRunnable(SearchClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {

		clickListener.activity.adapter.clearItems();
	}
}
