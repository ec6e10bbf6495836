/*
 * Adds a load-more footer, with a button and a spinner, to the pull-to-refresh list. With a
 * listener set, scrolling to the end of a list longer than the screen swaps the button for the
 * spinner and fires the callback once. resetHeader must be called after the load to allow the next
 * one. Tapping the footer button is handled by ReloadClickListener.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.ThemeUtils;

public class PullAndLoadListView extends PullToRefreshListView {
	private Callback loadMoreListener;
	public Button loadMoreButton;
	private RelativeLayout footerView;
	public ProgressBar loadMoreProgress;
	private boolean loading = false;
	/**
	 * Static, so it holds the first visible row of whichever instance scrolled last.
	 */
	public static int firstVisibleItem = -1;
	
	public PullAndLoadListView(Context context) {
		super(context);
		initFooter(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attribute) {
		super(context, attribute);
		initFooter(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attribute, int defStyle) {
		super(context, attribute, defStyle);
		initFooter(context);
	}

	public void onLoadMore() {
		if (loadMoreListener != null) {
			loadMoreListener.onRefresh();
		}
	}
	
	public void initFooter(Context context) { 
		// Inflated against this list without attaching, so it gets list layout params before
		// addFooterView adds it.
		footerView = (RelativeLayout) inflater.inflate(R.layout.load_more_footer, this, false);
		this.loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);
		this.loadMoreButton = (Button) footerView.findViewById(R.id.load_more_button);
		// Under a custom theme the button background's alpha is set to ThemeUtils.limit.
		if (ThemeUtils.isCustomTheme()) {
			Drawable d = loadMoreButton.getBackground();
			if (d != null) {
				d.setAlpha(ThemeUtils.limit);
				loadMoreButton.setBackgroundDrawable(d);
			}
		}
		this.loadMoreButton.setOnClickListener(new ReloadClickListener(PullAndLoadListView.this));
		this.addFooterView(footerView);
	}
	
	/**
	 * Despite its name, resets the footer: it clears the loading flag and shows the button again.
	 */
	public void resetHeader() {
		loading = false;
		this.loadMoreProgress.setVisibility(View.GONE);
		this.loadMoreButton.setVisibility(View.VISIBLE);
		this.invalidateViews();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		PullAndLoadListView.firstVisibleItem = firstVisibleItem;

		if (this.loadMoreListener != null) {
			// When every row fits on screen no load fires; the spinner is hidden and the button
			// shown if the adapter has items.
			if (visibleItemCount == totalItemCount) {
				this.loadMoreProgress.setVisibility(View.GONE);
				if (this.getAdapter().getCount() > 0) {
					this.loadMoreButton.setVisibility(View.VISIBLE);
				}
				return;
			}
			// True at the bottom: first 10 plus 5 visible reaches a total of 15.
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
			// Fires only while not already loading, outside pull state 4, and during an active
			// user scroll, so scroll callbacks fired by layout alone do not trigger a load.
			if (!loading && loadMore && this.pullState != 4 && this.scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				this.loadMoreButton.setVisibility(View.GONE);
				this.loadMoreProgress.setVisibility(View.VISIBLE);
				loading = true;
				onLoadMore();
			}
		}
	}

	public void setOnLoadMoreListener(Callback loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}
	
}
