/*
 * Pages through the photos in the album cache, building one photo fragment per position. Live
 * fragments are remembered by position so they can be fetched or refreshed. The page count is
 * fixed at construction, while each page's content comes from the cache's current list at that
 * index.
 */
package com.raltelin.multichat.ui;

import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.raltelin.multichat.session.Feed;
import com.raltelin.multichat.util.AlbumCacheManager;

public class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	private final int pageCount;
	private SparseArray fragments = new SparseArray();

	public PhotoPagerAdapter(android.support.v4.app.FragmentManager fm, int pageCount) {
		super(fm);
		this.pageCount = pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		Feed currentContacts = (Feed) AlbumCacheManager.getInstance().currentContacts.get(position);
		return PhotoFragment.newInstance(position, currentContacts.name);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object fragment) {
		fragments.remove(position);
		super.destroyItem(container, position, fragment);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	public Fragment getFragment(int position) {
		return (Fragment) fragments.get(position);
	}

	public void refreshFragments() {
		// Keys come in ascending order, so i counts live fragments rather than page positions, and
		// i is the index that setPicture receives.
		for (int i = 0, n = fragments.size(); i < n; i++) {
			PhotoFragment fragment = (PhotoFragment) fragments.get(fragments.keyAt(i));
			fragment.setPicture(fragment.pictureId, i);
			fragment.bindPhoto();
		}
	}

	/**
	 * index is compared with that same live-fragment count. Only the matching fragment gets
	 * setPicture, but every live fragment rebinds.
	 */
	public void refreshSelected(int index) {
		for (int i = 0, n = fragments.size(); i < n; i++) {
			PhotoFragment fragment = (PhotoFragment) fragments.get(fragments.keyAt(i));
			if (i == index) {
				fragment.setPicture(fragment.pictureId, index);
			}
			fragment.bindPhoto();
		}
	}
}
