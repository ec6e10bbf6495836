/*
 * Reacts to a content change by switching off UnifiedContactListAdapter animations and restarting
 * two loaders on UnifiedContactList, using the handler given to the constructor.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ContactListAccountObserver extends ContentObserver
{

    public ContactListAccountObserver(UnifiedContactList unifiedcontactlist, Handler handler)
    {
        super(handler);
        contactList = unifiedcontactlist;
    }

    public void onChange(boolean flag)
    {
        try
        {
            UnifiedContactListAdapter.animationsEnabled = false;
            // Loaders 18 and 2 are restarted in this order. If the first call throws, the second
            // is skipped and the error is only logged.
            contactList.getLoaderManager().restartLoader(18, null, contactList);
            contactList.getLoaderManager().restartLoader(2, null, contactList);
        }
        catch (Exception exception)
        {
            CommonUtilFunctions.logDebug("AccountObserver", (new StringBuilder("UnifiedContactList -- ")).append(exception.getMessage()).toString());
        }
    }

    final UnifiedContactList contactList;
}
