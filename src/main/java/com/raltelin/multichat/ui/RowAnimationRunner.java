/*
 * Slides a list row into place over 300 ms, starting 60 percent of its height below when the
 * position moves forward and above when it moves back.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class RowAnimationRunner implements Runnable {
	private final int position;
	private final View view;
	final ContactCursorAdapter3 adapter;

	RowAnimationRunner(ContactCursorAdapter3 adapter, int position, View view) {
		this.adapter = adapter;
		this.position = position;
		this.view = view;
	}

	public void run() {
		TranslateAnimation translateAnim = null;
		// Equal positions count as forward, so rebinding the same row slides it up from below;
		// with lastPosition 5 and position 3 the row starts at -0.6 of its height.
		if (position >= adapter.lastPosition) {
			translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.6f,
					Animation.RELATIVE_TO_SELF, 0.0f);
		} else {
			translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -0.6f,
					Animation.RELATIVE_TO_SELF, 0.0f);
		}

		translateAnim.setDuration(300);
		view.startAnimation(translateAnim);
		// Recorded after starting so the next bind compares against this row.
		adapter.lastPosition = position;
	}
}
