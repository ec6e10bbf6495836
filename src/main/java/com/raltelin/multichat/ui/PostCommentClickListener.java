/*
 * Handles the comment button of PostActivity. Empty input shows a toast. Otherwise the text goes
 * to sendReply or sendMessage depending on serviceType, and the soft keyboard is hidden.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.raltelin.multichat.R;

class PostCommentClickListener implements View.OnClickListener {

    final PostActivity activity;

    PostCommentClickListener(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.inputText.getText().toString().equals("")) {
            Toast.makeText(activity, R.string.cannot_comment_empty, Toast.LENGTH_LONG).show();
        } else {
            // A serviceType other than 6 or 5 sends nothing, yet the keyboard is still hidden
            // below.
            if (6 == activity.serviceType.byteValue()) {
                activity.sendReply(activity.inputText.getText().toString());
            } else if (5 == activity.serviceType.byteValue()) {
                activity.sendMessage(activity.inputText.getText().toString());
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.inputText.getWindowToken(), 0);
        }
    }
}
