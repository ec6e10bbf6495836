/*
 * Opens and closes the container's compose panel on each click of the post button. The static
 * SwipeFragmentsContainer.postMode flag holds which state is current; other listeners read it to
 * decide whether to act. Closing clears the text, hides the keyboard, restores the new-post icon
 * and resets the panel. Opening shows the panel and preselects each network target by whether its
 * account is connected: the icon is dark and the flag true when connected. It then focuses the
 * text field and forces the keyboard up.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.MenuHelper;

class ComposeToggleListener implements View.OnClickListener {
	final SwipeFragmentsContainer container;
	
	ComposeToggleListener(SwipeFragmentsContainer layoutContainer) {
		this.container = layoutContainer;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// If menu is open, ignore clicks on the post button
		if (container.isMenuOpen()) {
			return;
		}
		
		if (SwipeFragmentsContainer.postMode) {
			// Close the post panel
			container.slideButton.setVisibility(View.VISIBLE);
			
			// The layout is reset only without an attachment; an attached image keeps the post
			// views in their current layout.
			if (!container.hasAttachment) {
				container.layoutPostViews(false, 50);
			}
			
			// The text is cleared on close, so the next opening starts with an empty field.
			container.postContent.setText("");
			InputMethodManager imm = (InputMethodManager) container.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(container.postContent.getWindowToken(), 0);
			
			container.postButton.setImageDrawable(container.getResources().getDrawable(MenuHelper.getPostNewIcon()));
			
			container.setPostViewsVisible(false);
			SwipeFragmentsContainer.postMode = false;
			container.resetPostPanel();
		} else {
			container.slideButton.setVisibility(View.INVISIBLE);
			container.postLayout.setVisibility(View.VISIBLE);
			
			if (!container.hasAttachment) {
				container.layoutPostViews(false, 50);
			}
			
			// Set only on the opening path; the closing path leaves it as it was.
			container.previousPostMode = true;
			SwipeFragmentsContainer.postMode = true;
			container.setPostViewsVisible(true);
			
			// Service 5 is Twitter, service 6 is Facebook
			if (AccountSyncManager.INSTANCE.getAccount((byte) 5) == null) {
				container.twtPostIcon.setImageResource(R.drawable.post_twitter_check_lg);
				container.limitWordCount = false;
			} else {
				container.twtPostIcon.setImageResource(R.drawable.post_twitter_check_dk);
				// limitWordCount marks Twitter as a selected target; other listeners use it to
				// apply the 140-character checks.
				container.limitWordCount = true;
			}
			
			if (AccountSyncManager.INSTANCE.getAccount((byte) 6) == null) {
				container.fbsPostIcon.setImageResource(R.drawable.post_facebook_check_lg);
				container.canPublish = false;
			} else {
				container.fbsPostIcon.setImageResource(R.drawable.post_facebook_check_dk);
				// canPublish marks Facebook as a selected target; SendPostListener posts to
				// Facebook only while it is true.
				container.canPublish = true;
			}
			
			if (container.limitWordCount) {
				if (!container.hasAttachment) {
					container.wordCountView.setText(String.valueOf(container.postContent.length()) + "/140");
				}
			}
			
			// Focus is requested before showSoftInput so the keyboard attaches to the post field.
			container.postContent.requestFocus();
			
			container.postButton.setImageDrawable(container.getResources().getDrawable(MenuHelper.getPostCloseIcon()));
			
			container.wordCountView.setText(String.valueOf(container.postContent.length()));
			
			InputMethodManager imm =(InputMethodManager)container.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(container.postContent, InputMethodManager.SHOW_FORCED);
		}
	}
}
