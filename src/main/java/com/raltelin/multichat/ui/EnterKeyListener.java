/*
 * Key listener that tests for Enter key-down. It takes no action and returns false for every key,
 * so the event always continues to the view's own handling.
 */
package com.raltelin.multichat.ui;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

    final SwipeFragmentsContainer container;

    EnterKeyListener(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER))
        {
        }
        return false;
    }
}
