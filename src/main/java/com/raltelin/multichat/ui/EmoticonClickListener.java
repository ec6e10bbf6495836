/*
 * Appends a tapped emoticon's tag text to the post input, refocuses the input and closes the emoji
 * dialog.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

class EmoticonClickListener implements View.OnClickListener {
  final PostActivity activity;
  private final EditText input;

  EmoticonClickListener(PostActivity activity, EditText input) {
    this.activity = activity;
    this.input = input;
  }

  @Override
  public void onClick(View view) {
    // Concatenating with "" turns a null tag into the text "null" instead of throwing.
    String tagStr = ((ImageView) view).getTag() + "";
    input.append(tagStr);
    input.requestFocus();
    activity.emojiDialog.dismiss();
  }
}
