/*
 * Fragment showing a roster list that is filtered and ordered by preferences and fed by a
 * CursorLoader. onStart does several things: registers the fragment with the service session, sets
 * the per-service hide preferences once, wires the list view, colors the divider and starts loader
 * 2. Each finished load goes through bindCursor. That method attaches observers and either swaps
 * the cursor into the existing ContactCursorAdapter3 or creates a new one. setViewByService
 * restarts the loader to requery. The list's scroll state is parked in MultichatApplication on
 * pause and restored on the next start.
 */
package com.raltelin.multichat.ui;

import static com.raltelin.multichat.util.CommonUtilFunctions.logDebug;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.ChatFilter;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ThemeUtils;

public class UnifiedContactList2 extends Fragment implements LoaderManager.LoaderCallbacks {
	
	private static final String TAG = "UnifiedContactList";
	static final int UNIFIED_CONTACT_LIST_LOADER_ID = 2;
	
	private ListView contactListView;
	ContactCursorAdapter3 adapter;
	String filter = "";
	private View rootView;
	
	LayoutInflater inflater = null;
	Handler handler = new Handler(); 
	private ContactList2RosterObserver cursorObserver = new ContactList2RosterObserver(this, handler);
	private ContactList2AccountObserver contactsObserver = new ContactList2AccountObserver(this, handler);
	// This boolean is set to true so the table flags are set only the first time is called. 
	public static boolean hideFlagsPending = true;
	public static boolean showHidden = false;
	
	/**
	 * Runs once per process, because hideFlagsPending is static and is cleared on first entry. For
	 * each of service codes 2, 3 and 4, the hide preference is set false when the stored account's
	 * loginState is 21 or 22. It is set true for any other state, or when no row exists.
	 */
	private void initHideFlags()  {
		if (hideFlagsPending) {
			hideFlagsPending = false;
			AccountDao accountDao = new AccountDao(getActivity());
			AccountValue yahooAccount = accountDao.findByService(2);
			AccountValue facebookAccount = accountDao.findByService(3);
			AccountValue googleAccount = accountDao.findByService(4);
			if (yahooAccount != null) {
				if ((yahooAccount.loginState == 21) || (yahooAccount.loginState == 22)) {
					Prefs.setPrefBool("is_HIDE_YHO_CHECKED", false);
				} else Prefs.setPrefBool("is_HIDE_YHO_CHECKED", true);
			} else Prefs.setPrefBool("is_HIDE_YHO_CHECKED", true);
			
			if (facebookAccount != null) {
				if ((facebookAccount.loginState == 21) || (facebookAccount.loginState == 22)) {
					Prefs.setPrefBool("is_HIDE_FBK_CHECKED", false);
				} else Prefs.setPrefBool("is_HIDE_FBK_CHECKED", true);
			} else Prefs.setPrefBool("is_HIDE_FBK_CHECKED", true);
			
			if (googleAccount != null) {
				if ((googleAccount.loginState == 21) || (googleAccount.loginState == 22)) {
					Prefs.setPrefBool("is_HIDE_GTK_CHECKED", false);
				} else Prefs.setPrefBool("is_HIDE_GTK_CHECKED", true);
			} else Prefs.setPrefBool("is_HIDE_GTK_CHECKED", true);
		}
	}
	
	/**
	 * Columns the loader reads from the roster; ContactCursorAdapter3 is handed cursors with
	 * exactly these columns.
	 */
	private String[] contactProjection = new String[]{
			"_id",
			"displayname",
			"status",
			"contactid",
			"username",
			"chatstate",
			"isblocked",
			"email",
			"customstate",
			"userservice",
			"presence"
	};
	
	/**
	 * Requires the hosting activity to be a SwipeFragmentsContainer, whose rootView holds the
	 * divider being colored.
	 */
	private void applyServiceColor(int presenceCode) {
		ImageView topDivider = (ImageView) ((SwipeFragmentsContainer)getActivity()).rootView.findViewById(R.id.horizontal_line);
		topDivider.setBackgroundColor(CommonUtilFunctions.setPresenceColor(presenceCode));
	}

	public void setViewByService(){
		try {
			logDebug(TAG, "setViewByService -------------------------------- ");
			ContactCursorAdapter3.animationsEnabled = false;
			// restartLoader drops the current load and calls onCreateLoader again, so filter and
			// ordering preferences changed since the last load take effect.
			getLoaderManager().restartLoader(UNIFIED_CONTACT_LIST_LOADER_ID, null, this);
		} catch (Exception e) {
			logDebug("setViewByService", TAG + " -- " + e.getMessage());
		}
	}
	

