/*
 * Starts a background app wall fetch for a task. setTask and setSiteId must be called before load,
 * and load rejects a site id of zero or below.
 */
package com.obderen.sdk;

import com.obderen.markup.AppWallParams;

class AppWallLoader {

	private int siteId;
	private AppWallTask task;
	
	public void setSiteId(int _siteId) {
		this.siteId = _siteId;
	}
	
	public void load(AppWallParams params) {
		if(this.siteId <= 0) {
			throw new IllegalStateException("siteId must have a value greater than 0 before AppWall requeset can be created");
		}
		
		// A new MarkupCacheTask is created on each load, because an AsyncTask instance can be
		// executed only once.
		MarkupCacheTask cacheTask = new MarkupCacheTask(task, params);
		
		cacheTask.execute();
	}
	
	public void setTask(AppWallTask _task) {
		this.task = _task;
	}

}
