package com.raltelin.multichat.session;

import java.util.TimerTask;

//
// Timer task that sends "F" through the session manager
//
class PingTask extends TimerTask
{
    final SessionManager owner;

    PingTask(SessionManager managerTarget)
    {
        super();
        owner = managerTarget;
    }


    /**
     * Runs on the Timer's background thread each time the task fires, not on the thread that
     * scheduled it.
     */
    public void run()
    {
        owner.sendNickRequest("F");
    }
}
