/*
 * Handles the OK button of MenuExpandableAdapter's logout confirmation by posting message code 3
 * through BaseActivity.postMessage.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

import com.raltelin.multichat.BaseActivity;

class LogoutConfirmListener implements DialogInterface.OnClickListener 
{
    final MenuExpandableAdapter adapter;

    LogoutConfirmListener(final MenuExpandableAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        BaseActivity.postMessage(3);
    }  
}
