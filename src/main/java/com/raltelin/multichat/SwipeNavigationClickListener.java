/*
 * Runs the same navigation choice for the swipe control: with an account matching ChatFilter.ALL,
 * it either opens SwipeFragmentsContainer and finishes the activity, when
 * MultichatMainActivity.firstTime is set, or calls onBackPressed. Without any account only a long
 * toast is shown.
 */
package com.raltelin.multichat;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.ChatFilter;

class SwipeNavigationClickListener implements View.OnClickListener {
    final MultichatMainActivity activity;

    SwipeNavigationClickListener(MultichatMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AccountSyncManager.INSTANCE.findAccountByFilter(ChatFilter.ALL) != null) {
            if (MultichatMainActivity.firstTime) {
                final Intent intent = new Intent();
                // Together with CLEAR_TOP, an existing container instance receives the intent and
                // everything above it in the stack is closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(activity, SwipeFragmentsContainer.class);
                activity.startActivity(intent);
                // The main activity is finished after the start, so it leaves the back stack.
                activity.finish();
            } else {
                activity.onBackPressed();
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.notConfiguredAccountsAlert), Toast.LENGTH_LONG).show();
        }
    }
}
