package com.raltelin.multichat.util;

import android.content.DialogInterface;

import com.raltelin.multichat.ui.WebDialog;

/**
 * Positive-button handler that opens the stored URL in a WebDialog.
 */
class LinkOpenListener implements DialogInterface.OnClickListener
{
    final LinkClickSpan owner;

    private final String url;
    private final byte type;

    LinkOpenListener(LinkClickSpan owner, String url, byte type)
    {
        this.owner = owner;
        this.url = url;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String workingUrl = url;
        if(!url.contains("http")) {
            workingUrl = "http://" + url;
        }
        // If no context is available, nothing opens.
        if (CommonUtilFunctions.getContext() != null) {
            final String userAgent = "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
            WebDialog webDialog = new WebDialog(CommonUtilFunctions.getContext(), workingUrl, type, true,userAgent);
            webDialog.show();
        }
    }
}
