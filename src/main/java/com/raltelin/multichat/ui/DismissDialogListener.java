package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

	final ChatWindowActivity activity;
	
    private final AlertDialog dialog;

    DismissDialogListener(ChatWindowActivity activity, AlertDialog dialog) {
    	this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog it was built with, and does nothing else on click.
        dialog.dismiss();
    }
}
