/*
 * Coordinates stored chat accounts with the running session service. It reads account rows through
 * AccountDao and the accounts content provider, moves each account between login states 21, 22, 23
 * and 24, and saves it through the session of MPService. When a password is missing, it opens the
 * matching login screen. Services 3 and 6 are paired, so connecting or disconnecting one also
 * updates the other. Per-service hide flags in Prefs are set when disconnectAccount takes an
 * account offline and cleared whenever startServiceForAccount runs. Most entry points first check
 * that CommonUtilFunctions has a context and otherwise do nothing.
 */
package com.raltelin.multichat.util;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Login;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.ui.WebDialog;
import com.raltelin.multichat.ui.YahooLoginDialog;
import com.raltelin.multichat.MPNotificationManager;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Has no instance fields; all account state lives in database rows and in static fields of other
 * classes such as MultichatMainActivity and SessionManager.
 */
public class AccountSyncManager {
	
	/**
	 * The shared instance. 
	 */
	public static AccountSyncManager INSTANCE = new AccountSyncManager();
	
	/**
	 * Handle the service status.
	 * @param serviceId - ID of service.
	 * @param loginState - State of login.
	 * @param accountToConnect - Account to connect.
	 * @param displayLoginPills - The flag to display login pills.
	 */
	private void handleServiceStatus(byte serviceId, 
			byte loginState, 
			AccountValue accountToConnect, 
			boolean displayLoginPills) {
		
		// Ids 3 and 6 are the paired services; these flags decide whether the partner account is
		// reconnected first in the state 23 or 24 branch.
		boolean fbk = (serviceId == 3);
		boolean fbs = (serviceId == 6);
		boolean force;
		
		// Login states other than 21 to 24 match no case and do nothing.
		switch (loginState) {
		
			case 21:	
			
				// For state 21, the account is either offered for editing in a dialog or taken
				// offline at once; passing true to startServiceForAccount also turns off auto sign
				// in and clears the stored data of the service.
				if (displayLoginPills) {
					showEditAccountDialog(serviceId);
					
				} else {
					startServiceForAccount(null, serviceId, true);
				}
				
				break;
		
			case 22:	
		
				// State 22 goes through onServiceStateChanged, which saves the account at state 23
				// and logs its service out.
				onServiceStateChanged(accountToConnect, serviceId);
				break;
		
			case 23:	
			case 24:
			
				// force becomes the enablePills argument of connectAccount. It stays false only
				// when the paired account was at state 23 and has just been reconnected with login
				// screens allowed, so an empty password here does not open a second login screen.
				force = false;
				if (fbk) {
					
					AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
					AccountValue fbsAccount = accDao.findByService(6);
					if ((fbsAccount != null) && 
							(fbsAccount.loginState == 23)) {
						connectAccountWithDefaults((byte) 6, fbsAccount, true);
					
					} else {
						force = true;
					}
					
				} else if (fbs) {
					
					AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
					AccountValue fbkAccount = accDao.findByService(3);
					if ((fbkAccount != null) && 
							(fbkAccount.loginState == 23)) {
						connectAccountWithDefaults((byte) 3, fbkAccount, true);
					
					} else {
						force = true;
					}
					
				} else {
					force = true;
				}
				
				// Example: refreshAccountById(4, true) with no stored row arrives here with state
				// 24 and a null account. force is true, so connectAccount creates an empty service
				// 4 account and opens the web login dialog.
				connectAccount(serviceId, accountToConnect, true, force);
				
				break;
		}
	}
	
