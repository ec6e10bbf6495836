/*
 * When its view is clicked, this calls finish on NewSettings, which closes the settings activity.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.View.OnClickListener;

class FinishClickListener implements OnClickListener {
    final NewSettings settings;

    FinishClickListener(NewSettings newSettings) {
        super();
        settings = newSettings;
    }

    @Override
    public void onClick(View view) {
        settings.finish();
    }
}
