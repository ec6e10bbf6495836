/*
 * Opens ProfileActivity for the favorite tagged on the clicked view, sending its contact id, its
 * service code as a decimal string (byte 3 becomes "3") and user type "U"; the view's padding is
 * cleared first.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

class ProfileClickListener implements View.OnClickListener
{
	final MyFavorites favorites;
	
	ProfileClickListener(MyFavorites favorites1)
	{
		favorites = favorites1;
	}
	
	@Override
	public void onClick(View view)
	{
		FavoriteItemTag tag = (FavoriteItemTag)view.getTag();
		Intent fViewProfile = new Intent();
    	fViewProfile.putExtra("szContactId", tag.contactId);
    	fViewProfile.putExtra("szServiceId", String.valueOf(tag.serviceId));
        fViewProfile.putExtra("szUserType", "U");
        fViewProfile.setClass(favorites, ProfileActivity.class);
        view.setPadding(0, 0, 0, 0);
        favorites.startActivity(fViewProfile);
    }
}
