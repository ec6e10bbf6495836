/*
 * Asks the user to confirm downloading the build update. OK goes to UpdateOkListener and Cancel
 * goes to UpdateCancelListener.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.raltelin.multichat.R;

class UpdateClickListener implements OnClickListener {
	final NewSettings settings;

	UpdateClickListener(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
	@Override
	public void onClick(View view) {
        AlertDialog.Builder awayDialog = new AlertDialog.Builder(settings);
        awayDialog.setMessage(R.string.confirm_download_build_update);
        // Both button listeners receive this object, so they can reach the settings activity
        // through its settings field.
        awayDialog.setPositiveButton(R.string.alert_dialog_Ok, new UpdateOkListener(this))
        .setNegativeButton(R.string.alert_dialog_Cancel, new UpdateCancelListener(this)).create();
        awayDialog.show();
	}
}
