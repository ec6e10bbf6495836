/*
 * Toggles the post input area and always clears its text first. Opening focuses the input, and for
 * service type 5 fills it with the string returned by startMPService. Closing hides the soft
 * keyboard and the area.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PostInputToggleListener implements View.OnClickListener {
  final PostActivity activity;

  PostInputToggleListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.inputText.setText("".intern());
    // 8 is View.GONE and 0 is View.VISIBLE.
    if (activity.inputLayout.getVisibility() == 8) {
      activity.inputLayout.setVisibility(0);
      if (activity.serviceType.byteValue() == 5) {
        String moduleString = activity.startMPService();
        activity.inputText.setText(moduleString);
      }
      activity.inputText.requestFocus();
    } else {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(activity.inputText.getWindowToken(), 0);
      activity.inputLayout.setVisibility(8);
    }
  }
}
