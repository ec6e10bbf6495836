/*
 * Reacts to a roster content change by switching off row animations in ContactCursorAdapter3 and
 * restarting the unified list loader on UnifiedContactList2. Callbacks arrive through the handler
 * given to the constructor, and any exception is only logged.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ContactList2RosterObserver extends ContentObserver
{

    public ContactList2RosterObserver(UnifiedContactList2 unifiedcontactlist2, Handler handler)
    {
        super(handler);
        contactList = unifiedcontactlist2;
    }

    public void onChange(boolean flag)
    {
        try
        {
            // Cleared first so rows rebound by this automatic reload do not slide; a touch on the
            // list turns them back on.
            ContactCursorAdapter3.animationsEnabled = false;
            contactList.getLoaderManager().restartLoader(UnifiedContactList2.UNIFIED_CONTACT_LIST_LOADER_ID, null, contactList);
        }
        catch (Exception exception)
        {
            CommonUtilFunctions.logDebug("RosterObserver", (new StringBuilder("UnifiedContactList -- ")).append(exception.getMessage()).toString());
        }
    }

    final UnifiedContactList2 contactList;
}
