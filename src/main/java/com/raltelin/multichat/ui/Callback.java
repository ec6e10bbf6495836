/*
 * Single-method hook: implementers supply onRefresh, which takes no arguments and returns nothing.
 */
package com.raltelin.multichat.ui;

public interface Callback {

	public void onRefresh();
}
