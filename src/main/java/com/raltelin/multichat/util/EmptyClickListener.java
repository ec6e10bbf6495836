package com.raltelin.multichat.util;

import android.content.DialogInterface;

/**
 * Click listener that does nothing.
 */
class EmptyClickListener implements DialogInterface.OnClickListener {

	/**
	 * Constructor.
	 */
	EmptyClickListener() {}
	
	/**
	 * Does nothing, so the button only closes the dialog, as AlertDialog buttons do.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