	/**
	 * Synchronize the account to service.
	 * @param account - Account.
	 * @param newAccount - Flag for new accounts.
	 */
	private void syncAccountToService(AccountValue account, boolean newAccount) {
		
		boolean facebookAccountNew = false;
		
		if (CommonUtilFunctions.getContext() != null) {
			
			// The account is saved at state 22 before any login work; disconnectAccount later
			// looks for exactly this state.
			account.loginState = 22;
			MPService.getInstance().getSession().saveAccount(account, newAccount);
			
			// Saving service 3 also moves the paired service 6 account to state 22 when it is not
			// at 21 and has auto sign in. A missing partner is created empty and, if it passes the
			// same checks, saved as a new row.
			if (account.service == 3) {
				
				AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
				AccountValue fbsAccount = accDao.findByService(6);
				
				if (fbsAccount == null) {
					fbsAccount = createEmptyAccount((byte) 6);
					facebookAccountNew = true;
				}
					
				if ((fbsAccount != null) && (fbsAccount.loginState != 21)) {
						
					if (fbsAccount.autoSignIn == 1) {
						fbsAccount.loginState = 22;
						MPService.getInstance().getSession().saveAccount(fbsAccount, facebookAccountNew);
					}
				}
			}
			
			// The same rule in the other direction: saving service 6 moves the service 3 account
			// to state 22.
			if (account.service == 6) {
				
				AccountDao accDao2 = new AccountDao(CommonUtilFunctions.getContext());
				AccountValue fbkAccount = accDao2.findByService(3);
				
				if (fbkAccount == null) {
					fbkAccount = createEmptyAccount((byte) 3);
					facebookAccountNew = true;
				}
					
				if (fbkAccount.loginState != 21) {
					
					if ((fbkAccount != null) && (fbkAccount.autoSignIn == 1)) {
						fbkAccount.loginState = 22;
						MPService.getInstance().getSession().saveAccount(fbkAccount, facebookAccountNew);
					}
				}
			}
		}
	}
	
	/**
	 * Display edit account dialog.
	 * @param index - Index of service.
	 */
	private void showEditAccountDialog(byte index) {
		
		if (CommonUtilFunctions.getContext() != null) {
			
			LayoutInflater factory = LayoutInflater.from(CommonUtilFunctions.getContext());
			AlertDialog.Builder alertbox = new AlertDialog.Builder(CommonUtilFunctions.getContext());
			final View EditLyricsView = factory.inflate(R.layout.edit_account_dialog, null);
			
			// The fb_browser_alert view shows a warning text for index 2, is hidden for index 5,
			// and is left visible for every other index.
			if (index == 2) {
				
				TextView messageText = (TextView) EditLyricsView.findViewById(R.id.fb_browser_alert);
				messageText.setText(R.string.warn_edit_account);
				
			} else if (index == 5) {
				
				TextView messageText = (TextView) EditLyricsView.findViewById(R.id.fb_browser_alert);
				messageText.setVisibility(View.GONE);
				
			} else {
				
				TextView messageText = (TextView) EditLyricsView.findViewById(R.id.fb_browser_alert);
				messageText.setVisibility(View.VISIBLE);
			}
			
			alertbox.setTitle(R.string.change_account_title);
			alertbox.setView(EditLyricsView);
			// The accept button hands the service index to OptionClickListener, and cancel uses
			// CancelClickListener; both receive this manager.
			alertbox.setPositiveButton(
					CommonUtilFunctions.getContext().getResources().getString(R.string.accept), 
					new OptionClickListener(this, index));
			
			alertbox.setNegativeButton(
					CommonUtilFunctions.getContext().getResources().getString(R.string.cancel), 
					new CancelClickListener(this)).create();
			
			alertbox.show();
		}
	}
	
	/**
	 * Update account permissions.
	 * @param account - Account.
	 */
	private void updateAccountPermissions(AccountValue account) {
		
		// Only accounts with a stored password change anything. Accounts using the alternate
		// service set MultichatMainActivity.flag (service 5 also needs a non-empty secret); the
		// rest set MultichatMainActivity.paused. An empty password leaves both flags as they were.
		if ((account.usesAlternateService()) && (!account.password.equals(""))) {
			
			if (account.service == 5) {
				
				if (!account.secret.equals("")) {
					MultichatMainActivity.flag = true;
				}
				
			// Otherwise it is IM
			} else {
				MultichatMainActivity.flag = true;
			}	
		}
			
		if ((!account.usesAlternateService()) && (!account.password.equals(""))) {
			
			MultichatMainActivity.paused = true;
		}
	}
	
