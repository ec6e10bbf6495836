package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.View;

import com.raltelin.multichat.R;

class ApplyColorAndRunListener implements View.OnClickListener {
    final ChatWindowActivity activity;
    private final Dialog dialog;

    ApplyColorAndRunListener(ChatWindowActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Uses the same sky blue tint as the smiley option. This option starts image picking, then
        // closes the dialog.
        v.getBackground().setColorFilter(activity.getResources().getColor(R.color.skyblue), PorterDuff.Mode.SRC_ATOP);
        activity.pickImage();
        dialog.dismiss();
    }
}
