package com.raltelin.multichat.ui;

/**
 * Interface to implement when you want this view to notify you on refresh
 */
public interface OnRefreshListener {
	/**
	 * Called when the user asks for a refresh
	 */
	public void onRefresh();
}
