/*
 * Click listener that dismisses the Dialog it was built with whenever the view it is attached to
 * is tapped.
 */
package com.raltelin.multichat;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final MultichatMainActivity activity;
    private final Dialog dialog;

    DialogDismissListener(MultichatMainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
