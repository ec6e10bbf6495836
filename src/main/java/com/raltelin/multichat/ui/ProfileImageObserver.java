/*
 * On a content change, restarts loader 3 on the profile activity and hides the feed progress view.
 * It then redisplays the avatar from the activity's current picture hash at 150 by 150 with the
 * "L" key. Callbacks run on the handler passed to the constructor.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;

class ProfileImageObserver extends ContentObserver {

    final ProfileActivity profileActivity;

    public ProfileImageObserver(ProfileActivity profileActivity, Handler handler) {
        super(handler);
        this.profileActivity = profileActivity;
    }

    @Override
    public void onChange(boolean selfChange) {
        profileActivity.getSupportLoaderManager().restartLoader(3, null, profileActivity);
        profileActivity.feedProgress.setVisibility(View.GONE);
        ImageLoader.getInstance().display(
                profileActivity.profilePicHash,
                profileActivity.avatarImage, 150, 150, "L",
                false, ImageKind.PROFILE, profileActivity.serviceId);
    }
}
