/*
 * Passes long clicks on favorite list items to MyFavorites.copyToClipboard, whose result decides
 * whether the long click is consumed.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.AdapterView;

class FavoriteLongClickListener implements AdapterView.OnItemLongClickListener
{
	final MyFavorites favorites;
	
	FavoriteLongClickListener(MyFavorites favorites1)
	{
		favorites = favorites1;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		return favorites.copyToClipboard(view, position, id);
	}
}
