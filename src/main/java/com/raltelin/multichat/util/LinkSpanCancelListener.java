/*
 * Cancel button listener for the prompt shown by LinkSpan; its onClick is empty, so the link is
 * not opened.
 */
package com.raltelin.multichat.util;

import android.content.DialogInterface;

class LinkSpanCancelListener implements DialogInterface.OnClickListener {

  final LinkSpan owner;
  
  LinkSpanCancelListener(LinkSpan owner) {
    this.owner = owner;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
  }
}