	/**
	 * Build authentication URL.
	 * @param service - ID of service.
	 * @return authURL - String object.
	 */
	private String buildAuthUrl(byte service) {
		
		String authURL = "";
		
		String authColumn = null;
		// Services 3 and 6 read their URL prefix from the fbkauth column; all others read it from
		// gtkauth.
		if ((service == 3) ||
				(service == 6)) {
			authColumn = "fbkauth";
		} else {
			authColumn = "gtkauth";
		}
		
		String selAuthURL = "select "
			+ authColumn
			+ " from builds";
		// The raw select goes through the custom query URI of the content provider, and only the
		// first column of the first row is used.
		Cursor cursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(
				AuthorityConstants.customQueryUri, 
				null, 
				selAuthURL, 
				null, 
				null);
		
		if (cursor.moveToFirst()) {
			
			try {
				authURL = cursor.getString(0);
				
			} catch (Exception e) {
				// An unreadable value leaves the URL prefix empty.
				
			} finally {
				cursor.close();
			}
			
		} else {
			cursor.close();
		}
		
		// The prefix is followed by seven fields in a fixed order, separated by commas: campaign
		// id, port, the fixed platform string, device id, device key, locale, and the http server
		// address with its default port.
		authURL = authURL + MultichatApplication.getInstance().getCampaignId() + ",";
		authURL = authURL + MultichatApplication.getInstance().getPort() + ",";
		authURL = authURL + "Unknown|Unknown|sunmicrosystems_wtk,";
		authURL = authURL + MultichatApplication.getInstance().getDeviceId3() + ",";
		authURL = authURL + MultichatApplication.getInstance().getDeviceKey() + ",";
		authURL = authURL + MultichatApplication.getInstance().getLocale() + ",";
		authURL = authURL + "http://" + MultichatApplication.getInstance().getServerName()
				+ ":" + MultichatApplication.getInstance().getDefaultPort();
		
		// Ask for consent once while the contacts are loading.
		if (service == 4 &&  SessionManager.contactsLoading) {
			// contactsLoading is cleared here, so only the first service 4 URL built while it is
			// set gets the consent parameter.
			SessionManager.contactsLoading = false;
			authURL += "&prompt=consent";
		}
		
		return authURL;
	}
	
	/**
	 * Create empty account.
	 * @param service ID of the service.
	 * @return acc - Account.
	 */
	private AccountValue createEmptyAccount(byte service) {
		
		// New accounts start with empty strings rather than null, presence code 1, remember
		// password and auto sign in on, and encryption on for every service except 2.
		AccountValue acc = new AccountValue();
		acc.userId = "".intern();
		acc.userName = "".intern();
		acc.password = "".intern();
		acc.secret = "".intern();
		acc.service = service;
		acc.presenceCode = 1;
		acc.rememberPassword = 1;
		acc.autoSignIn = 1;
		acc.encrypted = (byte) ((service == 2) ? 0 : 1);
		return acc;
	}
	
	/**
	 * Mark the hide flag.
	 * @param serviceId - ID of service.
	 */
	private void markHideFlag(byte serviceId) {
		
		// Mark the hide flag for respective account.
		if (serviceId == 3)  {
			// Each id from 2 to 6 has its own preference key, and other ids change nothing;
			// clearHideFlags resets the same keys.
			Prefs.setPrefBool("is_HIDE_FBK_CHECKED", true);
			
		} else if (serviceId == 6) {
			Prefs.setPrefBool("is_HIDE_FBS_CHECKED", true);
			
		} else if (serviceId == 4) {
			Prefs.setPrefBool("is_HIDE_GTK_CHECKED", true);
			
		} else if (serviceId == 5) {
			Prefs.setPrefBool("is_HIDE_TWT_CHECKED", true);
			
		} else if (serviceId == 2) {
			Prefs.setPrefBool("is_HIDE_YHO_CHECKED", true);
		}
	}
	
	/**
	 * Get account by service.
	 * @param serviceId - ID of service.
	 * @return acc - Account.
	 */
	public AccountValue getAccount(byte serviceId) {
		
		AccountValue acc = null;
		
		try {
			AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
			acc = accDao.findByService(serviceId);
			// Only an account at state 21 is returned; a missing row, any other state or any
			// exception during the lookup gives null.
			if (isAccountActive(acc)) {
				return acc;
			}
			
		} catch(Exception e) {
			// Any failure counts as no account.
		}
		return null;
	}
	
