/*
 * Tints the clicked button sky blue, opens the gallery picker via pickGalleryImage and only then
 * dismisses the dialog, unlike ProfileConfirmClickListener, which dismisses first.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.View;

import com.raltelin.multichat.R;

class ProfileCancelClickListener implements View.OnClickListener {

    final ProfileActivity activity;
    private final Dialog dialog;

    ProfileCancelClickListener(ProfileActivity a, Dialog d) {
        activity = a;
        dialog = d;
    }

    public void onClick(View v) {
        v.getBackground().setColorFilter(activity.getResources().getColor(R.color.skyblue), PorterDuff.Mode.SRC_ATOP);
        activity.pickGalleryImage();
        dialog.dismiss();
    }
}
