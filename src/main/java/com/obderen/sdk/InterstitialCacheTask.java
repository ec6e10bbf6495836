/*
 * Fetches interstitial markup on a background thread and stores it in a MarkupCache.
 * doInBackground invalidates the cache, fetches the markup and stores it. onPostExecute then fires
 * the cache callback and passes the cached markup to the listener. A failed fetch is only logged,
 * so the listener gets whatever the invalidated cache returns.
 */
package com.obderen.sdk;

import android.os.AsyncTask;

import com.obderen.markup.InterstitialParams;
import com.obderen.markup.MarkupFetcher;
import com.obderen.markup.MarkupGenerator;

class InterstitialCacheTask extends AsyncTask<Void, Void, Void> {
	private final MarkupCache task;
	private final InterstitialParams params;
	private final MarkupCallback listener;
	private final CacheCallback callback;
	private final MarkupFetcher markupFetcher;
	private boolean finished;
	
	public InterstitialCacheTask(MarkupCache task, InterstitialParams params, MarkupCallback listener, CacheCallback callback, MarkupFetcher fetcher) {
		this.finished = false;
		this.task = task;
		this.params = params;
		this.callback = callback;
		this.listener = listener;
		// A null fetcher falls back to a new MarkupGenerator.
		this.markupFetcher = fetcher == null ? new MarkupGenerator() : fetcher;
	}
	
	public MarkupCache getTask() {
		return this.task;
	}

	@Override
	protected Void doInBackground(Void... params) {
		task.invalidate();
		String output = null;
		try {
			output = this.markupFetcher.getInterstitialMarkup(this.params);
			task.store(output);
            SdkLog.logDebug("com.obderen.sdk", "Interstitial markup cache success");
		} catch (Exception e) {
			SdkLog.logInfo("com.obderen.sdk", "Error retrieving Interstitial markup for caching: " + e.getMessage());
		}
		this.finished = true;
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		this.finished = true;
		if(this.callback != null) {
			this.callback.onCacheReady();
		}
		
		if(this.listener != null) {
			// Runs on the UI thread and reads back whatever doInBackground stored.
			this.listener.onMarkupCached(this.task.getMarkup());
		}
	}	
}
