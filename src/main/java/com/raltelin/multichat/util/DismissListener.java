/*
 * Dialog button listener with an empty onClick, so a click only closes the dialog.
 */
package com.raltelin.multichat.util;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

  DismissListener() {
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    // this listener does nothing
  }
}
