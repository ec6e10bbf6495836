/*
 * Holds the matched link text and the message's emoticon set id, and on click opens that link in a
 * WebDialog, either directly or after a confirmation dialog. It needs
 * CommonUtilFunctions.getContext() to return a context; otherwise a click does nothing.
 */
package com.raltelin.multichat.util;

import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import com.raltelin.multichat.R;
import com.raltelin.multichat.ui.WebDialog;

class LinkClickSpan extends ClickableSpan{
    final EmoticonParser owner;

    private final String url;
    private final byte type;

    LinkClickSpan(EmoticonParser owner, String url, byte type){
        this.owner = owner;
        this.url = url;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // When isOpenLinkConfirm is set and a context exists, a click opens a confirmation dialog.
        // OK opens the link through LinkOpenListener and Cancel just closes the dialog; without
        // confirmation the link opens at once.
        if (CommonUtilFunctions.getContext() != null) {
            if (CommonUtilFunctions.isOpenLinkConfirm) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CommonUtilFunctions.getContext());
                alertDialogBuilder.setMessage(R.string.open_link);

                alertDialogBuilder.setPositiveButton(R.string.alert_dialog_Ok, new LinkOpenListener(this, url, type)).setCancelable(true).create();

                alertDialogBuilder.setNegativeButton(R.string.alert_dialog_Cancel, new LinkCancelListener(this)).setCancelable(true).create();

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            else {

                String workingUrl = url;
                if(!url.contains("http")) {
                    workingUrl = "http://" + url;
                }

                if (CommonUtilFunctions.getContext() != null) {
                    // Fixed mobile browser user-agent string, passed with the set id to WebDialog;
                    // LinkOpenListener uses the same value.
                    final String userAgent = "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
                    WebDialog webDialog = new WebDialog(CommonUtilFunctions.getContext(), workingUrl, type, true, userAgent);
                    webDialog.show();
                }
            }
        }
    }

}
