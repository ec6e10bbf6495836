/*
 * Base for the app's activities that keeps one handler shared by every subclass, so any code can
 * post a message code through postMessage to whichever activity registered last. The lifecycle
 * callbacks register each activity with MultichatApplication and keep CommonUtilFunctions pointed
 * at the newest created or resumed activity. They also stamp session times on pause and resume,
 * and count started activities. initActivity2 needs a non-null handler before it chooses a server
 * and starts MPService.
 */
package com.raltelin.multichat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

public abstract class BaseActivity extends FragmentActivity
{

    /**
     * Static, so a later setHandler or initActivity2 call from any subclass replaces the handler
     * an earlier activity registered.
     */
    private static Handler handler = null;


    /**
     * Returns false without sending when no handler has been registered yet, so callers can tell a
     * dropped message from a sent one.
     */
    public static boolean postMessage(int what)
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(what);
            return true;
        }
        return false;
    }



    private void startMPService()
    {
        Intent i = new Intent(this, MPService.class);
        this.getApplicationContext().startService(i);
    }

    /**
     * A null handler skips every step, including starting the service. The server name is settled
     * before startMPService runs: the saved "MCServer" value if it is non-empty, otherwise the
     * next entry after shuffleServers has reordered the list.
     */
    public void initActivity2(Handler handler)
    {

    	CommonUtilFunctions.logDebug("BaseActivity", "**inside initActivity() - " + getClass().getName());
        if (handler != null)
        {
            BaseActivity.handler = handler;

            MultichatApplication.getInstance().shuffleServers();

            Prefs.setPrefString("SESSION_ID", ""); //Reset session ID
            String lastServer = Prefs.getPrefString("MCServer", "");
            if (lastServer.length() == 0)
            {
                MultichatApplication.getInstance().nextServer();
            } else
            {
                MultichatApplication.getInstance().setServerName(lastServer);
            }

            startMPService();
        }
    }



    public void setHandler(Handler handler)
    {
        BaseActivity.handler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	CommonUtilFunctions.logDebug("BaseActivity", "**inside onCreate() - " + getClass().getName());
        super.onCreate(savedInstanceState);
        // Registration happens here, so a subclass that calls super.onCreate first already sees
        // itself counted in activityCount.
        MultichatApplication.registerActivity(this);
        CommonUtilFunctions.setContext(this);
    }

    @Override
    protected void onDestroy()
    {
    	CommonUtilFunctions.logDebug("BaseActivity", "**inside onDestroy() - " + getClass().getName());
        MultichatApplication.unregisterActivity(this, true);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        CommonUtilFunctions.logDebug("BaseActivity", "**inside onPause() - " + getClass().getName());
        if (MultichatApplication.debugEnabled && MPService.getInstance() != null)
        {
            SessionManager sessMgr = MPService.getInstance().getSession();
            sessMgr.postPauseMessage();
        }
        // Works with onResume: pause stamps sessionStartTime, and resume stamps sessionEndTime
        // before it asks isSessionExpired, so the check sees the time spent away.
        MultichatApplication.sessionStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onRestart()
    {
    	CommonUtilFunctions.logDebug("BaseActivity", "**inside onRestart() - " + getClass().getName());
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
        CommonUtilFunctions.setContext(this);
        CommonUtilFunctions.logDebug("BaseActivity", "**inside onResume() - " + getClass().getName());
        MultichatApplication.sessionEndTime = System.currentTimeMillis();

        // On expiry the feed data is cleared and the start stamp reset, so the next check counts
        // from now.
        if (MultichatApplication.isSessionExpired())
        {
            CommonUtilFunctions.clearFeedData();
            MultichatApplication.sessionStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStart()
    {
    	super.onStart();
    	CommonUtilFunctions.logDebug("BaseActivity", "**inside onStart() - " + getClass().getName());
    	// Every onStart increments and every onStop decrements, which keeps the pending count
    	// balanced across activities.
    	MultichatApplication.getInstance().incrementPending();
    	if (MultichatApplication.getInstance().getPendingCount() > 0)
    	{
            MPNotificationManager.clearNotificationSeven();
    	}
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	MultichatApplication.getInstance().decrementPending();
    }


}
