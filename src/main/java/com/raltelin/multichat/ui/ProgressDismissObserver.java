/*
 * On a content change, restarts loader 5 on the profile activity and dismisses its progress
 * dialog. Any exception from the dismiss is swallowed, for example when the dialog is null or
 * already detached.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

class ProgressDismissObserver extends ContentObserver {

    final ProfileActivity profileActivity;

    public ProgressDismissObserver(ProfileActivity profileActivity, Handler handler) {
        super(handler);
        this.profileActivity = profileActivity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        profileActivity.getSupportLoaderManager().restartLoader(5, null, profileActivity);
        try {
            profileActivity.progressDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
