package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ChatWindowActivity activity;

	ItemLongClickListener(ChatWindowActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// The long click is consumed only when the activity accepts the selection. Otherwise it
		// falls through.
		if (activity.rememberSelectedItem(view, position, id)) {
			return true;
		}

		return false;
	}
}
