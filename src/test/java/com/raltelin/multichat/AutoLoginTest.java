package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.ui.SplashScreen;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Auto-login at start: the accounts that an earlier run stored sign in by themselves, their contacts
 * arrive, and once the first feed sync is done the main screen opens. An account whose sign-in was
 * never finished stays offline.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
	@Test
	public void storedAccountsSignInAtStartAndTheMainScreenOpens() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient friend = new ChatClient();
			friend.request("FBS", "<login user='fred' password='x' />");
			friend.request("GTK", "<login user='gina' password='x' />");
			// What an earlier run left: the use policy accepted, the help seen, four accounts.
			Prefs.setPrefBool("first_time_installed", false);
			Prefs.setPrefBool("show_help_first_time", false);
			store(6, "alice", "t-alice");
			store(3, "alice", "t-alice");
			store(4, "carol", "t-carol");
			store(5, "", "");

			app.launch();
			assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 30000));
			assertEquals(Arrays.asList(MultichatMainActivity.class, SplashScreen.class, SwipeFragmentsContainer.class), app.history);
			assertTrue(app.pump(() -> app.hasContact("fred", 6) && app.hasContact("gina", 4), 10000));
			for (int service : new int[] { 6, 3, 4 })
				assertEquals(21, new AccountDao(app.top()).findByService(service).loginState);
			assertEquals(23, new AccountDao(app.top()).findByService(5).loginState);
			assertTrue(Prefs.getPrefBool("is_HIDE_TWT_CHECKED", false));
		} finally {
			app.stop();
		}
	}

	private static void store(int service, String user, String password) {
		ContentValues account = new ContentValues();
		account.put("service", service);
		account.put("userid", user);
		account.put("username", user);
		account.put("password", password);
		account.put("secret", "");
		account.put("rememberpassword", 1);
		account.put("autosignin", 1);
		account.put("presencecode", 1);
		account.put("loginstate", 21);
		account.put("isencrypted", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(AccountsContract.contentUri, account);
	}
}
