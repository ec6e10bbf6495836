/*
 * Handles a toggle click from AccountsAdapter. It unchecks the toggle if it is checked, asks
 * AccountSyncManager to refresh the account of the stored type, and sets the FeedList and
 * UnifiedContactList2 pending flags.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.ToggleButton;

import com.raltelin.multichat.util.AccountSyncManager;

class ToggleClickListener implements View.OnClickListener 
{
    final AccountsAdapter owner;
    private final ToggleButton toggle;
    private final byte type;

    ToggleClickListener(final AccountsAdapter owner, final ToggleButton t, byte type)
    {
        this.owner = owner;
        this.toggle = t;
        this.type = type;
    }

    @Override
    public void onClick(View v)
    {
        if(toggle.isChecked())
            toggle.setChecked(false);

        // The refresh and both static flags are set on every click, whatever state the toggle had.
        AccountSyncManager.INSTANCE.refreshAccountById(this.type, false);
        FeedList.needsRefresh = true;
        UnifiedContactList2.hideFlagsPending = true;
    }
}
