/*
 * Opens ChatWindowActivity for the contact whose id is stored in the tapped thumbnail's ItemTag.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class ContactClickListener implements OnClickListener {
	final FavoritesFragment fragment;

	ContactClickListener(FavoritesFragment favoritesFragment) {
		super();
		fragment = favoritesFragment;
	}
	
    @Override
    public void onClick(View view) {
        ItemTag tag = (ItemTag)view.getTag();
        Intent intent = new Intent(fragment.getActivity(), ChatWindowActivity.class);
        intent.putExtra("szContactId", tag.contactId );
        // The tapped cell is padded by 5 pixels on each side before the chat opens.
        view.setPadding(5, 5, 5, 5);
        fragment.startActivity(intent);
    }
}