	/**
	 * Find account based on filter.
	 * @param filter - ChatFilter object.
	 * @return acc - Account.
	 */
	public AccountValue findAccountByFilter(ChatFilter filter) {
		
		if (CommonUtilFunctions.getContext() != null) {
			
			AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
			ArrayList<AccountValue> accounts = accDao.findAll();
			int accCount = accounts.size();
			// Returns the first account in findAll order that is at state 21 and fits the filter.
			// ALL takes any account, ONLY_SOCIAL needs usesAlternateService, and ONLY_MESSENGER
			// needs the opposite; any other filter value matches nothing and ends in null.
			for (int i = 0; i < accCount; i++) {
				
				AccountValue acc = accounts.get(i);
				if (acc.loginState == 21) {
					
					if (filter.equals(ChatFilter.ALL)) {
						return acc;
					
					} else if (filter.equals(ChatFilter.ONLY_SOCIAL)) {
					
						if (acc.usesAlternateService()) {
							return acc;
						}
					
					} else if (filter.equals(ChatFilter.ONLY_MESSENGER)) {
					
						if (!acc.usesAlternateService()) {
							return acc;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Synchronize all accounts.
	 */
	public void syncAllAccounts() {
		
		if (CommonUtilFunctions.getContext() != null) {
			
			// isFirstRun is set before the scan, even when the table is empty.
			CommonUtilFunctions.isFirstRun = true;
			Cursor cursor = CommonUtilFunctions.getContext().getContentResolver().query(
					AccountsContract.contentUri, 
					null, 
					null, 
					null, 
					null);
			
			byte serviceId;
			int cursorCount = cursor.getCount();
			AccountValue fetchedAccount = new AccountValue();
			
			for (int i = 0; i < cursorCount; i++) {
				
				cursor.moveToPosition(i);
				
				// Each row only supplies the service id; the account itself is reloaded through
				// AccountDao by that id.
				serviceId = (byte) cursor.getShort(cursor.getColumnIndex("service"));
				AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
				fetchedAccount = accDao.findByService(serviceId);
				if (fetchedAccount != null) {
					
					// Accounts at state 21 or 22 go to onServiceStateChanged, which saves them at
					// state 23 and logs their service out; accounts in other states are left
					// alone.
					if ((fetchedAccount.loginState == 22) 
							|| (fetchedAccount.loginState == 21)) {
						onServiceStateChanged(fetchedAccount, serviceId);
					}
				}
			}
			
			cursor.close();
		}
	}
	
	/**
	 * Refresh the account from its stored copy.
	 * @param serviceId - ID of service.
	 * @param acc - Account.
	 * @param userAction - User action.
	 */
	public void refreshAccount(byte serviceId, AccountValue acc, boolean userAction) {
		
		if (CommonUtilFunctions.getContext() != null) {
			
			AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
			AccountValue fetchedAccount = accDao.findByService(serviceId);
			
			// The stored copy is used instead of the argument, and only when its auto sign in is
			// 1; userAction decides whether a missing password may open a login screen.
			if ((fetchedAccount != null) && (fetchedAccount.autoSignIn == 1)) {
				connectAccountWithDefaults(serviceId, fetchedAccount, userAction);
			}
		}
	}
	
	/**
	 * Connect account.
	 * @param serviceId - ID of service.
	 * @param acc - Account.
	 * @param displayLoginPills - Flags for display login pills.
	 * @param enablePills - Flag for enable pills.
	 */
	public void connectAccount(byte serviceId, AccountValue acc, boolean displayLoginPills, 
			boolean enablePills) {
		
		if (CommonUtilFunctions.getContext() != null) {
			
			Login loginPill = new Login(Objects.requireNonNull(new Scope()));
			boolean newAccount = false;							
			AccountValue fetchedAccount = acc;
			
			// With no account given, the stored one is used. If none is stored, an empty one is
			// created and newAccount passes true to the following save.
			if (fetchedAccount == null) {
				AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
				fetchedAccount = accDao.findByService(serviceId);
				if (fetchedAccount == null) {
					newAccount = true;
					fetchedAccount = createEmptyAccount(serviceId);
				}
			}
			
			// The account is saved at state 22 before the login is attempted.
			syncAccountToService(fetchedAccount, newAccount);
			
			// Service 2 logs in without secureLogin, services 3 and 6 use a session id, and
			// services 4 and 5 use OAuth2. Services 3, 6 and 4 get the placeholder user name when
			// theirs is empty.
			if (fetchedAccount.service == 2) {
				loginPill.secureLogin = false;
				
			} else {	
				loginPill.secureLogin = true;
				
				if ((fetchedAccount.service == 3) ||
						(fetchedAccount.service == 6)) {
					loginPill.authMethod = AuthType.SESSION_ID;
					if (fetchedAccount.userName.equalsIgnoreCase("")) {
						fetchedAccount.userName = "username";
					}
					
				} else if ((fetchedAccount.service == 5) 
						|| (fetchedAccount.service == 4)) {
					
					loginPill.authMethod = AuthType.OAUTH2;
					if ((fetchedAccount.service == 4)
							&& (fetchedAccount.userName.equalsIgnoreCase(""))) {
						fetchedAccount.userName = "username";
					}
				}
			}
			
			// A null password becomes empty here, so it takes the sign-in branch below.
			if (fetchedAccount.password == null) {
				fetchedAccount.password = "";
			}
			
			WebDialog webDialog = null;
			String url;
			
			loginPill.token = "No Info";
			loginPill.password = fetchedAccount.password;
			loginPill.user = fetchedAccount.userName;
			loginPill.secret = fetchedAccount.secret;
			loginPill.version = 1;
			loginPill.presenceCode = fetchedAccount.presenceCode;
			loginPill.deviceId = MultichatApplication.getInstance().getDeviceId3();
			loginPill.appVersion = CommonUtilFunctions.getAppVersion(MultichatApplication.getInstance().getAppContext());
			loginPill.type = fetchedAccount.service;
			
			// Without a password the user has to sign in first.
			if (loginPill.password.equalsIgnoreCase("")) {
					
				// Without permission to show login screens, the account is taken offline at once:
				// it was just saved at state 22, so disconnectAccount moves it to 23 and sets its
				// hide flag.
				if (!displayLoginPills) {
					disconnectAccount(fetchedAccount, serviceId);
					return;
				}
				
				// With enablePills false, nothing is shown and the code goes straight on to the
				// permission step.
				if (enablePills) {
				
					int serviceToConnect = loginPill.type;
					
					// Service 5 sends a login request with token Login through syncProfile and
					// tells the user to wait. Service 2 opens its own login dialog. Every other
					// service loads the URL from buildAuthUrl in a WebDialog with a fixed mobile
					// user agent.
					if (serviceToConnect == 5) {
						
						loginPill.version = 1;
						loginPill.presenceCode = fetchedAccount.presenceCode;
						loginPill.password = "";
						loginPill.secret = "";
						loginPill.token = "Login";			
						loginPill.deviceId = MultichatApplication.getInstance().getDeviceId3();
						loginPill.secureLogin = false;
						loginPill.type = 5;
						loginPill.authMethod = AuthType.OAUTH2;
						
						MPService.getInstance().getSession().syncProfile(loginPill);
						Toast.makeText(CommonUtilFunctions.getContext(), R.string.hold_on, Toast.LENGTH_LONG).show();
						
					} else if (loginPill.type == 2) {
						
						YahooLoginDialog.showLoginDialog();
						
					} else {
						
						url = buildAuthUrl((byte) loginPill.type);
						webDialog = new WebDialog(CommonUtilFunctions.getContext(), 
								url, 
								(byte) loginPill.type, 
								false, 
								"Mozilla/5.0 (Linux; U; Android 2.0; en-us; "
								+ "Droid Build/ESD20) AppleWebKit/530.17 "
								+ "(KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
						webDialog.show();
					}
				}	
					
			} else {
				
				// A stored password lets the login go straight to the service.
				MultichatMainActivity.scheduleTask(loginPill.type, MultichatMainActivity.shortDelay);
				MPService.getInstance().getSession().syncProfile(loginPill);
			}
			
			// While the web dialog is still showing, both MultichatMainActivity.flag and paused
			// are cleared. In every other case, updateAccountPermissions sets them from the stored
			// password, and an empty password leaves them unchanged.
			if (webDialog != null) {
				
				if (!webDialog.isShowing()) {
					updateAccountPermissions(fetchedAccount);
					
				} else {
					MultichatMainActivity.flag = false;
					MultichatMainActivity.paused = false; 
				}
				
			} else {
				updateAccountPermissions(fetchedAccount);
			}
		}
	}
	
	/**
	 * Refresh the account of a service according to its stored login state.
	 * @param serviceId - ID of service.
	 * @param displayLoginPills - The flag to display login pills.
	 */
	public void refreshAccountById(byte serviceId, boolean displayLoginPills) {
		
		if (CommonUtilFunctions.getContext() != null) {
			
			AccountValue accountToConnect = null;
			// 24 is used when no account is stored, so handleServiceStatus takes its connect
			// branch with a null account and connectAccount creates one.
			byte loginState = 24;
			
			accountToConnect = new AccountDao(CommonUtilFunctions.getContext()).findByService(serviceId);
			if (accountToConnect != null) {
				loginState = accountToConnect.loginState;
			}

			handleServiceStatus(serviceId, loginState, accountToConnect, displayLoginPills);
		}
	}
	
	/**
	 * Clear the hide flags.
	 * @param serviceId - ID of service.
	 */
	public void clearHideFlags(int serviceId) {
		
		// Each check clears one stored hide key for the given id. Ids outside 2 to 6 clear
		// nothing.
		if ((serviceId == 2) && (Prefs.getPrefBool("is_HIDE_YHO_CHECKED", false))) {
			Prefs.setPrefBool("is_HIDE_YHO_CHECKED", false);
		}
		
		if ((serviceId == 3) && (Prefs.getPrefBool("is_HIDE_FBK_CHECKED", false))) {
			Prefs.setPrefBool("is_HIDE_FBK_CHECKED", false);
		}
			
		if ((serviceId == 4) && (Prefs.getPrefBool("is_HIDE_GTK_CHECKED", false))) {
			Prefs.setPrefBool("is_HIDE_GTK_CHECKED", false);
		}

		if ((serviceId == 5) && (Prefs.getPrefBool("is_HIDE_TWT_CHECKED", false))) {
			Prefs.setPrefBool("is_HIDE_TWT_CHECKED", false);
		}
		
		if ((serviceId == 6) && (Prefs.getPrefBool("is_HIDE_FBS_CHECKED", false))) {
			Prefs.setPrefBool("is_HIDE_FBS_CHECKED", false);
		}
		
		// After the flags change, the contact list view is rebuilt and the conversations loader is
		// restarted, if the session has them.
		if (MPService.getInstance().getSession().getContactList() != null) {
			MPService.getInstance().getSession().getContactList().setViewByService();
		}
		
		if (MPService.getInstance().getSession().getConversationsList() != null) {
			MPService.getInstance().getSession().getConversationsList().restartLoader();
		}
	}
	
	/**
	 * Disconnect the account.
	 * @param acc - Account.
	 * @param serviceId - ID of service.
	 */
	public void disconnectAccount(AccountValue acc, byte serviceId) {
		
		if (CommonUtilFunctions.getContext() != null) {
			
			AccountValue fetchedAccount = acc;
			// The stored row is checked only when no account is passed. A stored account with an
			// empty password is deleted outright and observers of the accounts URI are notified;
			// no state change or hide flag follows.
			if (fetchedAccount == null) {
					
				AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
				fetchedAccount = accDao.findByService(serviceId);
				
				if (fetchedAccount == null) {
					return;
				}
				
				else if (fetchedAccount.password.equals("")) {
					
					String deleteFilter = "service = " + fetchedAccount.service;
					MultichatApplication.getInstance().getContentResolver().delete(AccountsContract.contentUri, deleteFilter, null);
					MultichatApplication.getInstance().getContentResolver().notifyChange(AccountsContract.contentUri, null);
					return;
				}
			}
			
			// Only an account at state 22 is taken offline and given a hide flag; any other state
			// leaves it unchanged.
			if (fetchedAccount.loginState == 22) {
				
				fetchedAccount.loginState = 23;
				MPService.getInstance().getSession().saveAccount(fetchedAccount, false);
				
				markHideFlag(fetchedAccount.service);
				// Facebook chat and Facebook social go offline together.
				if (fetchedAccount.service == 3) {
					
					AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
					AccountValue fbsAccount = accDao.findByService(6);
					if ((fbsAccount != null) && (fbsAccount.loginState == 22)) {
						fbsAccount.loginState = 23;
						MPService.getInstance().getSession().saveAccount(fbsAccount, false);
						markHideFlag(fbsAccount.service);
					}
				}
				
				if (fetchedAccount.service == 6) {
					
					AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
					AccountValue fbkAccount = accDao.findByService(3);
					if ((fbkAccount != null) && (fbkAccount.loginState == 22)) {
						fbkAccount.loginState = 23;
						MPService.getInstance().getSession().saveAccount(fbkAccount, false);
						markHideFlag(fbkAccount.service);
					}
				}
			}
		}
	}
	
	/**
	 * Restart the service of the account after its state changed.
	 * @param acc - Account.
	 * @param serviceId - ID of service.
	 */
	public void onServiceStateChanged(AccountValue acc, int serviceId) {
		
		// For service 6, its poll timers and notifications are cleared before the service is
		// restarted.
		if (serviceId == 6) {
			SessionManager.cancelPollTimers();
			MPNotificationManager.clearServiceSixNotifications();
		}
		
		// Passing false keeps auto sign in and the stored service data.
		startServiceForAccount(acc, serviceId, false);
	}
	
	/**
	 * Start service for the account.
	 * @param acc - Account.
	 * @param serviceId - ID of service.
	 * @param displayLoginPills - Flag for display login pills.
	 */
	public void startServiceForAccount(AccountValue acc, int serviceId, boolean displayLoginPills) {
		
		if (CommonUtilFunctions.getContext() != null) {
			
			AccountValue fetchedAccount = acc;
			if (fetchedAccount == null) {
				
				AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
				fetchedAccount = accDao.findByService(serviceId);
			}
			
			if (fetchedAccount != null) {
				
				if (displayLoginPills) {
					
					// Turn off auto sign in and clear the stored data of the service.
					fetchedAccount.autoSignIn = 0;
					CommonUtilFunctions.clearServiceData((byte) serviceId, false);
				}
				
				// In both cases the account is saved at state 23, its service is logged out and
				// its notifications are cleared; for service 6, MPService is then started again.
				fetchedAccount.loginState = 23;
				MPService.getInstance().getSession().saveAccount(fetchedAccount, false);
				MPService.getInstance().getSession().logoutService(serviceId);
				MPNotificationManager.clearByService(serviceId);
				
				if (serviceId == 6) {
					SwipeFragmentsContainer.startMPService();
				}
			}
			
			// Hide flags are cleared and the lists refreshed even when no account is found.
			clearHideFlags(serviceId);
		}
	}
	
	/**
	 * Check if the account is active or not.
	 * @param acc - Account.
	 * @return boolean
	 */
	public boolean isAccountActive(AccountValue acc) {
		
		// State 21 is the only state counted as active; null gives false.
		if ((acc != null) && (acc.loginState == 21)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Connect the account, allowing the login dialogs.
	 * @param serviceId - ID of service.
	 * @param acc - Account.
	 * @param userAction - Action by user.
	 */
	public void connectAccountWithDefaults(byte serviceId, AccountValue acc, boolean userAction) {
		
		// userAction becomes displayLoginPills and enablePills is always true, so a missing
		// password can open a login screen when the user asked for the connection.
		connectAccount(serviceId, acc, userAction, true);
	}
	
	/**
	 * Check if all accounts are inactive.
	 * @return boolean
	 */
	public boolean allAccountsInactive() {
		
		if (CommonUtilFunctions.getContext() != null) {
			
			AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
			ArrayList<AccountValue> accounts = accDao.findAll();
			int accCount = accounts.size();
			
			for (int i = 0; i < accCount; i++) {
				AccountValue acc = accounts.get(i);
				// Any account at state 22 makes the result false; an empty table or a missing
				// context gives true.
				if (acc.loginState == 22) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Check whether the account filter exists or not.
	 * @param filter - Type of the filter.
	 * @return boolean
	 */
	public boolean hasAccountOfFilter(ChatFilter filter) {
		
		try {
			if (CommonUtilFunctions.getContext() != null) {
				
				AccountDao accDao = new AccountDao(CommonUtilFunctions.getContext());
				ArrayList<AccountValue> accounts = accDao.findAll();
				int accCount = accounts.size();
				for (int i = 0; i < accCount; i++) {
					
					AccountValue acc = accounts.get(i);
					// Uses the same matching as findAccountByFilter but reports only whether a
					// match exists; an exception during the lookup gives false.
					if (acc.loginState == 21) {
						
						if (filter.equals(ChatFilter.ALL)) {
							return true;
						
						} else if (filter.equals(ChatFilter.ONLY_SOCIAL)) {
							
							if (acc.usesAlternateService()) {
								return true;
							}
						
						} else if (filter.equals(ChatFilter.ONLY_MESSENGER)) {
							
							if (!acc.usesAlternateService()) {
								return true;
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			return false;
		}
		
		return false;
	}
}
