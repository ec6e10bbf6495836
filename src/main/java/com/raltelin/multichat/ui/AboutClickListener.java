/*
 * Opens AboutActivity when clicked, using the NewSettings activity both as the intent's context
 * and as the activity that starts it.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class AboutClickListener implements OnClickListener {
	final NewSettings settings;

	AboutClickListener(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(settings, AboutActivity.class);
        settings.startActivity(intent);
    }
}
