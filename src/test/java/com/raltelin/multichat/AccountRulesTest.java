package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account rules that sign-in and sign-out rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	/**
	 * An account whose sign-in is given up goes offline and its contacts and chats are hidden, until
	 * a new start of the service clears that service's flag. Facebook chat needs no stored Facebook
	 * partner for this.
	 */
	@Test
	public void aDisconnectedServiceIsHiddenUntilItsServiceStartsAgain() {
		Robolectric.buildService(MPService.class).create();
		CommonUtilFunctions.setContext(RuntimeEnvironment.getApplication());
		for (int service : new int[] { 3, 4 }) {
			AccountValue account = new AccountValue();
			account.service = (byte) service;
			account.userName = account.userId = "carol";
			account.password = account.secret = "t-carol";
			account.loginState = 22;
			MPService.getInstance().getSession().saveAccount(account, true);

			AccountSyncManager.INSTANCE.disconnectAccount(null, (byte) service);
			assertEquals(23, new AccountDao(RuntimeEnvironment.getApplication()).findByService(service).loginState);
			assertFalse(CommonUtilFunctions.buildServiceFilter().contains("= " + service));
			AccountSyncManager.INSTANCE.clearHideFlags(service);
			assertTrue(CommonUtilFunctions.buildServiceFilter().contains("= " + service));
		}
	}
}