	@Override
	public Loader onCreateLoader(int id, Bundle bundle) {
		String where_clause = "";
		CursorLoader loader = null;
		logDebug(TAG,"onCreateLoader -- where "+CommonUtilFunctions.buildServiceFilter());
		// Both branches order by status, then upper-cased display name. only_online also requires
		// presence!=9, and because it is checked second, it wins when both preferences are true.
		if (Prefs.getPrefBool("by_status", false)){
			where_clause = "ismessengeruser=1 and (" + CommonUtilFunctions.buildServiceFilter() + ")";
			String orderBy = "status,UPPER(displayname)";
			logDebug(TAG,"onCreateLoader -- BY_STATUS");
			loader = new CursorLoader(getActivity(), RosterContract.contentUri, contactProjection, where_clause, null, orderBy);
		}
		
		if (Prefs.getPrefBool("only_online", false)){
			where_clause = "presence!=9 and ismessengeruser=1 and (" + CommonUtilFunctions.buildServiceFilter() + ")";
			String orderBy = "status,UPPER(displayname)";
			logDebug(TAG,"onCreateLoader -- ONLY_ONLINE");
			loader = new CursorLoader(getActivity(), RosterContract.contentUri, contactProjection, where_clause, null, orderBy);
		}

		return loader;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(ThemeUtils.getUnifiedContactListLayout(), null);
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
	}
	
	public void bindCursor(Loader loader, Cursor cursor) {
		// A null or already closed cursor is ignored, and the current adapter is left as it is.
		if(cursor!=null && !cursor.isClosed()){
			try {
				logDebug(TAG, "onLoadFinished ---------------------------- ");
				cursor.registerContentObserver(cursorObserver);
				cursor.setNotificationUri(getActivity().getContentResolver(), RosterContract.contentUri);
				// Unregistering before registering keeps a single registration of contactsObserver
				// on the accounts URI, however many loads finish.
				getActivity().getContentResolver().unregisterContentObserver(contactsObserver);
				getActivity().getContentResolver().registerContentObserver(AccountsContract.contentUri, false, contactsObserver);
				
				// Later loads swap the new cursor into the existing adapter. The first load, or
				// one after the list has lost its adapter, builds a ContactCursorAdapter3 and
				// attaches it.
				if(contactListView.getAdapter()!=null && adapter!=null){
					logDebug(TAG,"onLoadFinished -- setGroupCursor");
					adapter.swapCursor(cursor);
				}
				else{
					logDebug(TAG,"onLoadFinished -- new UnifiedContactListViewAdapter");
					adapter = new ContactCursorAdapter3(cursor, getActivity());
					contactListView.setAdapter(adapter);
				}
				getActivity().runOnUiThread(new ContactList2RefreshRunnable(this));
				
			}catch(Exception ex) {
				logDebug("onLoadFinished", TAG+" -- "+ex.getMessage());
			}
		}
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		bindCursor(loader, (Cursor) data);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(getActivity());
		MultichatMainActivity.firstTime = false;
		logDebug(TAG ,"onCreate -- ");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		logDebug(TAG,"onStart -- ");
		MPService service = MPService.getInstance();
		// MPService.getInstance() must return a live service by this point, or the chained call
		// throws.
		service.getSession().setContactList(this);
		
		
		// Initiate the hidden flags for social services
		initHideFlags();

		// The list view is looked up before initLoader because bindCursor reads contactListView
		// when the load finishes.
		contactListView = (ListView) rootView.findViewById(R.id.pruebalista);
		
		contactListView.setOnTouchListener(new ContactList2TouchListener(this));
		contactListView.setOnItemClickListener(new ContactList2ItemClickListener(this));
		
		
		// The divider takes presence color 1 when AccountSyncManager finds an account for
		// ChatFilter.ONLY_MESSENGER, and 9 otherwise.
		if(AccountSyncManager.INSTANCE.findAccountByFilter(ChatFilter.ONLY_MESSENGER) != null){
			applyServiceColor(1);
		}
		else{
			applyServiceColor(9);
		}
		
		getLoaderManager().initLoader(UNIFIED_CONTACT_LIST_LOADER_ID, null, this);
		
		// Restores the scroll state that onPause saved, if there is one.
		if (MultichatApplication.getInstance().getPendingState() != null) {
			contactListView.onRestoreInstanceState(MultichatApplication.getInstance().getPendingState());
		}


	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		ContactCursorAdapter3.animationsEnabled = false;
	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		logDebug(TAG,"onPause -- ");
		// Saves the list state for onStart to restore.
		MultichatApplication.getInstance().setPendingState(contactListView.onSaveInstanceState());
        try {
            // adapter stays null until the first load finishes. Until then, this line throws, and
            // the catch logs it and skips the accounts observer removal.
            adapter.getCursor().unregisterContentObserver(cursorObserver);
            getActivity().getContentResolver().unregisterContentObserver(contactsObserver);
        }
        catch (Exception ex) {
            logDebug(TAG,"onPause -- "+ex.getMessage());
        }
	}
	
}
