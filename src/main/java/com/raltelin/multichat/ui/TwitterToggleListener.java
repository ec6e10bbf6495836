/*
 * Toggles Twitter as a target for the current post. If no Twitter account is connected, a toast
 * names the service. Turning Twitter on is refused when the text is already too long. Otherwise
 * the flag and icon are set, and the counter shows the limit. Turning it off shows the plain count
 * and raises the cap to 5000. The publish button is refreshed after either change.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.AccountSyncManager;

class TwitterToggleListener implements View.OnClickListener {
	final SwipeFragmentsContainer container;
	
	TwitterToggleListener(SwipeFragmentsContainer layoutContainer) {
		this.container = layoutContainer;
	}

	@Override
	public void onClick(View v) {
		// Service 5 is Twitter
		if (AccountSyncManager.INSTANCE.getAccount((byte) 5) == null) {
			Toast.makeText(container, container.getString(R.string.warn_account_disconnected).replace("#", container.getResources().getString(R.string.TWT_svc_name)), Toast.LENGTH_LONG).show();
		} else {
			if (!container.limitWordCount) {
				// For example, 141 characters block selection. With an attachment, the text must
				// also fit maxPostLength.
				if (container.postContent.length() > 140 || (container.hasAttachment && container.postContent.length() > container.maxPostLength)) {
					Toast.makeText(container, R.string.twitter_max_characters, Toast.LENGTH_LONG).show();
					return;
				}
				
				container.twtPostIcon.setImageResource(R.drawable.post_twitter_check_dk);
				
				container.limitWordCount = true;
				
				if (!container.hasAttachment) {
					container.wordCountView.setText(String.valueOf(container.postContent.length()) + "/140");
				} else {
					// With an attachment, the counter shows maxPostLength as the limit instead of
					// 140.
					container.wordCountView.setText(String.valueOf(container.postContent.length()) + "/" + container.maxPostLength);
				}
			} else {
				container.twtPostIcon.setImageResource(R.drawable.post_twitter_check_lg);
				
				container.limitWordCount = false;
				container.wordCountView.setText(String.valueOf(container.postContent.length()));
				// The cap is raised to 5000 only when Twitter is turned off; turning it on leaves
				// the cap unchanged.
				container.setMaxLength(5000);
			}
			
			container.updatePublishButton();
		}
	}
}
