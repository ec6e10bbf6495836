package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.raltelin.multichat.R;

/**
 * Asks before cancelling the automatic subscription. Only OK hides the option and sends the
 * cancellation to the server; Cancel just closes the dialog.
 */
class LogoutClickListener implements OnClickListener {
	final NewSettings settings;

	LogoutClickListener(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onClick(View view) {
        AlertDialog.Builder awayDialog = new AlertDialog.Builder(settings);
        awayDialog.setMessage(R.string.cancel_auto_suscription);
        awayDialog.setPositiveButton(R.string.alert_dialog_Ok, new LogoutOkListener(this))
        .setNegativeButton(R.string.alert_dialog_Cancel, new LogoutCancelListener(this)).create();
        awayDialog.show();
    }
}
