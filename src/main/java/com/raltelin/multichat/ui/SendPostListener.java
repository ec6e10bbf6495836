/*
 * Sends the composed post to the selected networks when the compose panel is open, then clears and
 * closes the panel. Image posts use container.imageSource: it is enqueued once per selected
 * service, with its type set before each enqueue. Text-only posts go through sendGroupUpdate, once
 * per service. A failed check shows a toast and returns, leaving the panel open. Outside postMode
 * a click does nothing.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.MenuHelper;

class SendPostListener implements View.OnClickListener {
	final SwipeFragmentsContainer container;
	
	SendPostListener(SwipeFragmentsContainer layoutContainer) {
		this.container = layoutContainer;
	}

	@Override
	public void onClick(View v) {
		if (SwipeFragmentsContainer.postMode) {
			// The slide button is shown before any check, so it reappears even when a check below
			// returns early.
			container.slideButton.setVisibility(View.VISIBLE);
			// pendingPath here holds the trimmed post text, not a file path.
			container.pendingPath = container.postContent.getText().toString().trim();
			
			// If a picture is attached, process it
			if (container.hasAttachment) {
				// If neither Twitter nor Facebook is selected, the user is alerted and nothing is
				// sent.
				if (!container.canPublish && !container.limitWordCount) {
					Toast.makeText(container, R.string.feedAlert2, Toast.LENGTH_LONG).show();
					return;
				}
				container.imageSource.parentId = null;
				container.imageSource.message = container.pendingPath;
				
				// Service 5 is Twitter, service 6 is Facebook
				if (container.limitWordCount && container.postContent.length() <= container.maxPostLength) {
					container.imageSource.type = 5;
					MPService.getInstance().getSession().enqueueSession(container.imageSource);
				} else if (container.limitWordCount && container.postContent.length() >= container.maxPostLength){
					Toast.makeText(container, R.string.twitter_max_characters, Toast.LENGTH_LONG).show();
					return;
				}
				
				if (container.canPublish) {
					// The same imageSource has its type overwritten to 6 after any Twitter
					// enqueue, then is enqueued again for Facebook.
					container.imageSource.type = 6;
					MPService.getInstance().getSession().enqueueSession(container.imageSource);
				}
			} else {
				// Empty text without an attachment is ignored without a message, and the panel
				// stays open.
				if (container.pendingPath == null || container.pendingPath.equalsIgnoreCase("")) {
					return;
				}
				
				if (!container.canPublish && !container.limitWordCount) {
					Toast.makeText(container, R.string.feedAlert2, Toast.LENGTH_LONG).show();
					return;
				} else if (container.limitWordCount) {
					// For example, 140 characters are sent and 141 are refused.
					if (container.postContent.length() > 140) {
						Toast.makeText(container, R.string.twitter_max_characters, Toast.LENGTH_LONG).show();
						return;
					}
					MPService.getInstance().getSession().sendGroupUpdate(container.pendingPath.trim(), 5, null);
					// Target flags are cleared after sending, so each service is selected afresh
					// for the next post.
					container.limitWordCount = false;
				}
				
				if (container.canPublish) {
					MPService.getInstance().getSession().sendGroupUpdate(container.pendingPath.trim(), 6, null);
					container.canPublish = false;
				}
			}
			
			// Reached only after a send; imageSource is dropped, so a new attachment needs a new
			// OutgoingPost.
			container.postContent.setText("");
			container.imageSource = null;
			container.hasAttachment = false;
			InputMethodManager imm = (InputMethodManager)container.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(container.postContent.getWindowToken(), 0);
			
			container.postButton.setImageResource(MenuHelper.getPostNewIcon());
			container.setPostViewsVisible(false);
			SwipeFragmentsContainer.postMode = false;
			container.resetPostPanel();
		}
	}
}
