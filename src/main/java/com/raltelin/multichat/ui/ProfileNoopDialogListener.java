/*
 * A dialog button handler that does nothing, so pressing the button only closes the dialog through
 * the platform's default behavior.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class ProfileNoopDialogListener implements DialogInterface.OnClickListener {

    final ProfileActivity activity;

    ProfileNoopDialogListener(ProfileActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int which) {

    }
}
