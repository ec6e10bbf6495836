package com.raltelin.multichat.ui;

import android.view.View;

/**
 * Bound to one favorites screen, which a click finishes.
 */
class CloseClickListener implements View.OnClickListener
{
	final MyFavorites favorites;
	
	CloseClickListener(MyFavorites favorites1)
	{
		favorites = favorites1;
	}
	
	@Override
	// When this button is clicked, close the favorites screen
	public void onClick(View v)
	{
		favorites.finish();
	}
}
