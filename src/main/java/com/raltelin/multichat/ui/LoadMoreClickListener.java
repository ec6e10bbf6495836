/*
 * Handles a tap on the list's load-more button. It fades the button and starts the load, then
 * marks the list as loading and swaps the button for the footer progress bar.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener
{
    final LoadMoreListView view;

    LoadMoreClickListener(LoadMoreListView listView)
    {
        view = listView;
    }

    public void onClick(View v1)
    {
        com.raltelin.multichat.util.CommonUtilFunctions.fadeOut(v1, 1.0F, 0.4F);

        view.loadMore();

        view.loading = true;
        view.loadMoreButton.setVisibility(8);
        view.footerProgressBar.setVisibility(0);
    }
}
