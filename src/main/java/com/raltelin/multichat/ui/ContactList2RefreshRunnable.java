/*
 * Redraws UnifiedContactList2's rows from current data; notifyDataSetChanged must be called on the
 * UI thread.
 */
package com.raltelin.multichat.ui;

class ContactList2RefreshRunnable implements Runnable {
  final UnifiedContactList2 contactList;

  ContactList2RefreshRunnable(UnifiedContactList2 unifiedcontactlist2) {
    contactList = unifiedcontactlist2;
  }

  public void run() {
    contactList.adapter.notifyDataSetChanged();
  }
}
