/*
 * Forwards long presses on profile feed items to ProfileActivity.onFeedItemLongClick with the
 * item's view, position and id, returning its consumed flag.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.AdapterView;

class ProfileItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final ProfileActivity activity;

    ProfileItemLongClickListener(ProfileActivity a) {
        activity = a;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return activity.onFeedItemLongClick(view, position, id);
    }
}
