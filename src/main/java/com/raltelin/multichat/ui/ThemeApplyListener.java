/*
 * OK button of the theme dialog. If a theme was picked, it marks the main activity's themeChanged
 * flag and applies the chosen index through ThemeUtils.changeTheme.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.util.ThemeUtils;

class ThemeApplyListener implements DialogInterface.OnClickListener {
	final NewSettings settings;

	ThemeApplyListener(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A value of -1 means no radio button has chosen a theme, so nothing changes.
        if (settings.themeSelection != -1) {
            MultichatMainActivity.themeChanged = true;
            ThemeUtils.changeTheme(settings, settings.themeSelection);
        }
    }
}
