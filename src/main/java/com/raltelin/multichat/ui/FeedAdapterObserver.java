/*
 * On any content change it tells the accounts adapter that its data changed, so attached views
 * redraw; selfChange is ignored and the superclass handler is not called.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

class FeedAdapterObserver extends ContentObserver {
    final AccountsAdapter adapter;

    public FeedAdapterObserver(AccountsAdapter adpt,
            Handler handler) {
        super(handler);
        adapter = adpt;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.database.ContentObserver#onChange(boolean)
     */
    @Override
    public void onChange(boolean selfChange) {
        adapter.notifyDataSetChanged();
    }
}
