/*
 * Negative-button handler for the link confirmation dialog; it does nothing, and the dialog simply
 * closes on the button press.
 */
package com.raltelin.multichat.util;

import android.content.DialogInterface;

class LinkCancelListener implements DialogInterface.OnClickListener
{
    final LinkClickSpan owner;
    LinkCancelListener(LinkClickSpan owner)
    {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
