/*
 * When the bound view is clicked, opens FriendsFollowersFollowedActivity with type 1 for the
 * contact the profile activity shows, passing its contact id and displayed name.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class FollowersClickListener implements View.OnClickListener {

    final ProfileActivity profileActivity;

    FollowersClickListener(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.putExtra("userId", profileActivity.contactId);
        // The name is whatever the username view currently shows, passed as a CharSequence extra
        // rather than a String.
        intent.putExtra("userName", profileActivity.usernameText
                .getText());
        // The intent is targeted and started through the app-wide context from
        // CommonUtilFunctions, not through the activity itself.
        intent.setClass(CommonUtilFunctions.getContext(),
                FriendsFollowersFollowedActivity.class);
        CommonUtilFunctions.getContext().startActivity(
                intent);
    }
}
