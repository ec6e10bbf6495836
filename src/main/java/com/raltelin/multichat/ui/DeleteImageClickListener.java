/*
 * On click, shows a delete-image confirmation alert. OK runs ConfirmDeleteListener and Cancel runs
 * CancelDeleteListener; both listeners receive this object so they can reach the container.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.view.View;

import com.raltelin.multichat.R;

class DeleteImageClickListener implements View.OnClickListener {

    final SwipeFragmentsContainer container;

    DeleteImageClickListener(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public void onClick(View view) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(container);

        alertDialogBuilder.setMessage(this.container.getString(R.string.delete_image));

        // setCancelable(true) lets Back close the alert without running either button listener.
        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_Ok,
                new ConfirmDeleteListener(this)).setCancelable(true).create();

        alertDialogBuilder.setNegativeButton(R.string.alert_dialog_Cancel,
                new CancelDeleteListener(this)).setCancelable(true).create();

        alertDialogBuilder.show();
    }
}
