package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ContactProfileClickListener implements View.OnClickListener {
  final PostActivity activity;

  ContactProfileClickListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    // Opens the profile of the post's wall owner, with network and user type. The alpha is restored
    // before leaving.
    intent.putExtra("szContactId", activity.wallOwnerId);
    intent.putExtra("szServiceId", activity.network);
    intent.putExtra("szUserType", activity.wallOwnerType);
    intent.setClass(activity, ProfileActivity.class);
    CommonUtilFunctions.fadeIn(view, 0.4F, 1.0F);
    activity.startActivity(intent);
  }
}
