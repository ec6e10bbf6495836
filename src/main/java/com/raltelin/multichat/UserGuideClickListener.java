/*
 * Opens UserGuideActivity from the main activity on each click, using a plain explicit intent with
 * no flags or extras.
 */
package com.raltelin.multichat;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.ui.UserGuideActivity;

class UserGuideClickListener implements View.OnClickListener {
    final MultichatMainActivity activity;

    UserGuideClickListener(MultichatMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent i = new Intent(activity, UserGuideActivity.class);
        activity.startActivity(i);
    }
}
