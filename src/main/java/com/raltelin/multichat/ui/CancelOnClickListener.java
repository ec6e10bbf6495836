/*
 * Cancels whichever dialog reports the click, whatever button index arrives, and keeps the
 * ExpandableMenuAdapter reference it was created with.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener 
{
    final ExpandableMenuAdapter owner;

    CancelOnClickListener(ExpandableMenuAdapter owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
