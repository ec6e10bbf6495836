/*
 * Photo option of the attach dialog. It tints the pressed button sky blue, asks the container to
 * pick an image, then dismisses the dialog.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.View;

import com.raltelin.multichat.R;

class PhotoOptionClickListener implements View.OnClickListener {

    final AttachMenuClickListener listener;

    private final Dialog dialog;

    PhotoOptionClickListener(AttachMenuClickListener menuListener, Dialog dialog) {
        this.listener = menuListener;
        this.dialog = dialog;
    }

    public void onClick(View v) {

        // SRC_ATOP keeps the background's shape and recolours only its drawn pixels.
        v.getBackground().setColorFilter(listener.container.getResources().getColor(R.color.skyblue), PorterDuff.Mode.SRC_ATOP);

        this.listener.container.pickImage();
        dialog.dismiss();
    }
}
