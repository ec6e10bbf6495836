/*
 * On click, asks for confirmation before removing the attached image. The alert's OK button runs
 * ConfirmClearImageListener and its Cancel button runs CancelClearImageListener.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.view.View;

import com.raltelin.multichat.R;

class ClearImageClickListener implements View.OnClickListener {

    final SwipeFragmentsContainer container;

    ClearImageClickListener(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public void onClick(View view) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(container);

        alertDialogBuilder.setMessage(this.container.getString(R.string.delete_image));
        // setCancelable(true) lets Back dismiss the alert, and dismissing it that way runs neither
        // button listener.
        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_Ok, new ConfirmClearImageListener(this)).setCancelable(true).create();
        alertDialogBuilder.setNegativeButton(R.string.alert_dialog_Cancel, new CancelClearImageListener(this)).setCancelable(true).create();

        alertDialogBuilder.show();
    }
}
