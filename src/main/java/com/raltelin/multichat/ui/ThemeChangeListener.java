/*
 * Records the checked theme radio button as an index in NewSettings.themeSelection.
 * ThemeApplyListener applies that index only when OK is pressed.
 */
package com.raltelin.multichat.ui;

import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.raltelin.multichat.R;

class ThemeChangeListener implements OnCheckedChangeListener {
	final NewSettings settings;

	ThemeChangeListener(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The indexes come from this table, not from the order of the buttons. For example, dark
        // is 0 and light is 1, but simple is 10, simple dark is 11 and serpiente is 6. A new
        // button needs its own case here. An id that is not listed leaves the previous selection
        // unchanged, including -1 if nothing has been chosen yet.
        switch (checkedId) {
        case R.id.rb_them_dark: settings.themeSelection = 0; break;
        case R.id.rb_them_light: settings.themeSelection = 1; break;
        case R.id.rb_them_simple: settings.themeSelection = 10; break;
        case R.id.rb_them_simple_dark: settings.themeSelection = 11; break;
        case R.id.rb_them_aqua: settings.themeSelection = 2; break;
        case R.id.rb_them_dkred: settings.themeSelection = 3; break;
        case R.id.rb_them_red: settings.themeSelection = 4; break;
        case R.id.rb_them_green: settings.themeSelection = 5; break;
        case R.id.rb_them_corazones: settings.themeSelection = 7; break;
        case R.id.rb_them_metal: settings.themeSelection = 9; break;
        case R.id.rb_them_mariposas: settings.themeSelection = 8; break;
        case R.id.rb_them_serpiente: settings.themeSelection = 6; break;
        case R.id.rb_them_afternoon: settings.themeSelection = 12; break;
        case R.id.rb_them_autumn: settings.themeSelection = 13; break;
        case R.id.rb_them_autumn_2: settings.themeSelection = 14; break;
        case R.id.rb_them_flowers: settings.themeSelection = 15; break;
        case R.id.rb_them_flowers_2: settings.themeSelection = 16; break;
        case R.id.rb_them_waterfall: settings.themeSelection = 17; break;
        case R.id.rb_them_lumber: settings.themeSelection = 18; break;
        case R.id.rb_them_grass: settings.themeSelection = 19; break;
        case R.id.rb_them_forest: settings.themeSelection = 20; break;
 
        }
    }
}
