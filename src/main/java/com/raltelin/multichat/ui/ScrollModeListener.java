package com.raltelin.multichat.ui;

import android.widget.AbsListView;

class ScrollModeListener implements AbsListView.OnScrollListener {
	final ChatWindowActivity activity;

	ScrollModeListener(ChatWindowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Auto-scroll is on only when the view sits exactly at the end. For example, with 50 items
		// and 10 visible, the first visible item must be 40.
		if (firstVisibleItem == totalItemCount-visibleItemCount) {
			activity.messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else {
			activity.messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		}
	}
}
