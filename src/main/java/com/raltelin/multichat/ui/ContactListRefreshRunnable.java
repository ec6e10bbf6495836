/*
 * Redraws UnifiedContactList's rows on the UI thread, reaching the adapter through a static field.
 */
package com.raltelin.multichat.ui;

class ContactListRefreshRunnable implements Runnable {
  final UnifiedContactList contactList;

  ContactListRefreshRunnable(UnifiedContactList unifiedcontactlist) {
    contactList = unifiedcontactlist;
  }

  public void run() {
    UnifiedContactList.adapter.notifyDataSetChanged();
  }
}
