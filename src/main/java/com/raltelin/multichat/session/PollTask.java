package com.raltelin.multichat.session;

import com.raltelin.multichat.util.TimeoutConfig;

/**
 * Task that periodically initiates a data request.
 */
class PollTask implements Runnable {
    
    final Poller poller;

    /**
     * Creates a new PollTask.
     * 
     * @param poller Poller object
     */
    PollTask(Poller poller) {
        this.poller = poller;
    }

    /**
     * Requests a session refresh and schedules the next run.
     */
    @Override
    public void run() {
        // The first run comes right after start, with delay 0.
        poller.owner.requestSessionRefresh(0, false);

        // Reschedule the task after the poll interval
        poller.handler.postDelayed(poller.task, TimeoutConfig.timeoutMillis);
    }
}
