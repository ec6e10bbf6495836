/*
 * Reacts to messages sent to ProfileActivity's handler. Codes 50 and 52 restart loader 5 with the
 * activity as callbacks. Code 51 resets followButton to the follow text and selector and shows a
 * follow_failed error naming screenName. Code 53 does the same with the unfollow text, selector
 * and message. Any other code does nothing beyond the base handling.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.ThemeUtils;

class ProfileMessageHandler extends Handler {

    final ProfileActivity activity;

    ProfileMessageHandler(ProfileActivity a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        // Shared by cases 51 and 53, each of which builds its own dialog.
        AlertDialog.Builder alertDialog;

        switch (msg.what) {
        case 50:
            activity.getSupportLoaderManager().restartLoader(5, null, activity);
            break;
        case 51:
            activity.followButton.setText(R.string.follow);
            activity.followButton.setBackgroundDrawable(activity.getResources().getDrawable(ThemeUtils.getFollowButtonSelector()));

            alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setIcon(R.drawable.icon_twitter);
            alertDialog.setTitle(R.string.ERROR);
            alertDialog.setMessage(activity.getString(R.string.follow_failed) + " " + activity.screenName);
            // A null listener means OK simply closes the dialog.
            alertDialog.setPositiveButton(activity.getString(R.string.OK), null);
            alertDialog.create().show();
            break;
        case 52:
            activity.getSupportLoaderManager().restartLoader(5, null, activity);
            break;
        case 53:
            activity.followButton.setText(R.string.unfollow);
            activity.followButton.setBackgroundDrawable(activity.getResources().getDrawable(ThemeUtils.getUnfollowButtonSelector()));

            alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setIcon(R.drawable.icon_twitter);
            alertDialog.setTitle(R.string.ERROR);
            alertDialog.setMessage(activity.getString(R.string.unfollow_failed) + " " + activity.screenName);
            alertDialog.setPositiveButton(activity.getString(R.string.OK), null);
            alertDialog.create().show();
            break;
        default:
            break;
        }
        // The base Handler.handleMessage is empty, so this call adds no behavior.
        super.handleMessage(msg);
    }

}
