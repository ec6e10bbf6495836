/*
 * Supplies the main pager's fragments from the given list by position. Each page is titled by the
 * runtime class of its fragment: feed, contacts, conversations or favorites. saveState returns
 * null, so the adapter saves no fragment state for restoring.
 */
package com.raltelin.multichat.ui;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.List;

/**
 * Pager adapter for the main Fragment container showing the social feed, contacts, conversations and favorites
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * A raw list: every element must be a Fragment, or the casts below throw ClassCastException.
	 */
	List fragments;
	
	public TabsPagerAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
    public Parcelable saveState() {
        // Returning null means the pager has no saved state to restore.
        return null;
    }
	
	@Override
	public Fragment getItem(int i) {
		return (Fragment) this.fragments.get(i);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
	    String tail = "";
	    Fragment f = (Fragment) this.fragments.get(position);
	    // Titles are matched on the exact class name, ignoring case, so a subclass of one of these
	    // fragments gets no title.
	    String fragmentType = f.getClass().getName();
	    
	    if (fragmentType.equalsIgnoreCase(FeedList.class.getName())) {
	    	tail = CommonUtilFunctions.getContext().getResources().getString(R.string.social);
	    } else if (fragmentType.equalsIgnoreCase(UnifiedContactList2.class.getName())) {
	    	tail = CommonUtilFunctions.getContext().getResources().getString(R.string.contacts);
    	} else if (fragmentType.equalsIgnoreCase(ConversationsList.class.getName())) {
	    	tail = CommonUtilFunctions.getContext().getResources().getString(R.string.convs);
	    } else if (fragmentType.equalsIgnoreCase(FavoritesFragment.class.getName())) {
	    	tail = CommonUtilFunctions.getContext().getResources().getString(R.string.favorites);
	    }
	    
	    // An empty string is returned for any fragment type not listed above.
	    return tail;
	}
}
