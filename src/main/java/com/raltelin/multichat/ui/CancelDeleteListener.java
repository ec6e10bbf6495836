/*
 * Negative-button handler for the delete-image confirmation. Its onClick is empty, so cancelling
 * changes nothing in the container.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

    final DeleteImageClickListener deleteImageClickListener;

    CancelDeleteListener(DeleteImageClickListener deleteImageClickListener) {
        this.deleteImageClickListener = deleteImageClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
