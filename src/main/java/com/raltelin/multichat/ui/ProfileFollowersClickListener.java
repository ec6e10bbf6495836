/*
 * Opens FriendsFollowersFollowedActivity with type 3, the profile's contactId and the shown
 * username. It starts the activity from the context held by CommonUtilFunctions rather than from
 * the activity itself.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ProfileFollowersClickListener implements View.OnClickListener {

    final ProfileActivity activity;

    ProfileFollowersClickListener(ProfileActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 3);
        intent.putExtra("userId", this.activity.contactId);
        intent.putExtra("userName", this.activity.usernameText.getText());
        intent.setClass(CommonUtilFunctions.getContext(), FriendsFollowersFollowedActivity.class);
        CommonUtilFunctions.getContext().startActivity(intent);

    }
}
