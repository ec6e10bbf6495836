/*
 * A MarkupCache that refreshes app wall markup by handing its params to an AppWallLoader.
 * setParams must be called before refresh, or getSiteId is called on null.
 */
package com.obderen.sdk;

import com.obderen.markup.AppWallParams;

class AppWallTask extends MarkupCache {

	private AppWallParams params;
	private AppWallLoader helper = new AppWallLoader();
	
	void setParams(AppWallParams _params) {
		this.params = _params;
	}
	
	@Override
	public void refresh() {
		if(this.helper == null) {
			throw new IllegalStateException("AppWallHelper is missing!");
		}
		// The task and site id are set on the helper before load, because load checks the site id.
		this.helper.setTask(this);
		this.helper.setSiteId(this.params.getSiteId());
		this.helper.load(this.params);
	}

}
