/*
 * Handles a click on the attach control. It hides the soft keyboard for the post text field, then
 * builds and shows a dialog with gallery and photo options. Each option gets its own listener that
 * holds this object and the dialog, so the option handler can reach the container and dismiss the
 * dialog itself.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.raltelin.multichat.R;

class AttachMenuClickListener implements View.OnClickListener {

    final SwipeFragmentsContainer container;

    AttachMenuClickListener(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public void onClick(View view) {

        // HIDE KEYBOARD
        InputMethodManager im = (InputMethodManager) container.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 means no special hide flags. The window token of postContent selects which
        // window's keyboard is closed.
        im.hideSoftInputFromWindow(this.container.postContent.getWindowToken(), 0);

        // A new dialog is built on every click, so the two option listeners always refer to the
        // dialog now on screen.
        final Dialog uploadOptions = new Dialog(this.container, R.style.ThemeDialogCustom);
        // The window feature is requested before setContentView, because Android rejects feature
        // requests once content has been added.
        uploadOptions.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadOptions.setContentView(R.layout.feed_insert_menu);
        // Touching outside the dialog dismisses it without choosing either option.
        uploadOptions.setCanceledOnTouchOutside(true);

        final Button galleryOption = (Button) uploadOptions.findViewById(R.id.dialog_gallery);
        final Button photoOption = (Button) uploadOptions.findViewById(R.id.dialog_photo);
        photoOption.setOnClickListener(new PhotoOptionClickListener(this, uploadOptions));
        galleryOption.setOnClickListener(new GalleryOptionClickListener(this, uploadOptions));

        uploadOptions.show();
    }
}
