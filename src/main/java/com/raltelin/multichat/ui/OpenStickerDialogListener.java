/*
 * Hides the keyboard for postContent, then opens StickerSelectorDialog2, passing the container as
 * both constructor arguments.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class OpenStickerDialogListener implements View.OnClickListener {

    final SwipeFragmentsContainer container;

    OpenStickerDialogListener(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public void onClick(View v) {
        // HIDE KEYBOARD
        InputMethodManager im = (InputMethodManager) container.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed before the dialog appears, so it does not stay open over the
        // sticker picker.
        im.hideSoftInputFromWindow(this.container.postContent.getWindowToken(), 0);
        new StickerSelectorDialog2(this.container, this.container).show();
    }
}
