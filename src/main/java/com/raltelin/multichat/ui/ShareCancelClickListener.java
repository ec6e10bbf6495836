/*
 * Closes the share dialog without sending anything. The held opener listener is not used in the
 * click.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.view.View;

class ShareCancelClickListener implements View.OnClickListener {
  final ShareDialogOpenListener listener;
  private final Dialog dialog;

  ShareCancelClickListener(ShareDialogOpenListener listener, Dialog dialog) {
    this.listener = listener;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
