/*
 * Opens ProfileActivity for the post's author, passing user id, network, picture id and user type
 * as extras.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

class PostProfileClickListener implements View.OnClickListener {

    final PostActivity activity;

    PostProfileClickListener(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("szContactId", activity.userId);
        intent.putExtra("szServiceId", activity.network);
        intent.putExtra("szUserPicId", activity.pictureUserId);
        intent.putExtra("szUserType", activity.userType);
        intent.setClass(activity, ProfileActivity.class);
        // Sets the static PostActivity.isFinishingFlag and clears the clicked view's padding to
        // zero before starting the profile.
        PostActivity.isFinishingFlag = true;
        v.setPadding(0, 0, 0, 0);
        activity.startActivity(intent);
    }
}
