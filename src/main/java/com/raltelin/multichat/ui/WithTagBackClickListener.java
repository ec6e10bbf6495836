/*
 * Back-button handler that dismisses the WithTagListDialog it was constructed with.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class WithTagBackClickListener implements View.OnClickListener {

	final WithTagListDialog dialog;

	WithTagBackClickListener(WithTagListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
