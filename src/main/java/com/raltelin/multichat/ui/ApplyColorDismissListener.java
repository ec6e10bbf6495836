package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.View;

import com.raltelin.multichat.R;

class ApplyColorDismissListener implements View.OnClickListener {
    final ChatWindowActivity activity;
    private final Dialog dialog;

    ApplyColorDismissListener(ChatWindowActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Tints the clicked view sky blue as feedback. It then opens the smiley picker for the
        // input field before this dialog closes.
        v.getBackground().setColorFilter(activity.getResources().getColor(R.color.skyblue), PorterDuff.Mode.SRC_ATOP);
        activity.showSmileyDialog(activity.inputText);
        dialog.dismiss();
    }
}
