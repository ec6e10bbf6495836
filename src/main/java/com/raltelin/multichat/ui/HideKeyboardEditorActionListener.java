/*
 * Closes the soft keyboard on any editor action from the field it is attached to, using
 * postContent's window token.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class HideKeyboardEditorActionListener implements TextView.OnEditorActionListener {

    final SwipeFragmentsContainer container;

    HideKeyboardEditorActionListener(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        InputMethodManager im = (InputMethodManager) container.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(this.container.postContent.getWindowToken(), 0);

        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the keyboard is hidden.
        return false;
    }
}
