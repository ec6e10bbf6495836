/*
 * Drives one modal progress dialog from messages: code 8801 opens it, 8802 closes it and refreshes
 * feed data, and 8803 only closes it. The progressDialog field is the state shared between
 * messages, and because it is cleared on every close, a later 8802 or 8803 with no open dialog
 * does nothing. The application-wide debugEnabled flag is set true when the dialog opens and false
 * when it is closed. Any exception during handling is logged as a warning rather than thrown.
 */
package com.raltelin.multichat.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageCache;

public class ConnectionProgressHandler extends Handler {
    final ErrorHandler host;
    /**
     * Null when no dialog is tracked; replaced on each 8801 and reset to null by
     * dismissProgressDialog.
     */
    ProgressDialog progressDialog = null;

    public
    ConnectionProgressHandler(ErrorHandler aHost) {
        host = aHost;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void
    handleMessage(Message msg) {
        try {
            Context ctx = CommonUtilFunctions.getContext();
            switch (msg.what) {
                case 8801:
                    // A repeated 8801 first tears down the dialog already open, so at most one
                    // dialog is tracked at a time.
                    if (progressDialog != null) {
                        dismissProgressDialog();
                    }
                    progressDialog = new ProgressDialog(ctx);
                    progressDialog.setCanceledOnTouchOutside(
                            false);
                    progressDialog.setCancelable(false);
                    MultichatApplication.debugEnabled = true;
                    // Show progress dialog
                    progressDialog = ProgressDialog.show(
                            CommonUtilFunctions.getContext(),
                            ctx.getString(
                                    R.string.connecting),
                            ctx.getString(
                                    R.string.please_wait));
                    break;
                case 8802:
                    // Without an open dialog, 8802 does nothing at all: pending thumbnail requests
                    // are not cleared and the loader is not restarted.
                    if (progressDialog != null) {
                        MultichatApplication.debugEnabled = false;
                        dismissProgressDialog();
                        // Pending thumbnail requests are dropped before the feed is reloaded.
                        ImageCache.clearPendingThumbRequests();
                        // Loader 1 is restarted only when the context is the swipe container and
                        // the session has a feed list attached.
                        if (ctx instanceof SwipeFragmentsContainer &&
                                MPService.getInstance().getSession().getFeedList() != null) {
                            MPService.getInstance().getSession().getFeedList().getLoaderManager().restartLoader(1, null,
                                    MPService.getInstance().getSession().getFeedList());
                        }
                    }
                    break;
                case 8803:
                    if (progressDialog != null) {
                        dismissProgressDialog();
                        MultichatApplication.debugEnabled = false;
                    }
                    break;
            }
        } catch (Exception e) {
            Log.w("ConnectionProgressHandler", "Message handling failed", e);
        }
    }

    /**
     * Clears the field before dismissing, so even if dismiss or cancel throws, the handler no
     * longer refers to the old dialog and the next 8801 starts fresh. Every caller checks
     * progressDialog for null first.
     */
    private void dismissProgressDialog() {
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        try {
            dialog.dismiss();
            dialog.cancel();
        } catch (Exception e) {
            Log.w("ConnectionProgressHandler", "Could not dismiss progress dialog", e);
        }
    }
}
