/*
 * A ListView with a load-more footer that holds a progress bar and a button. It registers itself
 * as the real scroll listener and forwards each event to any listener given to
 * setOnScrollListener, which only stores it. When the whole list fits on screen and holds at least
 * 20 items, the footer swaps the progress bar for the button. scheduleLoadMore posts message 3 to
 * the handler after 500 ms unless loading is set, and finishLoading clears loading and restores
 * the button. setHandler must be called before scheduleLoadMore.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.raltelin.multichat.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private Handler handler;
    private LayoutInflater inflater;
    public RelativeLayout footerView;
    public ProgressBar footerProgressBar;
    public Button loadMoreButton;
    
    /**
     * Guards scheduleLoadMore; within this class it is only ever cleared, in finishLoading.
     */
    boolean loading = false;

    private LoadMoreCallback loadMoreListener;
    private OnScrollListener scrollListener;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
        // The superclass setter is used so that this view receives the scroll events; the
        // overridden setOnScrollListener below only records a listener for forwarding.
        super.setOnScrollListener(this);
        setOnLoadMoreListener(new LoadMoreCallbackImpl(this));
    }

    private void initFooter(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated with this list as parent so it gets fitting layout params, but not attached;
        // addFooterView attaches it.
        footerView = (RelativeLayout) inflater.inflate(R.layout.load_more_footer, this, false);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);
        loadMoreButton = (Button) footerView.findViewById(R.id.load_more_button);
        RelativeLayout container = (RelativeLayout) footerView.findViewById(R.id.load_more_button_container);
        
        addFooterView(footerView);
        footerView.setOnClickListener(new NoopLoadMoreClickListener(this));
        containerLP(container);
        loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));
    }

    private void containerLP(RelativeLayout container) {
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // setMargins takes raw pixels, so the 10 left margin does not scale with screen density.
        lParams.setMargins(10, 0, 0, 0);
        container.setLayoutParams(lParams);
    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setHandler(Handler handler) {
    	this.handler = handler;
    }
    
    public void setOnLoadMoreListener(LoadMoreCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    final void scheduleLoadMore() {
      if(!loading) {
        // The handler decides what message 3 does. The 500 ms delay is measured from this call.
        handler.sendEmptyMessageDelayed(3, 500L);
      }
    }
    
    public void loadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void finishLoading() {
    	loading = false;
        footerProgressBar.setVisibility(View.GONE);
        loadMoreButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        if (loadMoreListener != null) {
            // Both counts include the footer row. For example, 25 rows all visible shows the
            // button, while 12 rows all visible leaves the footer unchanged.
            if (visibleItemCount == totalItemCount) {
                if (totalItemCount < 20) {
                } else {
                    // Entire list displayed.
                	footerProgressBar.setVisibility(View.GONE);
                	loadMoreButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll-state changes are only forwarded; nothing else here reacts to them.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

}
