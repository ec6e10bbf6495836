/*
 * Lets a tap anywhere on the row toggle the nudge checkbox. It uses performClick, so
 * NudgeToggleListener saves the new state.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsRowClickListener2 implements OnClickListener {
	final NewSettings settings;

	SettingsRowClickListener2(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onClick(View view) {
    	settings.nudgeCheck.performClick();
    }
}
