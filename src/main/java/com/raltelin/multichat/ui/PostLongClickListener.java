/*
 * Forwards a long press on a view to PostActivity.onPostLongClick with position 0 and id 1,
 * returning its result as the consumed flag.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class PostLongClickListener implements View.OnLongClickListener {

    final PostActivity activity;

    PostLongClickListener(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        return activity.onPostLongClick(v, 0, 1l);
    }
}
