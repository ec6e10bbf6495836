/*
 * Entry activity that decides on each launch whether to stay, show the accounts list, or go
 * straight to SwipeFragmentsContainer. onCreate takes one of three paths. If an MPService instance
 * already exists, it rewires the handler and listener. On first install it opens UsePolicyActivity
 * and continues in onActivityResult. Otherwise it opens the splash screen and calls initActivity2
 * to start the service. handleAction turns numeric codes into login, minimize, restart or
 * process-kill steps, and onKeyDown posts some of these codes through BaseActivity.postMessage.
 * Static flags such as firstTime, fromFragments and autoLoginDone outlive the activity and steer
 * all of these paths, while static Timer pairs hold delayed check tasks keyed by integer ids.
 */
package com.raltelin.multichat;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Listener;
import com.raltelin.multichat.session.Notice;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.ui.Accounts;
import com.raltelin.multichat.ui.AccountsAdapter;
import com.raltelin.multichat.ui.SplashScreen;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.ui.ThemeHelper;
import com.raltelin.multichat.ui.UsePolicyActivity;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.ChatFilter;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class MultichatMainActivity extends BaseActivity implements Listener {


    /**
     * Cleared in onDestroy and when a theme change relaunches SwipeFragmentsContainer. It decides
     * whether showAccountsView(false) rebuilds this screen and whether the back key may leave it.
     */
    public static boolean fromFragments = false;

    /**
     * Registered as BaseActivity's shared handler in onCreate and passed to initActivity2, so
     * postMessage calls from anywhere reach this handler while it is the registered one.
     */
    public final WeakActivityHandler messageHandler = new WeakActivityHandler(this);

    /**
     * Each id used by scheduleTask and cancelTask maps to one static Timer and TimerTask pair, and
     * the pair outlives any single instance of this activity.
     */
    public static Timer connectTimer; // task 6
    public static TimerTask connectTask;

    public static Timer waitTimer; // task 4
    public static TimerTask waitTaskRef;

    public static Timer pollTimer; // task 5
    public static TimerTask pollTask;

    public static Timer retryTimer; // task 3
    public static TimerTask retryTask;

    public static Timer reconnectTimer; // task 2
    public static TimerTask reconnectTaskRef;

    public static boolean firstTime = true;
    public static boolean initDone = false;
    public static boolean paused = false;
    public static boolean autoLoginDone = false;

    public Accounts accountsView;

    /**
     * Static, so the density-to-port mapping runs once per process rather than on every onCreate.
     */
    private static boolean densityChecked;


    public static int longDelay = 180000;
    public static int shortDelay = 40000;

    public static boolean minimized = false;
    public static boolean themeChanged = false;
    public static boolean flag = false;
    public static int counter = 0;


    /**
     * Does nothing when CommonUtilFunctions has no context, and ignores ids other than 2 to 6.
     * Each call builds a fresh Timer and task for the id and overwrites the stored pair, so
     * cancelTask(id) reaches only the pair from the latest call. Example: scheduleTask(5,
     * shortDelay) runs a new DelayedPollTask once, 40000 ms later.
     */
    public static void scheduleTask(int testID, int delay) {
        if (CommonUtilFunctions.getContext() != null) {
            switch (testID) {
                case 6:
                    connectTimer = new Timer();
                    connectTask = new AccountSixCheckTask();
                    connectTimer.schedule(connectTask, delay);
                    break;

                case 2:
                    reconnectTimer = new Timer();
                    reconnectTaskRef = new AccountTwoCheckTask();
                    reconnectTimer.schedule(reconnectTaskRef, delay);
                    break;

                case 3:
                    retryTimer = new Timer();
                    retryTask = new AccountThreeCheckTask();
                    retryTimer.schedule(retryTask, delay);
                    break;

                case 4:
                    waitTimer = new Timer();
                    waitTaskRef = new SecondaryPollTask();
                    waitTimer.schedule(waitTaskRef, delay);
                    break;

                case 5:
                    pollTimer = new Timer();
                    pollTask = new DelayedPollTask();
                    pollTimer.schedule(pollTask, delay);
                    break;
            }
        }
    }


    /**
     * With show true, the accounts layout is always inflated. With show false and fromFragments
     * false, autoLoginDone is set and no layout is built, so the block below starts
     * SwipeFragmentsContainer and finishes. With fromFragments true, the layout is inflated and
     * autoLoginDone is left alone. Example: a launch with accounts and fromFragments false calls
     * showAccountsView(false). autoLoginDone becomes true and themeChanged is false, so the swipe
     * screen opens and this activity finishes.
     */
    private void showAccountsView(boolean show) {
        CommonUtilFunctions.logDebug("MultichatMainActivity", "showAccountsView --- showAccountsView = " + show);
        if (!show) {
            if (!MultichatMainActivity.fromFragments) {
                autoLoginDone = true;
            } else {
                setContentView(R.layout.new_accounts);
                accountsView = (Accounts) findViewById(R.id.services_list);
                initAccountsButtons();
            }
        } else {
            setContentView(R.layout.new_accounts);
            accountsView = (Accounts) findViewById(R.id.services_list);
            initAccountsButtons();
        }

        // Once autoLoginDone is set, even a call with show true leaves this screen, unless
        // fromFragments is true and no theme change is pending.
        if (autoLoginDone) {
            CommonUtilFunctions.logDebug("MultichatMainActivity", "showAccountsView --- m_bAutologinDone = " + autoLoginDone);
            CommonUtilFunctions.logDebug("MultichatMainActivity", "showAccountsView --- themeChanged = " + themeChanged);
            // A pending theme change wins over fromFragments. The flag is consumed here so the
            // relaunch happens once.
            if (themeChanged == true) {
                themeChanged = false;
                setResult(RESULT_OK, new Intent());
                Intent i = new Intent();
                i.setClass(this, SwipeFragmentsContainer.class);
                fromFragments = false;
                startActivity(i);
                finish();
            } else {
                if (fromFragments == false) {
                    CommonUtilFunctions.logDebug("MultichatMainActivity", "showAccountsView --- fromFragments = " + fromFragments);
                    setResult(RESULT_OK, new Intent());
                    Intent i = new Intent();
                    i.setClass(this, SwipeFragmentsContainer.class);
                    startActivity(i);
                    finish();
                }
            }
        }
    }


    /**
     * Cancels both the timer thread and the task for the id; a missing pair or an unknown id is a
     * no-op. A cancelled Timer cannot schedule again, which is why scheduleTask always builds a
     * new one.
     */
    public static void cancelTask(int testID) {
        switch (testID) {
            case 6:
                if (connectTimer != null && connectTask != null) {
                    connectTimer.cancel();
                    connectTask.cancel();
                }
                break;

            case 2:
                if (reconnectTimer != null && reconnectTaskRef != null) {
                    reconnectTimer.cancel();
                    reconnectTaskRef.cancel();
                }
                break;

            case 3:
                if (retryTimer != null && retryTask != null) {
                    retryTimer.cancel();
                    retryTask.cancel();
                }
                break;

            case 4:
                if (waitTimer != null && waitTaskRef != null) {
                    waitTimer.cancel();
                    waitTaskRef.cancel();
                }
                break;

            case 5:
                if (pollTimer != null && pollTask != null) {
                    pollTimer.cancel();
                    pollTask.cancel();
                }
                break;
        }
    }

    /**
     * autoLoginDone is static and set before any work, so the body runs at most once per process
     * and any later call returns at once. showAccountsView can also set the flag, in which case
     * the body never runs.
     */
    private void doAutoLogin() {
        CommonUtilFunctions.logDebug("MultichatMainActivity", "doAutoLogin");
        if (autoLoginDone) {
            return;
        }
        autoLoginDone = true;

        // This guard matches the one in onStart, so the list has an adapter before the accounts
        // are refreshed.
        if (accountsView != null && accountsView.getAdapter() == null) {
            AccountsAdapter accountsViewAdapter = new AccountsAdapter(this);
            accountsView.setAdapter(accountsViewAdapter);
        }

        // Refreshes once per row of the accounts provider, in cursor order. With no rows nothing
        // is refreshed, but the wait task still starts.
        Cursor result = getContentResolver().query(AccountsContract.contentUri, null, null, null, null);
        int len = result.getCount();
        for (int i = 0; i < len; ++i) {
            result.moveToPosition(i);

            // The "service" column is read as a short and narrowed to a byte, so only values from
            // -128 to 127 pass unchanged; 200 would become -56.
            byte serviceID = (byte) result.getShort(result.getColumnIndex("service"));
            AccountSyncManager.INSTANCE.refreshAccount(serviceID, null, false);
        }
        result.close();

        final StartupWaitTask swTask = new StartupWaitTask(this);
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // queue behind other AsyncTasks.
        swTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Sorts the screen's densityDpi into four buckets using the platform's 120, 160 and 240 dpi
     * thresholds, and stores the bucket's string through setPort. Example: a 320 dpi screen fails
     * all three tests and gets "49152", while exactly 160 dpi gets "16384".
     */
    private void setDensityFromDisplay() {
        DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        String port = "0";
        if (displaymetrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
            port = "0";
        } else if (displaymetrics.densityDpi > DisplayMetrics.DENSITY_LOW && displaymetrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            port = "16384";
        } else if (displaymetrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM && displaymetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            port = "32768";
        } else {
            port = "49152";
        }
        MultichatApplication app = MultichatApplication.getInstance();
        app.setPort(port);
    }

    /**
     * The preference is turned off before show, so the guide appears at most once, even if the app
     * dies while it is open. The dialog is built on CommonUtilFunctions' current context, which
     * BaseActivity sets to the latest created or resumed activity.
     */
    private void showHelpDialog() {
        boolean showFirstTime = Prefs.getPrefBool("show_help_first_time", true);

        if (showFirstTime) {
            final Dialog dialog = new Dialog(CommonUtilFunctions.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.first_time_help_dialog);

            RelativeLayout loadingGuideLayout = (RelativeLayout) dialog.findViewById(R.id.loadingGuideLayout);
            WebView webView = (WebView) dialog.findViewById(R.id.initialHelpWebView);

            webView.getSettings().setJavaScriptEnabled(true);
            LoadingHideWebViewClient wvc = new LoadingHideWebViewClient(this, loadingGuideLayout);

            webView.setWebViewClient(wvc);
            webView.loadUrl(getGuideUrl());

            Button button = (Button) dialog.findViewById(R.id.entendido);
            button.setOnClickListener(new DialogDismissListener(this, dialog));
            // Not cancelable, so back presses and outside touches leave it open; the button
            // carries the dismiss listener.
            dialog.setCancelable(false);
            Prefs.setPrefBool("show_help_first_time", false);
            dialog.show();
        }
    }

    /**
     * Reads guideurl from the first row of the builds table through the custom query URI, passing
     * raw SQL as the selection. A null cursor, no rows, or a null or empty value all give an empty
     * string.
     */
    private String getGuideUrl() {
        String url = "";
        ContentResolver cr = CommonUtilFunctions.getContext().getContentResolver();

        Cursor cursor = cr.query(AuthorityConstants.customQueryUri, null, "SELECT guideurl FROM builds", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                url = cursor.getString(cursor
                        .getColumnIndex("guideurl"));
                if (url == null || url.equalsIgnoreCase("")) {
                    url = "";
                }
            }
            cursor.close();
        }
        return url;
    }

    /**
     * Session Listener callback that wakes every thread waiting on lock.
     */
    @Override
    public void onFinished() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * String literals are interned, so this monitor is the same object as any other "CNT" literal
     * in the process and is shared by all instances of this activity.
     */
    String lock = "CNT";

    /**
     * Dispatches numeric action codes, and codes without a case do nothing. Several cases end by
     * finishing and killing the process, so nothing after them runs.
     */
    public void handleAction(int num) {
        switch (num) {
            // Both branches finish the SplashScreen opened with request code 1000, show the
            // accounts list, try auto login and make this activity the session listener. Only the
            // pass where networkconfig is still false writes it as true. MPService.getInstance()
            // must be non-null here.
            case 2:
                if (Prefs.getPrefBool("networkconfig", false)) {
                    finishActivity(1000);
                    CommonUtilFunctions.logDebug("MultichatMainActivity", "INIT_DONE --- showAccountsView(true)");
                    showAccountsView(true);
                    doAutoLogin();

                    MPService mpService = MPService.getInstance();
                    SessionManager sessMgr = mpService.getSession();
                    sessMgr.setListener(this);
                    return;
                }
                finishActivity(1000);
                CommonUtilFunctions.logDebug("MultichatMainActivity", "INIT_DONE --- showAccountsView(true)");
                showAccountsView(true);
                doAutoLogin();

                MPService mpService = MPService.getInstance();
                SessionManager sessMgr = mpService.getSession();
                sessMgr.setListener(this);

                Prefs.setPrefBool("networkconfig", true);

                break;

            case 1:
                // Runs only while the service is running. It builds a Notice from the device key,
                // locale and mode and hands it to initSession. onCreate posts a message with what
                // 1 to messageHandler when it reopens the splash screen on a restart.
                if (MPService.getInstance().running) {
                    MultichatApplication.getInstance();
                    SessionManager sessionManager = MPService.getInstance().getSession();
                    Scope scope = new Scope();
                    // requireNonNull on a Scope that was just built always passes.
                    Notice notice = new Notice(Objects.requireNonNull(scope));
                    notice.label = MultichatApplication.getInstance().getDeviceKey();
                    notice.icon = MultichatApplication.getInstance().getLocale();
                    notice.priority = MultichatApplication.getInstance().getMode();
                    sessionManager.initSession(notice);
                }
                break;

            case 5: // minimize app
                CommonUtilFunctions.logDebug("MultichatMainActivity", "MINIMIZE_APPLICATION");
                // Starting the home screen only sends the app to the background; nothing is
                // finished.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;

            case 989898:
                // Resets the static session fields, clears service data and shuts the session
                // down. It then sets an RTC alarm to start this activity's own launch intent,
                // tagged with the MINIMIZE extra, 3500 ms later, and kills the process. onCreate
                // reads that extra to set minimized on the relaunch.
                try {
                    SessionManager.sessionStatus = 0;
                    SessionManager.localDisplayName = "";
                    SessionManager.authToken = "";
                    CommonUtilFunctions.clearServiceData((byte) -1, false);
                    MPService.getInstance().getSession().shutdown();
                    Intent mStartActivity = new Intent(getIntent()).putExtra("MINIMIZE", "MINIMIZE");
                    int mPendingIntentId = 0;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 3500, mPendingIntent);
                    try {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Throwable t) {
                    }

                } catch (Throwable t) {
                    // If any reset step throws, the same restart alarm and kill still run, so a
                    // failed reset still ends in a relaunch.
                    Intent mStartActivity = new Intent(getIntent()).putExtra("MINIMIZE", "MINIMIZE");
                    int mPendingIntentId = 0;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 3500, mPendingIntent);
                    try {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Throwable tt) {
                    }
                }
                break;

            case 7:
                // Sends the admin list request and clears data before shutdown. The 1.5 s sleep
                // blocks whichever thread runs handleAction, just before the process is killed.
                MPService.getInstance().getSession().sendAdminListRequest();
                CommonUtilFunctions.clearServiceData((byte) -1, false);
                MPService.getInstance().getSession().shutdown();
                firstTime = true;
                try {
                    Thread.sleep(1500);

                } catch (InterruptedException e) {

                }
                try {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Throwable t) {
                }
                break;

            case 3:
                // Same shape as code 7, but it first syncs every account and also clears the
                // RequestScheduler. With two 1.5 s sleeps, the calling thread is blocked at least
                // 3 s before the kill.
                AccountSyncManager.INSTANCE.syncAllAccounts();
                MPService.getInstance().getSession().sendAdminListRequest();
                CommonUtilFunctions.clearServiceData((byte) -1, false);
                try {
                    Thread.sleep(1500);

                } catch (InterruptedException e) {

                }
                RequestScheduler.getInstance().clear();
                MPService.getInstance().getSession().shutdown();
                firstTime = true;
                try {
                    Thread.sleep(1500);

                } catch (InterruptedException e) {

                }

                try {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Throwable t) {
                }

                break;

            case 8:
                showHelpDialog();
                break;

            // Finishes and kills at once, without shutting the session down or clearing data.
            case 10:
                try {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Throwable t) {
                }
                break;

        }
    }

    /**
     * Must run after a layout that holds these ids is set, as showAccountsView does just before
     * calling it. Whatever firstTime is, the contact-list layout is shown and the help button is
     * placed to its left.
     */
    public void initAccountsButtons() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutGoToContactList);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageButton imgHelp = (ImageButton) findViewById(R.id.btnHelp);
        imgHelp.setOnClickListener(new UserGuideClickListener(this));
        if (firstTime) {
            layout.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.LEFT_OF, R.id.layoutGoToContactList);
            imgHelp.setLayoutParams(params);
        } else {
            layout.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.LEFT_OF, R.id.layoutGoToContactList);
            imgHelp.setLayoutParams(params);
        }

        // The button and its surrounding layout each get a highlight touch listener and their own
        // click listener, so both act as tap targets.
        Button btn = (Button) findViewById(R.id.btnGoToContactList);
        btn.setOnTouchListener(new ButtonHighlightTouchListener(this));
        btn.setOnClickListener(new MainNavigationClickListener(this));

        layout.setOnTouchListener(new ViewHighlightTouchListener(this));
        layout.setOnClickListener(new SwipeNavigationClickListener(this));

    }

    /**
     * Only request code 11 is handled, which is the UsePolicyActivity launched on first install;
     * other codes, including the splash screen's 1000, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 11) {
            // 0 is RESULT_CANCELED, so declining the policy ends the process instead of going on.
            if (resultCode == 0) {
                try {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Throwable t) {

                }
                return;
            } else {
                // An accepted policy follows the same path as onCreate's branch for an installed
                // app with no service: splash or accounts list, then initActivity2 to register the
                // handler and start the service.
                if ((MultichatApplication.getInstance().isStateRestored() == false && firstTime == true)) {
                    startActivityForResult(new Intent(this, SplashScreen.class), 1000);
                    MultichatApplication.getInstance().setStateRestored(true);
                    Prefs.setPrefBool("MUST_RESTART_SESSION", false);
                } else {
                    showAccountsView(true);
                }
                initActivity2(messageHandler);
                if (!MultichatApplication.isConnected()) {
                    MPNotificationManager.clearAllNotifications();
                    MultichatApplication.setConnected(true);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtilFunctions.logDebug("MultichatMainActivity", "onCreate");
        // The MINIMIZE extra comes from the restart alarm in handleAction and is read before
        // super.onCreate.
        Intent mStartActivity = this.getIntent();
        if (mStartActivity.getStringExtra("MINIMIZE") != null) {
            if (mStartActivity.getStringExtra("MINIMIZE").equalsIgnoreCase("MINIMIZE")) {
                minimized = true;
            }
        }
        super.onCreate(savedInstanceState);
        CommonUtilFunctions.logDebug("MultichatMainActivity", "onCreate --- firstTime = " + firstTime);
        CommonUtilFunctions.logDebug("MultichatMainActivity", "onCreate --- fromFragments = " + fromFragments);
        CommonUtilFunctions.logDebug("MultichatMainActivity", "onCreate --- getNumberOfActivities = " + MultichatApplication.activityCount());

        // BaseActivity.onCreate has already registered this instance, so a count of 1 means it is
        // the only activity. A launch that is not the first, does not come from the fragments
        // screen and finds other activities finishes at once, so a second copy does not stack over
        // the app.
        if ((firstTime || fromFragments) || MultichatApplication.activityCount() <= 1) {

            // Initialize preference defaults
            Prefs.initDefaults();

            if (densityChecked == false) {
                //set port
                densityChecked = true;
                setDensityFromDisplay();
            }
            ThemeUtils.applyTheme(this);


            // A live MPService means the service survived from an earlier launch, so only the
            // handler and the session listener are rewired.
            if (MPService.getInstance() != null) {
                CommonUtilFunctions.logDebug("MultichatMainActivity", "onCrate --- MPService.getInstance()!=null");
                setHandler(messageHandler);
                // The preference defaults to true, so a missing value also opens the splash
                // screen.
                if (Prefs.getPrefBool("MUST_RESTART_SESSION", true) == true) {
                    CommonUtilFunctions.logDebug("MultichatMainActivity", "onCrate --- MUST_RESTART_SESSION");
                    startActivityForResult(new Intent(this, SplashScreen.class), 1000);
                    MultichatApplication.getInstance().setStateRestored(true);
                    // On an app that is already installed, message 1 is posted and the restart
                    // flag cleared; on first install the flag stays set.
                    if (Prefs.getPrefBool("first_time_installed", true) == false) {
                        Message msg = new Message();
                        msg.what = 1;

                        messageHandler.sendMessage(msg);
                        Prefs.setPrefBool("MUST_RESTART_SESSION", false);
                    }
                }

                boolean hasAccounts = AccountSyncManager.INSTANCE.hasAccountOfFilter(ChatFilter.ALL);

                // With accounts, showAccountsView(false) normally goes straight on to
                // SwipeFragmentsContainer.
                if (!hasAccounts) {
                    CommonUtilFunctions.logDebug("MultichatMainActivity", "onCrate --- MPService.getInstance()!=null --- showAccountsView(true)");
                    showAccountsView(true);
                } else {
                    CommonUtilFunctions.logDebug("MultichatMainActivity", "onCrate --- MPService.getInstance()!=null --- showAccountsView(false)");
                    showAccountsView(false);
                }
                MPService mpService4 = MPService.getInstance();
                SessionManager session = mpService4.getSession();
                session.setListener(this);
                if (!Prefs.getPrefBool("networkconfig", false)) {
                    Prefs.setPrefBool("networkconfig", true);
                }
            } else {
                // onActivityResult picks up the policy screen's answer under request code 11.
                if (Prefs.getPrefBool("first_time_installed", true)) {
                    Intent i = new Intent(this, UsePolicyActivity.class);
                    startActivityForResult(i, 11);
                } else {
                    CommonUtilFunctions.logDebug("MultichatMainActivity", "onCrate --- MPService.getInstance()==null");
                    if ((MultichatApplication.getInstance().isStateRestored() == false && firstTime == true)) {
                        startActivityForResult(new Intent(this, SplashScreen.class), 1000);
                        MultichatApplication.getInstance().setStateRestored(true);
                        Prefs.setPrefBool("MUST_RESTART_SESSION", false);

                    } else {
                        showAccountsView(true);
                    }
                    // Runs after either choice, so the handler is registered and the service
                    // started whether or not the splash screen is shown.
                    initActivity2(messageHandler);

                    if (!MultichatApplication.isConnected()) {
                        MPNotificationManager.clearAllNotifications();
                        MultichatApplication.setConnected(true);
                    }
                }

            }
            ThemeHelper.init();

            FavoritesManager.reloadFavoriteFeeds();
        } else {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // Locked here and unlocked in onResume. fromFragments is reset so the next launch treats
        // the back key and showAccountsView as a fresh start.
        MultichatApplication.setLocked(true);
        fromFragments = false;
        super.onDestroy();
    }


    /**
     * Returns false for every key except the one case that reaches super, so other keys and most
     * back presses get no default handling. With an account, when neither fromFragments nor
     * firstTime is set, it posts code 3 if all accounts are inactive and shows a wait toast
     * otherwise; firstTime shows a hint toast, and any other case lets super handle back. Without
     * an account, it posts code 7 if all accounts are inactive and shows the wait toast otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    // catch back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (AccountSyncManager.INSTANCE.findAccountByFilter(ChatFilter.ALL) != null) {
                if (!fromFragments && !firstTime) {
                    if (AccountSyncManager.INSTANCE.allAccountsInactive()) {
                        postMessage(3);
                    } else {
                        Toast.makeText(MultichatMainActivity.this, getResources().getString(R.string.wait_for_loggin_alert), Toast.LENGTH_LONG).show();
                    }


                } else if (firstTime) {
                    Toast.makeText(MultichatMainActivity.this, getResources().getString(R.string.clickbutton), Toast.LENGTH_LONG).show();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                if (AccountSyncManager.INSTANCE.allAccountsInactive()) {
                    postMessage(7);
                } else {
                    Toast.makeText(MultichatMainActivity.this, getResources().getString(R.string.wait_for_loggin_alert), Toast.LENGTH_LONG).show();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Stores the list's saved state in CommonUtilFunctions so it outlives this instance.
        super.onPause();
        if (accountsView != null) {
            Parcelable p = accountsView.onSaveInstanceState();
            CommonUtilFunctions.setSavedState(p);
        }
    }

    @Override
    protected void onResume() {
        CommonUtilFunctions.logDebug("MultichatMainActivity", "onResume");
        super.onResume();
        MultichatApplication.setLocked(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This guard matches the one in doAutoLogin: an adapter is created only when the view
        // exists and has none.
        if (accountsView != null && accountsView.getAdapter() == null) {
            AccountsAdapter accountsViewAdapter = new AccountsAdapter(this);
            accountsView.setAdapter(accountsViewAdapter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
