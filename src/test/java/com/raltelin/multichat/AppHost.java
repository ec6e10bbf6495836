package com.raltelin.multichat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.Dialog;
import android.app.IActivityClientController;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.stub.ChatServer;
import com.raltelin.multichat.util.InstallReceiver;
import com.raltelin.multichat.util.ServerHosts;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The part of the Android host that Robolectric leaves to the caller, for the start command and the
 * tests: it runs the stand-in chat server, points the app's host list at it, builds the activities
 * and services the app starts, hands results back to the activity that asked for them, and pumps
 * the paused main looper while the app's own threads talk to the server. With a stream given, it
 * prints the visible texts of the screen in front whenever they change.
 */
public class AppHost {
	/** The stand-in server; tests set its operator data (release, publishNews, offerContract). */
	public final ChatServer server;
	private final PrintStream out;
	private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
	/** The classes of the activities started so far, in order. */
	public final List<Class<?>> history = new ArrayList<Class<?>>();
	/** What the app asked other apps for (such as the camera), for a test to answer. */
	public final List<IntentForResult> outside = new ArrayList<IntentForResult>();
	/** activity started for a result -> {the activity that asked, the intent it sent, the request code} */
	private final Map<Activity, Object[]> callers = new HashMap<Activity, Object[]>();
	private final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	/** {token of the asking activity, request code} of each finishActivity(requestCode) call */
	private final List<Object[]> finishedRequests = new ArrayList<Object[]>();
	private String shown = "";

