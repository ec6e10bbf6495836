/*
 * Sets progressSuppressed, sends sendLookupRequest for the profile's contactId through the
 * MPService session, and shows the processing text on followButton in place of its label.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.R;
import com.raltelin.multichat.service.MPService;

class ProfileUnfollowClickListener implements View.OnClickListener {

    final ProfileActivity activity;

    ProfileUnfollowClickListener(ProfileActivity a) {
        activity = a;
    }

    public void onClick(android.view.View v) {
        activity.progressSuppressed = true;
        MPService.getInstance().getSession()
                .sendLookupRequest(activity.contactId);
        this.activity.followButton.setText(R.string.processing);
    };
}
