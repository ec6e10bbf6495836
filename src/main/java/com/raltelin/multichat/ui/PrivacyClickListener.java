/*
 * On click, shows the privacy page from LegalLinks.privacyUrl in a WebDialog over the settings
 * activity.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.View.OnClickListener;

import com.raltelin.multichat.util.LegalLinks;

class PrivacyClickListener implements OnClickListener {
	final NewSettings settings;

	PrivacyClickListener(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onClick(View view) {
    	new WebDialog(settings, LegalLinks.privacyUrl, (byte)0, false, "").show();
    }
}
