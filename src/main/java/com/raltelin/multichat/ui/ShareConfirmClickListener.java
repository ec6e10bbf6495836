/*
 * Sends the share dialog's message text with the post's feed link through the post activity, then
 * closes the dialog. Nothing here checks the text, so empty text is passed on.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class ShareConfirmClickListener implements View.OnClickListener {
  final ShareDialogOpenListener listener;
  private final EditText input;
  private final Dialog dialog;

  ShareConfirmClickListener(ShareDialogOpenListener listener, EditText input, Dialog dialog) {
    this.listener = listener;
    this.input = input;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    listener.activity.sendToServer(input.getText().toString(), listener.activity.feedLink);
    dialog.dismiss();
  }
}
