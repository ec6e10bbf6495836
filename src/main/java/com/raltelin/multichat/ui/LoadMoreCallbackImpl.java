/*
 * Forwards each load-more request to the owning LoadMoreListView's scheduleLoadMore.
 */
package com.raltelin.multichat.ui;

class LoadMoreCallbackImpl implements LoadMoreCallback
{
    final LoadMoreListView view;

    LoadMoreCallbackImpl(LoadMoreListView listView)
    {
        view = listView;
    }

    @Override
    public void onLoadMore()
    {
        view.scheduleLoadMore();
    }
}
