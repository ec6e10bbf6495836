/*
 * Opens the settings screen's ringtone picker with true as its flag when clicked.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class SettingsEnableClickListener implements View.OnClickListener {
	final NewSettings settings;

	SettingsEnableClickListener(NewSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		NewSettings.openRingtonePicker(settings, true);
	}
}
