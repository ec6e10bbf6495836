/*
 * Hides the soft keyboard for postInput on any editor action, whatever the action id or key event.
 * It returns false so the default action handling still runs.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class ProfileEditorActionListener implements TextView.OnEditorActionListener {

    final ProfileActivity activity;

    ProfileEditorActionListener(ProfileActivity a) {
        activity = a;
    }

    public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.postInput.getWindowToken(), 0);
        return false;
    }
}
