/*
 * Close-button handler that, on the login redirect page, waits for sync completion through
 * WaitForDismissTask, and otherwise disconnects and dismisses the dialog at once.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class WebDialogCloseListener implements View.OnClickListener {

	final WebDialog dialog;

	WebDialogCloseListener(WebDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.webView.isFacebookLoginPage()) {
			new WaitForDismissTask(dialog).execute();
		} else
			dialog.disconnectAndDismiss();
	}
}
