/*
 * Toggles whether the current post will also go to Facebook. If no Facebook account is connected,
 * a toast names the service and nothing changes. Otherwise canPublish and the check icon flip
 * together, and the character counter is rewritten for the active targets. The publish button is
 * refreshed after either flip.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.AccountSyncManager;

class FacebookToggleListener implements View.OnClickListener {
	final SwipeFragmentsContainer container;
	
	FacebookToggleListener(SwipeFragmentsContainer layoutContainer) {
		this.container = layoutContainer;
	}

	@Override
	public void onClick(View v) {
		// Service 6 is Facebook
		if (AccountSyncManager.INSTANCE.getAccount((byte) 6) == null) {
			// The warning string contains "#", which is replaced with the Facebook service name.
			Toast.makeText(container, container.getString(R.string.warn_account_disconnected).replace("#", container.getResources().getString(R.string.FBS_svc_name)), Toast.LENGTH_LONG).show();
		} else {
			if (!container.canPublish) {
				container.fbsPostIcon.setImageResource(R.drawable.post_facebook_check_dk);
				container.canPublish = true;
				
				if (container.limitWordCount) {
					if (!container.hasAttachment) {
						container.wordCountView.setText(String.valueOf(container.postContent.length()) + "/140");
					}
				} else {
					// Without Twitter selected, the cap is raised to 5000 characters and the
					// counter shows only the plain length.
					container.setMaxLength(5000);
					container.wordCountView.setText(String.valueOf(container.postContent.length()));
				}
			} else {
				container.fbsPostIcon.setImageResource(R.drawable.post_facebook_check_lg);
				container.canPublish = false;
				
				// When Facebook is turned off, the maximum length is left as it was.
				if (container.limitWordCount) {
					if (!container.hasAttachment) {
						container.wordCountView.setText(String.valueOf(container.postContent.length()) + "/140");
					}
				}
			}
			
			container.updatePublishButton();
		}
	}
}
