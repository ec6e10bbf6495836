package com.raltelin.multichat.ui;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.raltelin.multichat.log.Prefs;

/**
 * Checking the mute box stores enable_sound as false; unchecking it stores true.
 */
class SoundToggleListener implements OnCheckedChangeListener {
    final NewSettings settings;

    SoundToggleListener(NewSettings newSettings) {
        super();
        settings = newSettings;
    }

    // The checkbox means "mute", so the stored sound flag is its inverse
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Prefs.setPrefBool("enable_sound", !isChecked);
    }
}
