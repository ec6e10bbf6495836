/*
 * Timer tick that posts the scheduler's dispatch runnable to its handler after 100 ms.
 */
package com.raltelin.multichat.network;

import java.util.TimerTask;

class PollTask extends TimerTask {
    final RequestScheduler scheduler;

    PollTask(RequestScheduler rs) {
        scheduler = rs;
    }

    @Override
    public void run() {
        scheduler.handler.postDelayed(scheduler.dispatchRunnable, 100);
    }
}
