package com.raltelin.multichat.ui;

import android.widget.CompoundButton;

import com.raltelin.multichat.log.Prefs;

/**
 * Stores each change of the animations switch as the boolean preference enable_animations, true
 * when checked.
 */
class SettingsAnimationsListener implements CompoundButton.OnCheckedChangeListener {
	final NewSettings settings;

	SettingsAnimationsListener(NewSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs.setPrefBool("enable_animations", isChecked);
	}
}
