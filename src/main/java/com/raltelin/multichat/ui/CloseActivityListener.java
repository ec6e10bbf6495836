package com.raltelin.multichat.ui;

import android.view.View;

class CloseActivityListener implements View.OnClickListener {
    final ChatWindowActivity activity;

    CloseActivityListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any click on the bound view ends the chat window.
        activity.finish();
    }
}
