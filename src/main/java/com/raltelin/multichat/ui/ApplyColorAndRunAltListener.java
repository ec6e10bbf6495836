package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.View;

import com.raltelin.multichat.R;

class ApplyColorAndRunAltListener implements View.OnClickListener {
    final ChatWindowActivity activity;
    private final Dialog dialog;

    ApplyColorAndRunAltListener(ChatWindowActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Uses the same sky blue tint as the other options. This one starts file picking, then
        // closes the dialog.
        v.getBackground().setColorFilter(activity.getResources().getColor(R.color.skyblue), PorterDuff.Mode.SRC_ATOP);
        activity.pickFile();
        dialog.dismiss();
    }
}
