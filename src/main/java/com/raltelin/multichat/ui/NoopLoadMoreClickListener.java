/*
 * Click handler for a load-more list that does nothing when clicked.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class NoopLoadMoreClickListener implements View.OnClickListener
{
    final LoadMoreListView view;

    NoopLoadMoreClickListener(LoadMoreListView listView)
    {
        view = listView;
    }

    public void onClick(View v)
    {
    }
}
