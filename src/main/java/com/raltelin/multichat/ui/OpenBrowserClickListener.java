package com.raltelin.multichat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.log.Prefs;

/**
 * Opens the update URL from buildInfo in the platform browser.
 */
class OpenBrowserClickListener implements View.OnClickListener {

    final BuildUpdateActivity activity;

    OpenBrowserClickListener(BuildUpdateActivity buildUpdateActivity) {
        this.activity = buildUpdateActivity;
    }

    public void onClick(View view) {
        Prefs.setPrefBool("MUST_RESTART_SESSION", false);

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.buildInfo.buildUrl));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Only the com.android.browser activity is targeted, and no chooser is shown.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

        this.activity.startActivity(intent);

        // Message 3 is posted after the browser has been started.
        BaseActivity.postMessage(3);
    }
}
