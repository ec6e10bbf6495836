/*
 * Android Handler that retries a failed command up to five times through
 * SessionManager.retryCommand. Once the limit is reached, it resets the counter, signals the first
 * transfer thread if one is running, and either reports an error or drops the pending response. A
 * what of 3 resets the counter after a success.
 */
package com.raltelin.multichat.session;

import android.os.Handler;
import android.os.Message;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.util.CommonUtilFunctions;

/**
 * Retries failed requests a limited number of times.
 */
class RetryHandler extends Handler {
    
    final SessionManager owner;
    /**
     * A single counter is shared by all commands, so failures of different commands add up toward
     * the same limit.
     */
    private int retryCount = 0;

    /**
     * Creates a new RetryHandler.
     * 
     * @param outerThis the enclosing object
     */
    RetryHandler(SessionManager outerThis) {
        super();
        owner = outerThis;
    }

    /**
     * {@inheritDoc}
     * 
     * @param msg message to process
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: // resend the message up to five times
        case 2:
            // arg1 identifies the command and arg2 its snapshot. Both are passed back to
            // retryCommand and used to build the pending-response key.
            int target = msg.arg1;
            int snapshotId = msg.arg2;
            // For example, the first five failures call retryCommand with the count going 1 to 5.
            // The sixth finds 5, takes the else branch and resets to 0.
            if (retryCount < 5) {
                retryCount++;
                owner.retryCommand(target, snapshotId);
            } else {
                retryCount = 0;
                if (owner.firstTransferRunning) {
                    Message msg2 = new Message();
                    msg2.arg1 = 101;
                    owner.firstTransferThread.getHandler().sendMessage(msg2);
                }
                // A what of 1 reports error 7001 only while the app is in the background. In the
                // foreground nothing more happens after the reset.
                if ((msg.what == 1)
                        && (!MultichatApplication.isForeground())) {
                    owner.postStopMessage();
                    Message msg3 = new Message();
                    msg3.what = 7001;
                    msg3.obj = target;
                    msg3.arg1 = snapshotId;
                    owner.errorHandler.sendMessage(msg3);
                } else if (msg.what == 2) {
                    // The pending response is removed under the map's own lock, which the other
                    // code touching pendingResponses also needs to hold.
                    synchronized (owner.pendingResponses) {
                        owner.pendingResponses.remove(CommonUtilFunctions
                                .makeKey(snapshotId, target));
                    }
                }
            }
            break;
        case 3:
            retryCount = 0;
            break;
        default:
            break;
        }
    }
}
