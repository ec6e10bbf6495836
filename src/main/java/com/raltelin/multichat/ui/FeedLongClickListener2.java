/*
 * Forwards long presses on the favourite feed list to FavoritesFragment.onFeedLongPress, whose
 * true result marks the press as handled.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

class FeedLongClickListener2 implements OnItemLongClickListener {
	final FavoritesFragment fragment;

	FeedLongClickListener2(FavoritesFragment favoritesFragment) {
		super();
		fragment = favoritesFragment;
	}
	
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	return fragment.onFeedLongPress(view, position, id);
    }
}
