/*
 * Opens the build URL held by BuildUpdateActivity in a browser. It clears the MUST_RESTART_SESSION
 * preference first and posts message 3 through BaseActivity afterwards.
 */
package com.raltelin.multichat.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.log.Prefs;

class OpenBrowserClickListener implements View.OnClickListener {

    final BuildUpdateActivity activity;

    OpenBrowserClickListener(BuildUpdateActivity buildUpdateActivity) {
        this.activity = buildUpdateActivity;
    }

    public void onClick(View view) {
        Prefs.setPrefBool("MUST_RESTART_SESSION", false);

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.buildInfo.buildUrl));
        // The launcher category is added together with the VIEW action on the direct browser
        // intent.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The com.android.browser activity is targeted when it is installed; otherwise the URL goes to
        // whichever activity handles it. No chooser is shown.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Fallback: a plain VIEW intent for the same URI, with no target class and no extra
            // category.
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()));
        }

        // Reached once either launch returns without throwing.
        BaseActivity.postMessage(3);
    }
}
