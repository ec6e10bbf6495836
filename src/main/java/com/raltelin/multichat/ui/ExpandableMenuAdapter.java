/*
 * Backs the expandable side menu. Group titles and per-group child labels come from MenuHelper in
 * setup, which must run before any view is built, and setListView must supply the list before any
 * child is bound. Only group 1 works as a search group, whose row holds a query field and button
 * that lead to performSearch. Expanding or collapsing any other group starts that group's screen
 * or action instead. Rows share state with their listeners through package fields:
 * isChildSelectable records the group and child it was asked about, cbArray keeps group 2
 * checkboxes, and suppressChange marks a toggle made by code.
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
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {
	
	private LayoutInflater inflater;
	private ExpandableListView lv;
	private ArrayList groupTarray = new ArrayList();
	private ArrayList childTarray = new ArrayList();
	private EditText et;
	SearchResultsDialog searchDialog;
	private boolean isNewSearch;
	private MenuHelper rowHelper=null;
	private boolean[] groupExpanded = new boolean[13];
	private boolean[] checkedFlags = new boolean[3];
	private boolean[] selectectedFlags = new boolean[3];
	ArrayList cbArray = new ArrayList();
	private CheckableLinearLayout[] firstRowLayouts = new CheckableLinearLayout[3];
	private CheckableLinearLayout[] rowLayouts = new CheckableLinearLayout[4];
	/**
	 * Holds the position of the search group that was last expanded.
	 */
	public int expandedGroup;
	/**
	 * Sets the upper bound of the collapse loop and is passed to MenuHelper for row icons and row
	 * state.
	 */
	private final int maxGroups = 3;
	private BaseActivity activity;
	/**
	 * ChildItemClickListener sets this just before it toggles a checkbox in code. The check and
	 * click listeners then keep childPosition and clear the flag.
	 */
	boolean suppressChange;
	
	 /**
	  * Expanding the search group records it and collapses the other search groups among 1 to
	  * maxGroups-1, so no screen opens from here.
	  */
	 public void onGroupExpanded(final int pos)
	{		
		
			super.onGroupExpanded(pos);
			if (isSearchGroup(pos))
			{
				groupExpanded[pos] = true;
				expandedGroup = pos;
				for(int i=1; i<maxGroups; i++)
				{
					ExpandableListView groups = (ExpandableListView)activity.findViewById(R.id.list); 
					for(int j=1; j<maxGroups; j++)
					{
						if (j!= pos && isSearchGroup(j)){
							groups.collapseGroup(j);
						}
					}
				}
			}
			else 
			{
				// Non-search groups act as launchers: expanding one starts its screen or action
				// instead of showing children.
				openGroupScreen(pos);
			}
	}	
	
	 public void onGroupCollapsed(final int pos)
	{
		
			
			super.onGroupCollapsed(pos);
			if (isSearchGroup(pos))
			{
				groupExpanded[pos] = false;
				// Collapsing the search group clears the list's focus and empties the query field,
				// so the next expansion starts blank. et is null until the search row has been
				// bound once.
				if(pos == 1 && et != null)
					{
					lv.clearFocus();
					lv.clearChildFocus((View) getChild(pos, 0));	
					et.setText("");
				}
			}
			else
			{
				// Collapsing a non-search group runs the same action as expanding it.
				openGroupScreen(pos);
			}	
	}
	
	/**
	 * Maps group positions to actions. Positions 0, 2, 3, 4 and 5 each start an activity, 6 shares
	 * an invite and 7 asks to confirm exit. Position 1 and any other value do nothing.
	 */
	private void openGroupScreen(final int pos) {
		Intent i;
		switch( pos )
    	{
    	case 2:
    		   i = new Intent();
             i.setClass(activity,TelcelNewsActivity.class);  
             SessionManager.newsChanged = false;
             activity.startActivity(i);
    		break;
    		//
    	case 0:   
    		  i = new Intent();
    		  i.setClass(activity,MyFavorites.class);
              activity.startActivity(i);
    		break;
    		
    	case 3:
    		  i = new Intent();
              i.setClass(activity,MultichatMainActivity.class);
              // The static flag is set before the start call, so it is already true when the main
              // activity handles this intent.
              MultichatMainActivity.fromFragments = true;
              activity.startActivity(i);
    		break;

    	case 4:
	  		  i = new Intent();
	  		  i.setClass(activity,NewSettings.class);
	  		  activity.startActivity(i);
    		break;
    	case 7:
    		 
    			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// The positive button goes to ExitDialogListener, which posts the exit message.
				// The negative button goes to CancelOnClickListener.
				builder.setMessage(R.string.exit_message_when_logged_out).setPositiveButton(R.string.alert_dialog_Ok,new ExitDialogListener(this)).setNegativeButton(R.string.alert_dialog_Cancel,new CancelOnClickListener(this)).create();
				builder.show();
			
    		break;
    	case 6:
    		CommonUtilFunctions.shareInvite(activity);
    		break;
    	case 5:
    		i=new Intent();
            i.setClass(activity,UserGuideActivity.class);
            activity.startActivity(i);
    		break;
    	}
	}

	protected void onChildSelected(final int groupPosition, final int position, final boolean checkedChanged, final TextView child, final View view, final RadioButton rb) 
	{
	
	}
	
	void onGroupSelected(final int pos) {
	}

	private void updateChildLayout(final int groupPos, final int childPos, final CheckableLinearLayout layout) {
	}
	
	/**
	 * Only position 1 counts as a search group. The expand, collapse and group-row code all branch
	 * on this test.
	 */
	private boolean isSearchGroup(final int pos) {		
		return pos ==1;
	}

	/**
	 * Stores the inflater and activity, then loads group titles and per-group child lists from
	 * MenuHelper. getGroupCount and getChildrenCount read these lists.
	 */
	public void setup(final LayoutInflater li, final BaseActivity b){
		inflater = li;
		activity = b;
		rowHelper = new MenuHelper(activity);
		rowHelper.loadMenuTitles(3);
		rowHelper.loadMenuServices(3);
		groupTarray = rowHelper.menuTitles;
		childTarray = rowHelper.menuServices;
	}
	
	/**
	 * getChildView needs the list to attach the child click listener, and onGroupCollapsed needs
	 * it to clear focus.
	 */
	public void setListView(final ExpandableListView exl){
		lv = exl;
	}
	
	public Object getChild(final int groupPosition, final int childPosition) {
		return null;
	}

	public long getChildId(final int groupPosition, final int childPosition) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
			View convertView, final ViewGroup parent) {
				
		// Rows are recycled without a holder, so every lookup and listener below runs again on
		// each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.childrow, null);   
	    }    
				
		
		final ImageButton searchButton = (ImageButton) convertView.findViewById(R.id.searchButton);
		final RadioButton radioButton = (RadioButton)convertView.findViewById(R.id.RadioButton01);
		final CheckableLinearLayout cl = (CheckableLinearLayout)convertView.findViewById(R.id.child_layout);
		final TextView child = (TextView) convertView.findViewById(R.id.textView1);
		final CheckBox cb = (CheckBox)convertView.findViewById(R.id.CheckBox01);
	
		// childTarray holds one label list per group. For example, group 2 child 0 reads the first
		// entry of the third list.
		child.setText((CharSequence) ((ArrayList)childTarray.get(groupPosition)).get(childPosition));
		
		// et is null only before the first search row is bound. That first bind counts as a new
		// search and does not take focus.
		if(et == null)
		{
			isNewSearch = true;
	    }
		else	
		{
			isNewSearch = false;
		}
		
		
		// et follows the most recently bound search row. performSearch reads from it.
		final EditText rowText = (EditText)convertView.findViewById(R.id.searchText);	
	    // Only group 1 rows are wired to the search field. Each bind installs fresh button and key
	    // listeners, and both call performSearch.
	    if (groupPosition == 1)
	    {
	    	et = rowText;
	    	if(!isNewSearch)
	    		et.requestFocus();
	    	
			searchButton.setOnClickListener(new SearchButtonListener(this));
			
			et.setOnKeyListener(new SearchKeyListener(this));
	    }
		
		if (groupPosition == 2)
		{
			// cbArray holds the checkbox at its child position on every bind of a group 2 child.
			// ChildItemClickListener indexes it by child position.
			while (cbArray.size() <= childPosition) {
				cbArray.add(cb);
			}
			cbArray.set(childPosition, cb);
		}
	
				
	    cl.setRadioButton(radioButton);
	    updateChildLayout(groupPosition, childPosition, cl);
	    
			radioButton.setOnClickListener(new ChildClickListener(this, childPosition, groupPosition, child));
			cb.setOnCheckedChangeListener(new ChildCheckListener(this, childPosition, groupPosition, child));
			// The child click listener is set on the whole list at every bind, so the group and
			// label it holds are those of the last bound row.
			lv.setOnChildClickListener(new ChildItemClickListener(this, groupPosition, child));
			rowHelper.setMenuItemState(groupPosition, childPosition, child, cb, radioButton, maxGroups,rowText,searchButton);
		// Clicking the row layout itself only makes that layout non-checkable.
		cl.setOnClickListener(new LayoutClickListener(this,cl));
		
		  
		return convertView;
	}

	

	/**
	 * The child count is the size of the group's list in childTarray, which keeps counts aligned
	 * with the labels in getChildView.
	 */
	public int getChildrenCount(final int groupPosition) {		
		return ((ArrayList)childTarray.get(groupPosition)).size();	
	}

	public Object getGroup(final int groupPosition) {		
		return null;
	}

	public int getGroupCount() {
				
		return groupTarray.size();
	}

	public long getGroupId(final int groupPosition) {
		return 0;
	}

	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
			final ViewGroup parent) {
		
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grouprow, null);
			
	    }  
		
		final CheckedTextView group = (CheckedTextView) convertView.findViewById(R.id.textView1);
				
		// The branch below decides the final state: only an expanded search group appears checked,
		// so launcher groups never look selected.
		group.setChecked(isExpanded);

		if(isSearchGroup(groupPosition))
		{
			group.setChecked(isExpanded);
		}
		else
		{
			group.setChecked(false);
		}
		// The text color follows the final checked state through ThemeUtils.
		group.setTextColor(activity.getResources().getColor(
				ThemeUtils.getMenuItemColor(group.isChecked())));
		
		group.setText((CharSequence) groupTarray.get(groupPosition));
		rowHelper.setMenuIcon(group, groupPosition, maxGroups, isExpanded);	
		
		return convertView;
	}
	

	public boolean hasStableIds() {		
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	int childPosition;
	int groupPosition;
	/**
	 * These fields are overwritten whenever the list view asks whether a child is selectable.
	 * ChildItemClickListener and ChildCheckListener read them as the current row.
	 */
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		this.childPosition = childPosition;
		this.groupPosition = groupPosition;	
		return true;
	}
	
	
	
	
	/**
	 * Empty text or no context returns without searching. No matches shows a toast; otherwise a
	 * results dialog opens. The search row must have been bound so that et is set.
	 */
	final void performSearch() {
		// equalsIgnoreCase with an empty literal matches only empty text, so a query made only of
		// spaces still runs a search.
		if (et.getText().toString().equalsIgnoreCase("")
				|| CommonUtilFunctions.getContext() == null) {
			return;
		}
		final Cursor results = CommonUtilFunctions.searchContacts(et.getText()
				.toString(), CommonUtilFunctions.getContext());
		// A cursor with rows is handed to SearchResultsDialog. Otherwise it is closed here before
		// the toast is shown.
		if (results != null && results.getCount() > 0) {
			searchDialog = new SearchResultsDialog(CommonUtilFunctions
					.getContext(), results, 3);
			searchDialog.show();
		} else {
			if (results != null) {
				results.close();
			}
			Toast t = Toast.makeText(CommonUtilFunctions.getContext(),
					CommonUtilFunctions.getContext().getString(R.string.no_results),
					1);
			t.show(); 
		}
	}
 
}
