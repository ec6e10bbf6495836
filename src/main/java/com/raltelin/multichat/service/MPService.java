/*
 * Runs as a sticky Android service that holds the app's SessionManager and exposes its live
 * instance through a static field set in onCreate and cleared in onDestroy. Each start reads a
 * NEED_LOGIN extra. When no SESSION_ID preference is stored, or login is requested, and the app is
 * past its first install, it starts a session from the device key, locale and mode. When the
 * shared utility context equals the application context, it picks a server, restores the campaign
 * id, ensures a connection and may start keep-alive. Bind and unbind only flip the bound flag and
 * hand out a binder wrapping this service.
 */
package com.raltelin.multichat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.session.Notice;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.Objects;

public class MPService extends Service {

    /**
     * True from onCreate until onDestroy.
     */
    public boolean running;
    /**
     * Set in onBind and cleared in onUnbind, so it reflects only the latest of those calls, not a
     * count of clients.
     */
    public boolean bound;
    /**
     * Null before onCreate and after this instance is destroyed, so getInstance can return null.
     */
    private static MPService instance = null;
    private final MPServiceBinder binder = new MPServiceBinder(this);

    /**
     * Created with the service object and kept for its lifetime; onStart drives it.
     */
    private SessionManager session = new SessionManager();
    /**
     * Keeps its previous value when onStart receives a null intent, as can happen on a sticky
     * restart.
     */
    private boolean needLogin;


    public static MPService getInstance()
    {
        return instance;
    }

    public SessionManager getSession() {
        return session;
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // save the singleton instance pointer
        instance = this;
        running = true;
    }

    @Override
    public void onDestroy()
    {
        CommonUtilFunctions.logDebug("MPService", "onDestroy") ;
        super.onDestroy();
        running = false;
        // The static pointer is cleared only while it still refers to this object, so a newer
        // instance that already replaced it stays reachable.
        if(instance == this) {
            instance = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        if(intent != null) {
            needLogin = intent.getBooleanExtra("NEED_LOGIN", false);
        }
        CommonUtilFunctions.logDebug("MPService", "onStart --- needLogin = " + needLogin) ;
        // An empty stored session id or an explicit login request leads to a new session;
        // equalsIgnoreCase against "" is an emptiness test.
        if(Prefs.getPrefString("SESSION_ID", "").equalsIgnoreCase("") || needLogin) {
            // Skipped while first_time_installed is true or unset, since it defaults to true.
            if (!Prefs.getPrefBool("first_time_installed", true)) {
                Scope scope = new Scope();
                Notice init = new Notice(Objects.requireNonNull(scope));
                init.label = MultichatApplication.getInstance().getDeviceKey();
                init.icon = MultichatApplication.getInstance().getLocale();
                init.priority = MultichatApplication.getInstance().getMode();
                session.initSession(init);
            }
        }

        // Runs on every start, whether or not a session was created.
        MPNotificationManager.init(this);

        // The first null check keeps equals from running on a null receiver.
        if(CommonUtilFunctions.getContext() != null && MultichatApplication.getInstance().getApplicationContext() != null &&
                CommonUtilFunctions.getContext().equals(MultichatApplication.getInstance().getApplicationContext())) {
            // no activity in front (application in background): restore server and session
            CommonUtilFunctions.logDebug("MPService", "onStart --- getCurrentActivityContext() = NULL") ;
            MultichatApplication.getInstance().shuffleServers();
            String savedServer = Prefs.getPrefString("MCServer", "");
            // With no saved server, the application moves to its next server after the shuffle;
            // otherwise it uses the saved name.
            if(savedServer.length()==0){
                MultichatApplication.getInstance().nextServer();
            } else {
                MultichatApplication.getInstance().setServerName(savedServer);
            }
            // The stored session id becomes the campaign id, or empty if none is saved.
            MultichatApplication.getInstance().setCampaignId(Prefs.getPrefString("SESSION_ID", ""));
            session.ensureConnected();
            CommonUtilFunctions.setContext(getApplicationContext());
            // Keep-alive starts only when the account manager returns an account for id 6.
            if(AccountSyncManager.INSTANCE.getAccount((byte) 6) != null){
                session.startKeepAlive();
            }
        }
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The base implementation forwards to onStart, which does this service's start work.
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which onStart allows for.
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent)
    {
        bound = false;
        return super.onUnbind(intent);
    }
}
