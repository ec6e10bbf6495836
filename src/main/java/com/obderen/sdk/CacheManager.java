/*
 * Runs one interstitial fetch per banner size and keeps the latest task for each size in a map.
 * cacheMarkup removes any earlier task for that size, wires the BannerCacheTask so its refresh can
 * repeat the request, then starts the new task. Both public methods synchronize on the manager.
 * fetcher has no assignment in this class, so tasks use a new MarkupGenerator.
 */
package com.obderen.sdk;

import android.os.AsyncTask;

import com.obderen.markup.InterstitialParams;
import com.obderen.markup.MarkupFetcher;

import java.util.HashMap;
import java.util.Map;

class CacheManager {
	private Map tasks = new HashMap();
	private CacheCallback callback;
	private MarkupFetcher fetcher;
	
	CacheManager(CacheCallback _callback) {
		this.callback = _callback;
	}
	
	/**
	 * The task is cancelled only if it is still pending or running, but its MarkupCache is
	 * invalidated in every case.
	 */
	private void cancelTask(InterstitialCacheTask task) {
		if(task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		task.getTask().invalidate();
	}
	
	public synchronized void cacheMarkup(InterstitialParams params, BannerAdSize size, BannerCacheTask bannerTask, MarkupCallback listener) {
		InterstitialCacheTask task = new InterstitialCacheTask(bannerTask, params, listener, this.callback, this.fetcher);
		bannerTask.params = params;
		bannerTask.size = size;
		bannerTask.cacheManager = this;
		
		// The old task is removed, and its cache invalidated, before the new task is executed.
		if(this.tasks.containsKey(size)) {
			this.removeTask(size);
		}
		
		task.execute();
		this.tasks.put(size, task);
	}
	
	public synchronized void removeTask(BannerAdSize size) {
		if(this.tasks.containsKey(size)) {
			InterstitialCacheTask task = (InterstitialCacheTask) this.tasks.get(size);
			this.cancelTask(task);
			this.tasks.remove(size);
		}
	}
	
	
}
