/*
 * Dialog button handler that cancels the dialog it is attached to, whatever button index it
 * receives.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class CancelDialogListener3 implements DialogInterface.OnClickListener
{
    final DrawerMenuAdapter dialogHost;

    CancelDialogListener3(DrawerMenuAdapter dialogHost) {
        this.dialogHost = dialogHost;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
