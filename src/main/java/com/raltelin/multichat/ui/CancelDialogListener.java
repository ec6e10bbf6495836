/*
 * Cancels the dialog it is attached to. MenuExpandableAdapter uses it as the Cancel button of its
 * logout confirmation.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener 
{
    final MenuExpandableAdapter adapter;

    CancelDialogListener(final MenuExpandableAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
