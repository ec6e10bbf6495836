/*
 * Negative-button handler for the clear-image confirmation. It does nothing, so cancelling leaves
 * the image and post state unchanged.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class CancelClearImageListener implements DialogInterface.OnClickListener {

    final ClearImageClickListener clearImageListener;

    CancelClearImageListener(ClearImageClickListener clearImageClickListener) {
        this.clearImageListener = clearImageClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
