/*
 * Replaces the adapter's contents with the given results in their order; each element must be a
 * Member or the cast throws ClassCastException.
 */
package com.raltelin.multichat.ui;

import com.raltelin.multichat.session.Member;

import java.util.ArrayList;
import java.util.Iterator;

class ResultsCopier {
	final SearchActivity activity;

	ResultsCopier(SearchActivity activity) {
		this.activity = activity;
	}

	public void copyInto(ContactAdapter adapt, ArrayList returnings) {
		adapt.clear();

		Iterator iterator = returnings.iterator();
		while (iterator.hasNext())
			adapt.add((Member) iterator.next());
	}
}
