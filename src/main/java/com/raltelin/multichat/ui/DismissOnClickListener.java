/*
 * Accept-button handler for the friends error dialog; it adds no action, so AlertDialog's own
 * dismissal on a button press closes the dialog.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener
{
    final FriendsMessageHandler handler;

    DismissOnClickListener(FriendsMessageHandler handler)
    {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
