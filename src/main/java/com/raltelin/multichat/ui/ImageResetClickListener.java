/*
 * On click, resets the sound options view to the icon from MenuHelper.getSoundIcon(true); nothing
 * else changes.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.util.MenuHelper;

class ImageResetClickListener implements View.OnClickListener {

    final SwipeFragmentsContainer container;

    ImageResetClickListener(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public void onClick(View v) {
        container.soundOptionsView.setImageDrawable(MenuHelper.getSoundIcon(true));
    }
}
