package com.raltelin.multichat.ui;

import android.view.View;

/**
 * Close button handler for the news activity
 */
class NewsCloseListener implements View.OnClickListener {
	final TelcelNewsActivity activity;
	
	/**
	 * @param activity The Activity containing the close button
	 */
	NewsCloseListener(TelcelNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only finishes the activity; counter and total are left as they are.
		activity.finish();
	}
}
