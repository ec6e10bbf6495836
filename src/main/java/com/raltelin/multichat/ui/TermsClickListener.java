/*
 * On click, shows the terms page from LegalLinks.termsUrl in a WebDialog over the settings
 * activity.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.View.OnClickListener;

import com.raltelin.multichat.util.LegalLinks;

class TermsClickListener implements OnClickListener {
	final NewSettings settings;

	TermsClickListener(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onClick(View view) {
    	new WebDialog(settings, LegalLinks.termsUrl, (byte)0, false, "").show();
    }
}
