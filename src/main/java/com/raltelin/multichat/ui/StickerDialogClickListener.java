/*
 * Hides the soft keyboard raised for the profile post input, then builds and shows a new sticker
 * selector dialog. Each click creates a fresh dialog, so no selection or caption carries over
 * between openings.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class StickerDialogClickListener implements View.OnClickListener {

    final ProfileActivity profileActivity;

    StickerDialogClickListener(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onClick(View v) {
        //  hide keyboard
        InputMethodManager imm = (InputMethodManager) profileActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(profileActivity.postInput.getWindowToken(), 0);
        StickerSelectorDialog d = new StickerSelectorDialog(profileActivity, profileActivity);
        d.show();
    }
}
