/*
 * Finishes the given profile activity whenever the dialog this listener is set on is cancelled, so
 * cancelling that dialog also leaves the screen.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    final ProfileActivity profileActivity;

    FinishOnCancelListener(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        profileActivity.finish();
    }
}
