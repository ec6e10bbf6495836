/*
 * Drives a side menu as an expandable list: setup loads group and child titles from MenuHelper,
 * and each bound child row gets fresh listener objects that call back into this adapter. Groups 1
 * and 2 expand as filter groups; every other group runs an action, such as opening a screen,
 * sharing an invite or confirming logout, whenever it is expanded or collapsed. Group 2's
 * checkboxes switch the only_online and is_HIDE_* preferences through applyFilterOption, which
 * refreshes the session's contact and conversation lists, and group 1's search box feeds
 * performSearch. The package-visible fields childIndex, groupIndex and programmaticChange carry
 * the last touched row between this adapter and the listener classes, and setup plus
 * setExpandableListView must run before any row is bound.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;

public class ContactFilterAdapter extends BaseExpandableListAdapter {

	private BaseActivity activity;
	/**
	 * childTitles holds one ArrayList of titles per group, in the same order as groupTitles.
	 */
	private ArrayList groupTitles = new ArrayList();
	private ArrayList childTitles = new ArrayList();
	private MenuHelper rowBuilder = null;
	/**
	 * Indexed by group position; only filter groups 1 and 2 are written.
	 */
	private boolean groupExpanded[] = new boolean[13];
	public int currentGroup;
	private boolean groupChecked[] = new boolean[3];
	private boolean groupEnabled[] = new boolean[3];
	ArrayList checkBoxes = new ArrayList();
	private CheckableLinearLayout groupLayouts[] = new CheckableLinearLayout[3];
	private CheckableLinearLayout radioRows[] = new CheckableLinearLayout[4];
	/**
	 * Menu variant passed to every MenuHelper call, both when loading titles and when styling
	 * rows.
	 */
	private final int viewType = 1;
	private LayoutInflater inflater;
	private ExpandableListView expandableList;
	private EditText searchText;
	private boolean searchTextEmpty;
	SearchResultsDialog searchDialog;
	/**
	 * Last child and group asked about by isChildSelectable; the checkbox and radio listeners may
	 * overwrite childIndex.
	 */
	int childIndex;
	int groupIndex;
	/**
	 * Set by ChildItemClickListener2 before it changes a checkbox from code so that
	 * ChildCheckedChangeListener keeps childIndex; both child listeners reset it afterwards.
	 */
	boolean programmaticChange;

	public ContactFilterAdapter() {
	}

	/**
	 * Requires a bound search row, since searchText is read directly. Empty text does nothing; a
	 * cursor with rows is handed open to a type 1 SearchResultsDialog, while an empty one is
	 * closed here and a no-results toast is shown.
	 */
	final void performSearch() {

		if (!searchText.getText().toString().equalsIgnoreCase("")) {

			Cursor resultCursor = CommonUtilFunctions.searchRoster(searchText
					.getText().toString(), activity);

			if ((resultCursor != null) && (resultCursor.getCount() > 0)) {

				searchDialog = new SearchResultsDialog(activity, resultCursor,
						1);
				searchDialog.show();
			} else {
				if (resultCursor != null) {
					resultCursor.close();
				}
				Toast.makeText(activity,
						activity.getString(R.string.no_results), Toast.LENGTH_LONG).show();
			}

		}

	};

	void onGroupStateChanged(int groupPosition) {

	}

	private void setupChildRow(int groupPosition, int childPosition, CheckableLinearLayout radioGroup) {

	}

	/**
	 * Applies one filter choice and returns whether it was accepted. Only index 2 acts: cin 0
	 * stores checked as only_online, and cin 1 to 3 store it under one account's is_HIDE_* key. A
	 * change to a hide key is refused with a toast, returning false, when that account is not
	 * active or when checking it would hide all three; for example, with is_HIDE_YHO_CHECKED and
	 * is_HIDE_GTK_CHECKED both true, checking cin 1 returns false and is_HIDE_FBK_CHECKED stays
	 * false.
	 */
	final boolean applyFilterOption(int index, int cin, boolean checked,
			TextView txtView, View radioGroup, RadioButton aRadioButton) {

		boolean result = false;
		// All three accounts are looked up on every call, whichever option is being changed.
		AccountDao daoObj = new AccountDao(activity);
		AccountValue fbAcc = daoObj.findByService(3);
		AccountValue yhoAcc = daoObj.findByService(2);
		AccountValue gtkAcc = daoObj.findByService(4);

		switch (index) {			
		case 2:
			switch (cin) {

			case 0:

				// Compared first, so asking for the state already stored returns true without
				// refreshing anything.
				if (Prefs.getPrefBool("only_online", false) != checked) {

					Prefs.setPrefBool("only_online", checked);

					if (MPService.getInstance().getSession().getContactList() != null) {
						MPService.getInstance().getSession().getContactList().setViewByService();
					}
					if (MPService.getInstance().getSession().getConversationsList() != null) {
						MPService.getInstance().getSession().getConversationsList().restartLoader();
					}
				}
				break;

			case 1:
				if (Prefs.getPrefBool("is_HIDE_FBK_CHECKED", false) != checked) {					
					// The active-account check runs for unchecking as well as checking, so a
					// disconnected account's hide setting cannot be changed either way.
					if (!(AccountSyncManager.INSTANCE.isAccountActive(fbAcc))) {
						Toast.makeText(
								activity,
								activity.getString(R.string.warn_account_disconnected)
										.replace(
												"#",
												activity.getResources()
														.getString(
																R.string.Facebook_svc_name)),
								Toast.LENGTH_LONG).show();
						return result;
					}
					else if (checked
							&& Prefs.getPrefBool(
									"is_HIDE_YHO_CHECKED", false)
							&& Prefs.getPrefBool(
									"is_HIDE_GTK_CHECKED", false)) {
						Toast.makeText(activity,
								R.string.warn_all_account_hidden,
								Toast.LENGTH_LONG).show();
						return result;
					}else if(checked && AccountSyncManager.INSTANCE.getAccount((byte) 4)==null)
					{
						Toast.makeText(activity,R.string.warn_all_account_hidden,Toast.LENGTH_LONG).show();
						return result;
					}

					Prefs.setPrefBool("is_HIDE_FBK_CHECKED",checked);
					if (MPService.getInstance().getSession().getContactList() != null) {
						MPService.getInstance().getSession().getContactList().setViewByService();
					}
					if (MPService.getInstance().getSession().getConversationsList() != null) {
						MPService.getInstance().getSession().getConversationsList().restartLoader();
					}
				}
				break; 

			case 2:	

				if (Prefs.getPrefBool("is_HIDE_GTK_CHECKED", false) != checked) {
					if (!(AccountSyncManager.INSTANCE.isAccountActive(gtkAcc))) {
						Toast.makeText(
								activity,
								activity.getString(R.string.warn_account_disconnected)
										.replace(
												"#",
												activity.getResources()
														.getString(
																R.string.Gtalk_svc_name)),
								Toast.LENGTH_LONG).show();
						return result;
					}
					else if ((checked)
							&& (Prefs.getPrefBool(
									"is_HIDE_YHO_CHECKED", false))
							&& (Prefs.getPrefBool(
									"is_HIDE_FBK_CHECKED", false))) {
						Toast.makeText(activity,
								R.string.warn_all_account_hidden,
								Toast.LENGTH_LONG).show();
						return result;
					}else if(checked && AccountSyncManager.INSTANCE.getAccount((byte) 3)==null)
					{
						Toast.makeText(activity,R.string.warn_all_account_hidden,Toast.LENGTH_LONG).show();
						return result;
					}

					Prefs.setPrefBool("is_HIDE_GTK_CHECKED", checked);

					if (MPService.getInstance().getSession().getContactList() != null) {
						MPService.getInstance().getSession().getContactList().setViewByService();
					}
					if (MPService.getInstance().getSession().getConversationsList() != null) {
						MPService.getInstance().getSession().getConversationsList().restartLoader();
					}
				}
				break;	
			case 3:

				if (Prefs.getPrefBool("is_HIDE_YHO_CHECKED", false) != checked) {

					if (!(AccountSyncManager.INSTANCE.isAccountActive(yhoAcc))) {
						Toast.makeText(
								activity,
								activity.getString(R.string.warn_account_disconnected)
										.replace(
												"#",
												activity.getResources()
														.getString(
																R.string.Yahoo_svc_name)),
								Toast.LENGTH_LONG).show();
						return result;
					}
					else { 
						if ((checked)
								&& (Prefs.getPrefBool(
										"is_HIDE_GTK_CHECKED", false))
										&& (Prefs.getPrefBool(
										"is_HIDE_FBK_CHECKED", false))) {

							Toast.makeText(activity,
									R.string.warn_all_account_hidden,
									Toast.LENGTH_LONG).show();
							return result;
						}
					}

					Prefs.setPrefBool("is_HIDE_YHO_CHECKED",
							checked);

					if (MPService.getInstance().getSession().getContactList() != null) {
						MPService.getInstance().getSession().getContactList().setViewByService();
					}
					if (MPService.getInstance().getSession().getConversationsList() != null) {
						MPService.getInstance().getSession().getConversationsList().restartLoader();
					}

				}

				break;	
			}
			break;
		}

		// Reached for unchanged values, accepted changes, and any index or cin without a case.
		return true;
	}

	/**
	 * Groups 1 and 2 expand to show rows; all other groups behave as buttons through
	 * handleGroupAction.
	 */
	private boolean isFilterGroup(int groupPosition) {
		return (groupPosition == 2
				|| groupPosition == 1);
	}

	/**
	 * Runs a non-filter group's action: 0, 3, 4, 5 and 6 start activities, 7 shares an invite, 8
	 * asks to confirm logout, other positions do nothing. Both onGroupExpanded and
	 * onGroupCollapsed call it, so either change of state runs the action.
	 */
	private void handleGroupAction(int groupPosition) {

		Intent intent;

		switch (groupPosition) {

		case 0: {

			intent = new Intent();
			intent.setClass(activity, MyFavorites.class);
			activity.startActivity(intent);
		}
		break;

		case 3: {

			intent = new Intent();
			intent.setClass(activity, TelcelNewsActivity.class);
			SessionManager.newsChanged=false;
			activity.startActivity(intent);

		}
		break;		

		case 4:{
			intent = new Intent();

			intent.setClass(activity, MultichatMainActivity.class);
			MultichatMainActivity.fromFragments = true;
			activity.startActivity(intent);

		}
		break;

		case 5:{
			intent = new Intent();
			intent.setClass(activity, NewSettings.class);

			activity.startActivity(intent);

		}
		break;

		case 6:{

			intent = new Intent();
			intent.setClass(activity, UserGuideActivity.class);

			activity.startActivity(intent);

		}
		break;

		case 7:{
			CommonUtilFunctions.shareInvite(activity);

		}
		break;

		case 8:{

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.exit_message_when_logged_out);
			// OK posts message 3 through BaseActivity; Cancel cancels the dialog.
			builder.setPositiveButton(R.string.alert_dialog_Ok, new LogoutOkListener2(this))
			.setNegativeButton(R.string.alert_dialog_Cancel, new LogoutCancelListener2(this))
			.create();
			builder.show();

		}    		
		break;
		}
	}

	/**
	 * Must run before the list asks for any view: it keeps the inflater and activity, and the new
	 * MenuHelper supplies the titles now and styles rows and icons later.
	 */
	public void setup(LayoutInflater actInflater, BaseActivity _activity) {

		inflater = actInflater;
		activity = _activity;
		rowBuilder = new MenuHelper(activity);		
		rowBuilder.loadMenuTitles(viewType);
		rowBuilder.loadMenuServices(viewType);
		groupTitles = rowBuilder.menuTitles;
		childTitles = rowBuilder.menuServices;
	}

	/**
	 * getChildView installs the child-click listener on this list and onGroupCollapsed clears its
	 * focus, so it must be set before rows are bound.
	 */
	public void setExpandableListView(ExpandableListView list) {
		this.expandableList = list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Binds one child row, reusing convertView when given. Every bind creates new radio, checkbox
	 * and row listeners and replaces the list-wide child click listener, so
	 * ChildItemClickListener2 always works with the group and title view of the last bound row.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.childrow, null);
		}

		RadioButton rb1 = (RadioButton) convertView.findViewById(R.id.RadioButton01);
		CheckableLinearLayout radioGroup = (CheckableLinearLayout) convertView.findViewById(R.id.child_layout);

		TextView txtView = (TextView) convertView.findViewById(R.id.textView1);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.CheckBox01);
		ImageButton search = (ImageButton) convertView.findViewById(R.id.searchButton);
		
		txtView.setText((CharSequence) ((ArrayList) childTitles
				.get(groupPosition)).get(childPosition));
		
		// Records whether a search row had been bound before this one; focus is requested only in
		// that case.
		if (searchText == null) {
			searchTextEmpty = true;
		} else {
			searchTextEmpty = false;
		}

		// Follows the most recently bound search row; performSearch reads from it.
		EditText rowText = (EditText) convertView.findViewById(R.id.searchText);

		if (groupPosition == 1) {
			searchText = rowText;
			if (!searchTextEmpty) {
				searchText.requestFocus();
			}
			search.setOnClickListener(new SearchClickListener2(this));
			searchText.setOnKeyListener(new SearchKeyListener3(this));
		}

		if (groupPosition == 2) {
			// Stored at the child index on every bind of a group-2 row; ChildItemClickListener2
			// reads them by child index.
			while (checkBoxes.size() <= childPosition) {
				checkBoxes.add(cb);
			}
			checkBoxes.set(childPosition, cb);
		}

		radioGroup.setRadioButton(rb1);
		setupChildRow(groupPosition, childPosition, radioGroup);

		rb1.setOnClickListener(new ChildRadioClickListener(this, childPosition, groupPosition, txtView));
		cb.setOnCheckedChangeListener(new ChildCheckedChangeListener(this, childPosition, groupPosition, txtView, cb));
		expandableList.setOnChildClickListener(new ChildItemClickListener2(this, groupPosition, txtView));
		rowBuilder.setMenuItemState(groupPosition, childPosition, txtView, cb, rb1, viewType, rowText, search);
		radioGroup.setOnClickListener(new ChildRowClickListener(this, groupPosition, cb, radioGroup));

		return convertView;

	}

	/**
	 * An empty title list for a group gives that group no rows.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return ((ArrayList) childTitles.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Only filter groups show as checked when expanded; the text color follows that checked state,
	 * so action groups always use the unchecked color.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grouprow, null);
		}

		CheckedTextView txtView = (CheckedTextView) convertView
				.findViewById(R.id.textView1);
		txtView.setChecked(isExpanded);

		if (isFilterGroup(groupPosition)) {
			txtView.setChecked(isExpanded);
		} else {
			txtView.setChecked(false);
		}

		txtView.setTextColor(activity.getResources().getColor(ThemeUtils.getMenuItemColor(txtView.isChecked())));
		txtView.setText((CharSequence) groupTitles.get(groupPosition));

		rowBuilder.setMenuIcon(txtView, groupPosition, viewType, isExpanded);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Besides allowing selection, records the queried row in childIndex and groupIndex;
	 * ChildItemClickListener2 depends on these holding the last row the list asked about.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		childIndex = childPosition;
		groupIndex = groupPosition;
		return true;
	}

	/**
	 * Collapsing a filter group marks it closed and, for group 1, clears focus and empties the
	 * search text; collapsing any other group runs its action again.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		if (isFilterGroup(groupPosition)) {
			groupExpanded[groupPosition] = false;

			if ((groupPosition == 1) && (searchText != null)) {
				expandableList.clearFocus();
				expandableList.clearChildFocus((View) getChild(groupPosition, 0));
				searchText.setText("");
			}
		} else {
			handleGroupAction(groupPosition);
		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		// Expanding a filter group collapses the other filter groups, so at most one stays open.
		// Only filter groups are collapsed, so no action row fires from here.
		if (isFilterGroup(groupPosition)) {
			ExpandableListView ev;
			groupExpanded[groupPosition] = true;
			currentGroup = groupPosition;

			// Only positions 1 and 2 pass isFilterGroup, so expanding group 2 collapses group 1
			// and the reverse.
			for (int j = 1; j < 5; j++) {
				ev = (ExpandableListView) activity.findViewById(R.id.list);
				for (int i = 1; i <= 4; i++) {
					if (i != groupPosition && isFilterGroup(i)) {
						ev.collapseGroup(i);
					}
				}
			}
		} else {
			handleGroupAction(groupPosition);
		}
	}
}
