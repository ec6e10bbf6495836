package com.raltelin.multichat.session;

import android.os.Handler;

/**
 * Component responsible for scheduling poll requests at defined intervals.
 */
class Poller {
    
    final Handler handler;
    final PollTask task;
    final SessionManager owner;
    /**
     * Reflects only start and stop calls, not whether a task is actually queued.
     */
    private boolean running;

    /**
     * Creates a new Poller.
     * 
     * @param outerThis the enclosing object
     */
    Poller(SessionManager outerThis) {
        super();
        owner = outerThis;
        // The handler binds to the constructing thread's Looper, and PollTask runs on that thread.
        handler = new Handler();
        task = new PollTask(this);
        running = false;
    }

    /**
     * Start the polling.
     */
    void start() {
        // Removing first keeps repeated start calls from running two polling chains at once.
        handler.removeCallbacks(task);
        handler.postDelayed(task, 0);
        running = true;
    }

    /**
     * Stop the polling.
     */
    void stop() {
        handler.removeCallbacks(task);
        running = false;
    }

    /**
     * Return the running status.
     * 
     * @return true if polling is running
     */
    public boolean isRunning() {
        return running;
    }
}
