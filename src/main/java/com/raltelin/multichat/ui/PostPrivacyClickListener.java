/*
 * Opens the post's feed link through the shared helper, passing the service type byte with it.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class PostPrivacyClickListener implements View.OnClickListener {
  final PostActivity activity;

  PostPrivacyClickListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    CommonUtilFunctions.openLink(activity.feedLink, activity.serviceType.byteValue());
  }
}
