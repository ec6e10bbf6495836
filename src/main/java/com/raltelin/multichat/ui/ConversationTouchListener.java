/*
 * Gives the touched view focus on every touch and returns false, so the touch still reaches the
 * view's normal handling.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

class ConversationTouchListener implements View.OnTouchListener {
    final ConversationsList list;

    ConversationTouchListener(ConversationsList list) {
        this.list = list;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.requestFocus();
        return false;
    }
}
