/*
 * Lets a tap anywhere on the row toggle the status-bar checkbox. It uses performClick so the
 * checkbox's own listeners still run.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsRowClickListener3 implements OnClickListener {
	final NewSettings settings;

	SettingsRowClickListener3(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onClick(View view) {
    	settings.statusBarCheck.performClick();
    }
}
