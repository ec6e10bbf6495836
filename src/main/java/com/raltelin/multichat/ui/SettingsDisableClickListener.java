/*
 * Opens the settings screen's ringtone picker with false as its flag when clicked.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class SettingsDisableClickListener implements View.OnClickListener {
	final NewSettings settings;

	SettingsDisableClickListener(NewSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		NewSettings.openRingtonePicker(settings, false);
	}
}
