/*
 * Fetches app wall markup in the background with a new MarkupGenerator and stores it in the given
 * MarkupCache. The cache is invalidated before the fetch. A failure is logged and nothing is
 * stored, and no callback runs when the task ends.
 */
package com.obderen.sdk;

import android.os.AsyncTask;

import com.obderen.markup.AppWallParams;
import com.obderen.markup.MarkupGenerator;

class MarkupCacheTask extends AsyncTask<Void, Void, Void> {
	private final MarkupCache task;
	private final AppWallParams params;

	public MarkupCacheTask(MarkupCache task, AppWallParams params) {
		this.task = task;
		this.params = params;
	}

	@Override
	protected Void doInBackground(Void... params) {
		task.invalidate();
		String output = null;
		try {

			MarkupGenerator markup = new MarkupGenerator();
			// getAppWallMarkup returns null on a failed request, and that null is passed to store
			// as it is.
			output = markup.getAppWallMarkup(this.params);
			task.store(output);
            SdkLog.logDebug("com.obderen.sdk", "Appwall markup cache success");
		} catch (Exception e) {
			SdkLog.logInfo("com.obderen.sdk", "Error retrieving AppWall markup for caching: " + e.getMessage());
		}
		return null;
	}

}
