/*
 * Tints the clicked button sky blue, dismisses the dialog and then starts camera capture with
 * pickCameraImage. SRC_ATOP paints the tint only over the drawable's opaque pixels, keeping its
 * shape.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.View;

import com.raltelin.multichat.R;

class ProfileConfirmClickListener implements View.OnClickListener {

    final ProfileActivity activity;
    private final Dialog dialog;

    ProfileConfirmClickListener(ProfileActivity a, Dialog d) {
        activity = a;
        dialog = d;
    }

    public void onClick(View v) {
        v.getBackground().setColorFilter(activity.getResources().getColor(R.color.skyblue), PorterDuff.Mode.SRC_ATOP);
        dialog.dismiss();
        activity.pickCameraImage();
    }
}
