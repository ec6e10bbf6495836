/*
 * Forwards list item long clicks to FeedList.onItemLongClick with the view, position and id, and
 * returns its result as the consumed flag.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.AdapterView;

class FeedListLongClickListener
        implements
        AdapterView.OnItemLongClickListener {
    final FeedList feedList;

    FeedListLongClickListener(FeedList fList) {
        feedList = fList;
    }

    @Override
    public boolean
    onItemLongClick(
            AdapterView<?> parent,
            View view, int position, long id) {
        return feedList.onItemLongClick(view, position, id);
    }
}
