/*
 * Presents a flat menu as an expandable list: groups are titles loaded by MenuHelper, and each
 * group reports no children. Expanding or collapsing a group both call onGroupSelected, which
 * launches the action for that index. setup must run before the list draws rows, since
 * getGroupView uses the inflater, activity and helper it sets. Before setup, the constructor's
 * empty list makes the group count zero.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;

public class MenuExpandableAdapter extends BaseExpandableListAdapter
{
    public int                   groupIndex;
    private LayoutInflater       inflater;
    private BaseActivity         activity;

    private ArrayList            groups;
    private ArrayList            children;
    private MenuHelper           rowHelper = null;
    /**
     * Item limit passed to MenuHelper when loading titles and services, and when setting each
     * group's icon.
     */
    private final int            maxItems  = 4;

    public MenuExpandableAdapter()
    {
        groups = new ArrayList();
        children = new ArrayList();
    }

    /**
     * Maps group indexes 0 to 5 to actions; any other index does nothing.
     */
    private void onGroupSelected(int gpIndex)
    {
        switch (gpIndex)
        {
            case 0:
                Intent sIntent = new Intent();
                sIntent.setClass(activity, TelcelNewsActivity.class);
                // The newsChanged flag is cleared before the news screen starts.
                SessionManager.newsChanged = false;
                activity.startActivity(sIntent);
                break;

            case 1:
                Intent unIntent = new Intent();
                unIntent.setClass(activity, MultichatMainActivity.class);
                // The static flag is set before the start, so the main activity can read it when
                // it launches.
                MultichatMainActivity.fromFragments = true;                
                activity.startActivity(unIntent);
                break;
            case 2:
                Intent newSettingsIntent = new Intent();
                newSettingsIntent.setClass(activity, NewSettings.class);
                activity.startActivity(newSettingsIntent);
                break;               
            
            case 3:                
                Intent guideIntent = new Intent();
                guideIntent.setClass(activity, UserGuideActivity.class);
                activity.startActivity(guideIntent);
                break;

            case 4:
                CommonUtilFunctions.shareInvite(activity);
                break;
            case 5:

                // The logout confirmation is skipped when CommonUtilFunctions has no context; OK
                // goes to LogoutConfirmListener and Cancel to CancelDialogListener.
                if(CommonUtilFunctions.getContext() != null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtilFunctions.getContext());
                    builder.setMessage(R.string.exit_message_when_logged_out);
                    builder.setPositiveButton(R.string.alert_dialog_Ok,new LogoutConfirmListener(this))
                        .setNegativeButton(R.string.alert_dialog_Cancel,new CancelDialogListener(this)).create();
                    builder.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the helper needs the activity, and the title and service lists must be loaded
     * with maxItems before they are referenced.
     */
    public void setup(LayoutInflater layout, BaseActivity activity)
    {
        //Function to initialize the inflater, activity and menu helper
        this.inflater = layout;
        this.activity = activity;
        rowHelper = new MenuHelper(this.activity);
        rowHelper.loadMenuTitles(maxItems);
        rowHelper.loadMenuServices(maxItems);
        // Replaces the empty lists from the constructor with the helper's loaded lists.
        groups = rowHelper.menuTitles; //used for titles
        children = rowHelper.menuServices;
    }

    @Override
    public Object getChild(int arg0, int arg1)
    {
        return null;
    }

    @Override
    public long getChildId(int arg0, int arg1)
    {
        return 0;
    }

    @Override
    public View getChildView(int arg0, int arg1, boolean arg2, View arg3, ViewGroup arg4)
    {
        return arg3;
    }

    /**
     * Zero children per group means expanding shows nothing beneath it, so the child getters
     * return placeholder values.
     */
    @Override
    public int getChildrenCount(int arg0)
    {
        return 0;
    }

    @Override
    public Object getGroup(int arg0)
    {
        return null;
    }

    /**
     * The group count follows the size of the titles list.
     */
    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int arg0)
    {
        return 0;
    }

    /**
     * Reuses the recycled row when one is given, and inflates grouprow only when none is.
     */
    @Override
    public View getGroupView(int arg0, boolean arg1, View arg2, ViewGroup arg3)
    {
        if(arg2 == null)
            arg2 = this.inflater.inflate(R.layout.grouprow, null);

        CheckedTextView grpText = (CheckedTextView) arg2.findViewById(R.id.textView1);
        // The second call overrides the first, so the text ends up unchecked and getMenuItemColor
        // receives false.
        grpText.setChecked(arg1);
        grpText.setChecked(false);
        grpText.setTextColor(activity.getResources().getColor(ThemeUtils.getMenuItemColor(grpText.isChecked())));
        grpText.setText((CharSequence) groups.get(arg0));

        // The icon still receives the real expanded flag.
        rowHelper.setMenuIcon(grpText, arg0, maxItems, arg1);
        return arg2;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1)
    {
        return false;
    }

    /**
     * Both collapse and expand run the action, so every tap on a group triggers it, whichever way
     * the state flips.
     */
    @Override
    public void onGroupCollapsed(int groupPosition)
    {
        super.onGroupCollapsed(groupPosition);
        this.onGroupSelected(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
        super.onGroupExpanded(groupPosition);
        this.onGroupSelected(groupPosition);
    }

}
