/*
 * Positive-button handler for the exit dialog that ExpandableMenuAdapter shows for menu group 7.
 * Clicking it posts message 3 through BaseActivity.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

import com.raltelin.multichat.BaseActivity;

class ExitDialogListener implements DialogInterface.OnClickListener{
	ExitDialogListener(final ExpandableMenuAdapter e) {
		adapter = e;
	}
	
	final ExpandableMenuAdapter adapter;
	
	public void onClick(DialogInterface dialog, int id) {
		
		BaseActivity.postMessage(3);
	}
}