	public AppHost(PrintStream out) throws IOException {
		this.out = out;
		server = new ChatServer(MultichatApplication.getInstance().getDefaultPort());
		Arrays.fill(ServerHosts.hostNames, "localhost");
		Arrays.fill(InstallReceiver.HOST_NAMES, "localhost");
		// Robolectric has no activity client controller, so Activity.finishActivity(requestCode)
		// would fail; this one notes the call, and host() closes the activity.
		ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IActivityClientController.class }, (proxy, method, args) -> {
					if (method.getName().equals("finishSubActivity"))
						finishedRequests.add(new Object[] { args[0], args[2] });
					return method.getReturnType() == boolean.class ? false : null;
				}));
	}

	/** Starts the launcher activity of the manifest and runs until it has settled. */
	public void launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(launcher, null, -1);
		pump(() -> false, 500);
	}

	public Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/** Runs the app until the condition holds or the time (ms) is up; tells whether it holds. */
	public boolean pump(BooleanSupplier until, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			host();
			if (until.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Clicks the view of the window in front: the dialog shown last, else the screen. */
	public void click(int id) {
		window().findViewById(id).performClick();
		pump(() -> false, 200);
	}

	/** First run: accepts the use policy, waits for the accounts screen and closes the help. */
	public void toAccounts() {
		launch();
		click(R.id.btnAceptar);
		pump(() -> top().findViewById(R.id.services_list) != null && window() != top().getWindow().getDecorView(), 20000);
		click(R.id.entendido);
	}

	/** The row of the accounts screen for the service; the list scrolls to it. */
	public View accountRow(int service) {
		ListView list = (ListView) top().findViewById(R.id.services_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getAdapter().getView(i, null, list).getTag().equals((byte) service)) {
				list.setSelection(i);
				pump(() -> true, 0);
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		return null;
	}

	/** Taps the on/off switch of the service's row on the accounts screen. */
	public void toggleAccount(int service) {
		accountRow(service).findViewById(R.id.switchAccount).performClick();
		pump(() -> false, 300);
	}

	/** The state that the service's row shows, e.g. "(Online)". */
	public String accountState(int service) {
		return ((TextView) accountRow(service).findViewById(R.id.service_state)).getText().toString();
	}

	/** Whether the contact list holds the contact on the service. */
	public boolean hasContact(String id, int service) {
		try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(RosterContract.contentUri, null,
				"contactid = ? and userservice = ?", new String[] { id, String.valueOf(service) }, null)) {
			return rows.getCount() == 1;
		}
	}

	/** A view of the window in front. */
	public <T extends View> T view(int id) {
		return window().findViewById(id);
	}

	/** The user taps the middle of the view where the screen shows it now. */
	public void tap(View view) {
		swipe(view, 0);
	}

	/**
	 * The user drags a finger from the middle of the view by the given part of its width (negative
	 * to the left); then the app runs for a while, its screen drawn, so that scroll animations end.
	 */
	public void swipe(View view, float widths) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f, dx = widths * view.getWidth();
		long time = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		frames();
	}

	/** The user presses Back in the window in front. */
	public void back() {
		View front = window();
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames();
	}

	/** The address of the page that the web view in the window in front shows. */
	public String page() {
		return shadowOf(find(window(), WebView.class)).getLastLoadedUrl();
	}

	/** The shown text view of the window in front that reads the text, or null. */
	public TextView text(String text) {
		return text(window(), text);
	}

	/** The user signs in on the web page that the app's sign-in dialog shows. */
	public void signInOnWebPage(String user, String password) throws IOException {
		String url = page().replace("|", "%7C");
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		page.setDoOutput(true);
		page.getOutputStream().write(("user=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&password="
				+ URLEncoder.encode(password, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		if (page.getResponseCode() != 200)
			throw new IOException("sign-in page answered " + page.getResponseCode());
	}

	/**
	 * The user taps the app's status-bar notification with that id, which then goes (auto-cancel);
	 * tells whether it was there.
	 */
	public boolean tapNotification(int id) {
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getNotification(id);
		if (notification == null)
			return false;
		if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
			manager.cancel(id);
		start(shadowOf(notification.contentIntent).getSavedIntent(), null, -1);
		pump(() -> false, 300);
		return true;
	}

	/** The visible texts of the screen in front, its dialogs included, one line each. */
	public String screen() {
		StringBuilder texts = new StringBuilder();
		texts(top().getWindow().getDecorView(), texts);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing())
				texts(dialog.getWindow().getDecorView(), texts.append("[dialog]\n"));
		}
		return texts.toString();
	}

	/** Prints the text when printing. */
	public void print(String text) {
		if (out != null)
			out.println(text.trim());
	}

	public void stop() {
		server.stop();
	}

	private void start(Intent intent, Activity caller, int requestCode) {
		ActivityController<?> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		if (below != null)
			below.pause();
		try {
			ActivityController<?> started = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			activities.add(started);
			history.add(started.get().getClass());
			if (requestCode >= 0)
				callers.put(started.get(), new Object[] { caller, intent, requestCode });
			started.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (below != null)
			below.stop();
	}

	/** Starts what the app asked for and closes what it finished, as the system would. */
	private void host() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name)) {
				try {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			services.get(name).withIntent(intent).startCommand(0, 1);
		}
		Activity top = top();
		if (top == null)
			return;
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		IntentForResult next;
		while ((next = shadowOf(top).getNextStartedActivityForResult()) != null)
			started.add(0, next);
		for (IntentForResult each : started) {
			if (each.intent.getComponent() != null && each.intent.getComponent().getPackageName().equals(top.getPackageName()))
				start(each.intent, top, each.requestCode);
			else
				outside.add(each);
		}
		for (Object[] request : finishedRequests) {
			for (Map.Entry<Activity, Object[]> called : callers.entrySet()) {
				if (((Activity) called.getValue()[0]).getActivityToken() == request[0] && called.getValue()[2].equals(request[1]))
					called.getKey().finish();
			}
		}
		finishedRequests.clear();
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = activities.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing())
				continue;
			boolean wasTop = activity == top();
			if (wasTop)
				controller.pause();
			activities.remove(i);
			Object[] caller = callers.remove(activity);
			if (caller != null)
				shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			if (wasTop && top() != null)
				activities.get(activities.size() - 1).restart().resume();
			if (wasTop)
				controller.stop();
			controller.destroy();
		}
		String screen = top() == null ? "" : screen();
		if (!screen.isEmpty() && !screen.equals(shown))
			print("== " + top().getClass().getSimpleName() + "\n" + (shown = screen));
	}

	/** Runs the app for half a second and draws the screen in front after each tenth, as frames. */
	private void frames() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 5; i++) {
			pump(() -> false, 0);
			if (top() != null)
				top().getWindow().getDecorView().draw(canvas);
		}
	}

	private View window() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing())
				return dialogs.get(i).getWindow().getDecorView();
		}
		return top().getWindow().getDecorView();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static TextView text(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = text(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void texts(View view, StringBuilder texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
