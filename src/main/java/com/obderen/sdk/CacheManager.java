package com.obderen.sdk;

import android.os.AsyncTask;

import com.obderen.markup.InterstitialParams;
import com.obderen.markup.MarkupFetcher;

import java.util.Map;

class CacheManager {
	private Map tasks;
	private CacheCallback callback;
	private MarkupFetcher fetcher;
	
	private void cancelTask(InterstitialCacheTask task) {
		if(task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		task.getTask().invalidate();
	}
	
	public synchronized void cacheMarkup(InterstitialParams params, BannerAdSize size, BannerCacheTask bannerTask, MarkupCallback listener) {
		InterstitialCacheTask task = new InterstitialCacheTask(bannerTask, params, listener, this.callback, this.fetcher);
		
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
