/*
 * Opens ProfileActivity for the favourite profile whose thumbnail was tapped, reading its id and
 * service from the view's ItemTag.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class ProfileClickListener2 implements OnClickListener {
	final FavoritesFragment fragment;

	ProfileClickListener2(FavoritesFragment favoritesFragment) {
		super();
		fragment = favoritesFragment;
	}
	
    @Override
    public void onClick(View view) {
        ItemTag tag = (ItemTag)view.getTag();
        Intent intent = new Intent();
        intent.putExtra("szContactId", tag.contactId );
        // The service byte is sent as a decimal string, so 3 becomes "3", and the user type is
        // always "U".
        intent.putExtra("szServiceId", String.valueOf(tag.service));
        intent.putExtra("szUserType", "U");
        intent.setClass(fragment.getActivity(), ProfileActivity.class);

        // The cell's padding is reset to zero before the profile opens.
        view.setPadding(0, 0, 0, 0);

        fragment.startActivity(intent);
    }
}
