/*
 * Saves the nudge checkbox state under enable_nudge every time it changes. Unlike the sound
 * toggle, the value is stored as is, not inverted.
 */
package com.raltelin.multichat.ui;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.raltelin.multichat.log.Prefs;

class NudgeToggleListener implements OnCheckedChangeListener {
    final NewSettings settings;

    NudgeToggleListener(NewSettings newSettings) {
        super();
        settings = newSettings;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Prefs.setPrefBool("enable_nudge", isChecked);
    }
}
