/*
 * Lets a tap anywhere on the row toggle the animations checkbox. It uses performClick so the
 * checkbox's own listeners run.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsRowClickListener implements OnClickListener {
	final NewSettings settings;

	SettingsRowClickListener(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onClick(View view) {
    	settings.animationsCheck.performClick();
    }
}
