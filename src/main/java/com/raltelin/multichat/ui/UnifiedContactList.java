/*
 * A fragment that shows the contact roster in an ExpandableListView fed by CursorLoaders and opens
 * a chat window for a tapped contact. onStart restores the list state that onPause stored in
 * MultichatApplication, seeds the hide preferences on the first run, wires the listeners and
 * starts loaders 18 and 2. onCreateLoader picks each query from preferences. Each finished load
 * goes to populateContacts, which registers content observers and either creates the static
 * adapter or swaps in the new cursor.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.BuildsContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.database.UserGroupContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.ChatFilter;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ThemeUtils;

public class UnifiedContactList extends Fragment implements
		DialogInterface.OnClickListener, android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
		ExpandableListView.OnChildClickListener {

    /**
     * Static, so shared by all instances; set in onCreateView and set again in onStart from
     * the activity.
     */
    public static ExpandableListView listView;
	/**
	 * Created only by populateContacts from a loader 18 result, so it stays null until that load
	 * finishes.
	 */
	public static UnifiedContactListAdapter adapter;
	/**
	 * Filled by onCreateContextMenu from the long-pressed row's holder.
	 */
	String selectedContactId = "";
	LayoutInflater inflater = null;
	
	View rootView;
	
	public BaseActivity activity;
	/**
	 * Static, so initHideFilters does its work only once while the class stays loaded; it clears
	 * this on first use.
	 */
	public static boolean firstRun = true;	
	public static boolean pendingRefresh = false;
		
	/**
	 * Used only inside onPause to pass the saved state on, then set back to null.
	 */
	public static Parcelable listState;
	/**
	 * Bound to the looper of the thread that creates the fragment; both observers deliver their
	 * changes through it.
	 */
	Handler handler = new Handler();
	private ContactListRosterObserver contactsObserver = new ContactListRosterObserver(this, handler);
	private ContactListAccountObserver networkObserver = new ContactListAccountObserver(this, handler);
	public static UnifiedContactList instance;
	
	/**
	 * Cleared in onStart; while set, expandFirstGroup leaves the first group alone.
	 */
	boolean collapsed;
	
	/**
	 * Called after each adapter creation or cursor swap, so the first group reopens on every
	 * reload unless collapsed is set.
	 */
	public void expandFirstGroup()
	{
		if(null != listView && adapter.getGroupCount() > 0 && !collapsed)
			listView.expandGroup(0);
	}
	
	/**
	 * For services 2, 3 and 4, the matching hide preference is set to false only when the stored
	 * account's loginState is 21 or 22. It is true otherwise, including when no account exists.
	 * Example: a service 3 account with loginState 22 sets is_HIDE_FBK_CHECKED to false, and no
	 * service 2 account sets is_HIDE_YHO_CHECKED to true.
	 */
	private void initHideFilters() {
		if(UnifiedContactList.firstRun){
			UnifiedContactList.firstRun = false;
			
			AccountDao dbHelper = new AccountDao(activity);
			
			AccountValue account2 = dbHelper.findByService(2);
			AccountValue account3 = dbHelper.findByService(3);
			AccountValue account4 = dbHelper.findByService(4);
			
		   	if(account2 != null){
		   			if(account2.loginState == 21 ||
		   					account2.loginState ==  22)
		   				Prefs.setPrefBool("is_HIDE_YHO_CHECKED", false);
		   			else 
		   				Prefs.setPrefBool("is_HIDE_YHO_CHECKED", true);
		   	}
		   	else{
		   				Prefs.setPrefBool("is_HIDE_YHO_CHECKED", true);	//We hide that.
		   	}
			
		   	if(account3 != null){
    			if(account3.loginState == 21 ||
    					account3.loginState ==  22)
    				Prefs.setPrefBool("is_HIDE_FBK_CHECKED", false);
    			else 
    				Prefs.setPrefBool("is_HIDE_FBK_CHECKED", true);
		   	}
		   	else{
			   Prefs.setPrefBool("is_HIDE_FBK_CHECKED", true);
		   	}
		   	
		   	if(account4 != null){
    			if(account4.loginState == 21 ||
    					account4.loginState ==  22)
    				Prefs.setPrefBool("is_HIDE_GTK_CHECKED", false);
    			else 
    				Prefs.setPrefBool("is_HIDE_GTK_CHECKED", true);
		   	}
		   	else{
				Prefs.setPrefBool("is_HIDE_GTK_CHECKED", true);
		   	}
		}
	}
	
	/**
	 * Expects the hosting activity to be a SwipeFragmentsContainer whose rootView holds
	 * horizontal_line. The color comes from CommonUtilFunctions.setPresenceColor for the given
	 * presence.
	 */
	private void setHorizontalLineColor(int presence)
	{
		View horizontalLine = (ImageView) ((SwipeFragmentsContainer)getActivity()).rootView.findViewById(R.id.horizontal_line);
    	horizontalLine.setBackgroundColor(CommonUtilFunctions.setPresenceColor(presence));		
	}

	/**
	 * The id is not consulted, so loaders 18 and 2 receive the same query.
	 */
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

		CommonUtilFunctions.logDebug("UnifiedContactList", "onCreateLoader -------------------------------------- ");
		
	    // Applied to each roster or group query. by_group wins over by_network, and with neither
	    // set the roster is ordered by presence.
	    String where = CommonUtilFunctions.buildServiceFilter(); 

	    CommonUtilFunctions.logDebug("UnifiedContactList", "onCreateLoader -- where " + where);
	    
	    android.support.v4.content.CursorLoader loader;
	    
		if (Prefs.getPrefBool("by_group", false)){
			CommonUtilFunctions.logDebug("UnifiedContactList", "onCreateLoader -- BY_GROUP");
		    loader = new android.support.v4.content.CursorLoader(CommonUtilFunctions.getContext(),
					  				  UserGroupContract.contentUri, 
					  			      null, 
					  			      where, 
								      null, 
								      "priority,UPPER(groupname)");
		}
		else if (Prefs.getPrefBool("by_network", false)){
			CommonUtilFunctions.logDebug("UnifiedContactList", "onCreateLoader -- BY_NETWORK");
			loader = new android.support.v4.content.CursorLoader( CommonUtilFunctions.getContext(),
		         					   RosterContract.contentUri,
		         					   new String[] {"userservice","presence"},
					                   where, 
					                   null, 
					                   "userservice");
		}
		else{
			CommonUtilFunctions.logDebug("UnifiedContactList", "onCreateLoader -- BY_STATUS");
			loader = new android.support.v4.content.CursorLoader(CommonUtilFunctions.getContext(),
					RosterContract.contentUri, 
	         				   		  new String[] {"userservice","presence"}, 
	         				   		  where, 
	         				          null, 
	         				          "presence");
		}	
		
		// When only_online is set, the loader chosen above is discarded. It is replaced by a
		// BuildsContract query for rows with a non-empty fbkauth, which leaves out the service
		// filter.
		if (Prefs.getPrefBool("only_online", false)){
			CommonUtilFunctions.logDebug("UnifiedContactList", "onCreateLoader -- ONLY_ONLINE");
			
			String buildSelection = "fbkauth <> ''";
			String[] buildSelArgs = null;
			
			loader = new android.support.v4.content.CursorLoader(CommonUtilFunctions.getContext(),
	         				   BuildsContract.contentUri, 
	         				   null,
	         				   buildSelection, 
	         				   buildSelArgs, 
	         				   null);
		}
		
	    return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(ThemeUtils.getUnifiedContactListLayout(), null);
		// Sets the shared static; onStart replaces it with the view looked up from the activity.
		listView = (ExpandableListView) rootView.findViewById(R.id.pruebalista);
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {}

	public void populateContacts(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
		
		try{
			if (cursor != null) {
				CommonUtilFunctions.logDebug("UnifiedContactList", "onLoadFinished ---------------------------- ");
				
				// Observers are set up on every non-null cursor. The network observer is
				// unregistered before it is registered on the accounts URI, so repeated loads
				// leave it registered only once.
				cursor.registerContentObserver(contactsObserver);
				// The cursor watches the roster URI, so roster changes reach contactsObserver
				// through it.
				cursor.setNotificationUri(activity.getContentResolver(), RosterContract.contentUri);
				activity.getContentResolver().unregisterContentObserver(networkObserver);
				activity.getContentResolver().registerContentObserver(AccountsContract.contentUri, false, networkObserver);
			
				// The adapter is created only when loader.getId() is 18 and the cursor is open; until
				// then the list has no adapter and later cursors come back to this branch.
				if(listView.getAdapter() == null){
		
					//Cursor has to be changed only when is not closed
					if(loader.getId() == 18 && !cursor.isClosed()){
						CommonUtilFunctions.logDebug("UnifiedContactList", "onLoadFinished -- new UnifiedContactListViewAdapter");
						adapter = new UnifiedContactListAdapter(cursor, CommonUtilFunctions.getContext());
						listView.setAdapter(adapter);
						expandFirstGroup();
					}
				}else{
					//If cursor not closed the we can set cursor
					if(!cursor.isClosed())
					{
						CommonUtilFunctions.logDebug("UnifiedContactList", "onLoadFinished -- setGroupCursor");
						adapter.setGroupCursor(cursor);
						expandFirstGroup();
					}
					
				}
				
				// Posted after every non-null load, whether or not an adapter was created or
				// updated.
				activity.runOnUiThread(new ContactListRefreshRunnable(this));
			}
		}catch(Exception ex)
		{
			// Only the exception message is logged; the load is otherwise dropped.
			CommonUtilFunctions.logDebug("onLoadFinished", "UnifiedContactList -- " + ex.getMessage());
		}
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		populateContacts(loader, data);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		return super.onContextItemSelected(menuItem);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}

	@Override
	public void onClick(View view) {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Requires the host to be a BaseActivity; the cast fails otherwise.
		activity = (BaseActivity) getActivity();
		ThemeUtils.applyTheme(activity);
		
		MultichatMainActivity.firstTime = false;
		
		CommonUtilFunctions.logDebug("UnifiedContactList", "onCreate -- ");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		
		super.onStart();

		// Restores the state saved in onPause; this uses the listView set in onCreateView,
		// before it is looked up again below.
		if(MultichatApplication.getInstance().getPendingState() != null)
			listView.onRestoreInstanceState(MultichatApplication.getInstance().getPendingState());
		
		CommonUtilFunctions.logDebug("UnifiedContactList", "onStart -- ");
		
		// Cleared on every start, so expandFirstGroup can open the first group again.
		collapsed = false;
		
		// The static points at the most recently started fragment.
		instance = this;
		
		initHideFilters();		
		
		listView = (ExpandableListView) activity.findViewById(R.id.pruebalista);
				
		listView.setOnTouchListener(new ContactListTouchListener(this));
		listView.setOnChildClickListener(this);
		
		listView.setOnGroupCollapseListener(new ContactListGroupCollapseListener(this));
		
		// Color 1 is used when an account matching ONLY_MESSENGER exists, otherwise color 9.
		if(AccountSyncManager.INSTANCE.findAccountByFilter(ChatFilter.ONLY_MESSENGER) != null)
			setHorizontalLineColor(1);
		else
			setHorizontalLineColor(9);
		
		// On a repeated start, initLoader reuses an existing loader with the same id instead of
		// creating a new one.
		getLoaderManager().initLoader(18, null, this);
		getLoaderManager().initLoader(2, null, this);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Animations are switched off each time the fragment resumes.
		UnifiedContactListAdapter.animationsEnabled = false;		
	}
	
	@Override
	public void onPause() {

		
		super.onPause();
	
		CommonUtilFunctions.logDebug("UnifiedContactList", "onPause -- ");
	    
	    listState = listView.onSaveInstanceState();
	    
	    //Kept in MultichatApplication so the list state can be restored in onStart
	    MultichatApplication.getInstance().setPendingState(listState);
	    
	    // Dropping the static reference leaves the application as the only holder of the saved
	    // state.
	    listState = null;
	    
		//Some times adapter is null and an exception is raised
		try
		{
			// The network observer is unregistered first, so a null adapter does not keep it registered.
			activity.getContentResolver().unregisterContentObserver(networkObserver);
			adapter.getCursor().unregisterContentObserver(contactsObserver);
		}catch(Exception ex)	{
			//ignore.
		}
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
	}

	/**
	 * The fade runs first, then ChatWindowActivity opens with the contact id from the row's tag.
	 * Returning true marks the click as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		CommonUtilFunctions.fadeIn(v,1.0f,0.4f);
		
		// Child rows must carry a ContactViewHolder3 tag.
		final ContactViewHolder3 holder = (ContactViewHolder3) v.getTag();
		
        String contactIntentId = holder.contactId;
		
		Intent intent = new Intent(activity, ChatWindowActivity.class);
		intent.putExtra("szContactId", contactIntentId);
		startActivity(intent);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater menuInflater = activity.getMenuInflater();
		ContactViewHolder3 holder = (ContactViewHolder3) ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).targetView.getTag();
		// The selection is recorded even when no menu is shown. The menu is inflated only for rows
		// with a non-empty username, and its update item is then removed.
		selectedContactId = holder.contactId;
		if (holder.usernameText != null && holder.usernameText.getText().length() > 0) {
			menu.setHeaderTitle(holder.usernameText.getText().toString());
			menuInflater.inflate(R.menu.wlcontact_contextmenu, menu);
			menu.removeItem(R.id.update);
		}
	}
		
}
