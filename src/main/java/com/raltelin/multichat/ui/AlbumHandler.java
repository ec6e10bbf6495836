/*
 * Applies message 1 by swapping in the cache manager's current contacts, refreshing the grid
 * adapter and hiding the album loading view once the list is non-empty; other message codes are
 * ignored.
 */
package com.raltelin.multichat.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.raltelin.multichat.util.AlbumCacheManager;

class AlbumHandler extends Handler {
	final AlbumGridAdapter owner;

	AlbumHandler(AlbumGridAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			owner.photos = AlbumCacheManager.getInstance().currentContacts;
			owner.adapter.notifyDataSetChanged();
			if (owner.photos.size() != 0)
				AlbumActivity.instance.loadingView.setVisibility(View.GONE);
		}
	}
}
