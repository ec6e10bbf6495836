/*
 * When clicked, opens the theme chooser by calling NewSettings.showThemeDialog.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsItemClickListener implements OnClickListener {
	final NewSettings settings;

	SettingsItemClickListener(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onClick(View view) {
    	settings.showThemeDialog();
    }
}
