/*
 * Opens ChatWindowActivity for the contact whose FavoriteItemTag is attached to the clicked view,
 * sending its id as the "szContactId" extra.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

class ChatClickListener implements View.OnClickListener
{
	final MyFavorites favorites;
	
	ChatClickListener(MyFavorites favorites1)
	{
		favorites = favorites1;
	}
	
	@Override
    // When this button is clicked, go to the chat screen
    public void onClick(View view)
    {
		// The cast requires the view's tag to be a FavoriteItemTag.
		FavoriteItemTag tag = (FavoriteItemTag)view.getTag();
		Intent menuIntent = new Intent(favorites, ChatWindowActivity.class);
	    menuIntent.putExtra("szContactId", tag.contactId);
    	view.setPadding(5, 5, 5, 5);
    	favorites.startActivity(menuIntent);
    }
}
