/*
 * On each touch, reloads the shared animation flag from the enable_animations preference, so rows
 * animate again after an observer cleared it.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

import com.raltelin.multichat.log.Prefs;

class ContactListTouchListener implements View.OnTouchListener {
  final UnifiedContactList contactList;

  ContactListTouchListener(UnifiedContactList unifiedcontactlist) {
    contactList = unifiedcontactlist;
  }

  public boolean onTouch(View view, MotionEvent motionevent) {
    UnifiedContactListAdapter.animationsEnabled = Prefs.getPrefBool("enable_animations", false);
    view.requestFocus();
    // Returning false leaves the event unconsumed for the list.
    return false;
  }
}
