/*
 * One dispatch step: takes the head request from the scheduler's queue, if any, and hands it back
 * to the scheduler to send.
 */
package com.raltelin.multichat.network;

class DispatchRunnable implements Runnable {
    final RequestScheduler scheduler;

    DispatchRunnable(RequestScheduler rs) {
        scheduler = rs;
    }

    @Override
    public void run() {
        QueuedRequest req = scheduler.pollNext();
        if (req != null) {
            scheduler.dispatchRequest(req);
        }
    }
}
