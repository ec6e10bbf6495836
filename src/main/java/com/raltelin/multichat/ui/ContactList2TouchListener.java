/*
 * On each touch, reloads the row-animation flag from the enable_animations preference, so
 * animations resume after an observer cleared them.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

import com.raltelin.multichat.log.Prefs;

class ContactList2TouchListener implements View.OnTouchListener {
  final UnifiedContactList2 contactList;

  ContactList2TouchListener(UnifiedContactList2 unifiedcontactlist) {
    contactList = unifiedcontactlist;
  }

  public boolean onTouch(View view, MotionEvent motionevent) {
    ContactCursorAdapter3.animationsEnabled = Prefs.getPrefBool("enable_animations", false);
    view.requestFocus();
    // Returning false leaves the event unconsumed, so scrolling and clicks still reach the list.
    return false;
  }
}
