/*
 * Drives an ExpandableListView drawer menu: MenuHelper supplies the titles and row states, and
 * taps become actions. The handlers check afresh whether an account for service 6 exists, and that
 * picks one of two index layouts: with it, groups 1, 3 and 4 expand into search, profile and hide
 * rows; without it, groups 1, 2 and 3 do. The other groups run an action, such as opening a
 * screen, sharing or asking to exit, when expanded or collapsed. Child taps arrive through
 * CheckChangeListener, ChildClickListener2 and RowClickListener, which share selectedChild,
 * ignoreCheckChange and checkBoxes and end in applyChildChange. setup and setListView must run
 * before any rows bind.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.content.Intent;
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
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseExpandableListAdapter {

   /**
    * Passed to every MenuHelper call here: loading titles and services, setting row state and
    * setting group icons.
    */
   private final int defaultGroup = 2; //"Notificaciones" default

   /**
    * One title per group position; setup replaces this empty list with the one MenuHelper loaded.
    */
   private ArrayList groupTitles = new ArrayList();
   /**
    * One inner list of child titles per group position, indexed first by group and then by child
    * in getChildrenCount and getChildView.
    */
   private ArrayList childTitles = new ArrayList();

   /**
    * Set by setListView; getChildView installs the child click listener on it, so it must be set
    * before any rows bind.
    */
   private ExpandableListView listView;
   /**
    * Title view of group 2. getGroupView keeps it only while an account for service 6 exists;
    * otherwise it is null.
    */
   private CheckedTextView notificationsView;
   /**
    * Starts screens and shows toasts and dialogs; the exit dialog listeners read it to finish the
    * activity.
    */
   BaseActivity activity;
   private LayoutInflater layoutInflater;
   /**
    * Created in setup and null before that, so binding a row before setup fails with a
    * NullPointerException.
    */
   private MenuHelper menuHelper = null;

   /**
    * Expanded state by group position. Only toggleable groups write to it, so only positions 1 to
    * 4 are ever set.
    */
   private boolean[] expandedFlags = new boolean[11];

   /**
    * The last toggleable group that was expanded; a collapse leaves it unchanged.
    */
   public int selectedGroup;
   /**
    * ChildClickListener2 sets this just before it flips a box, so CheckChangeListener leaves
    * selectedChild as it is. CheckChangeListener clears it after every change it handles.
    */
   boolean ignoreCheckChange;
   /**
    * Child index that the hide-row listeners act on. isChildSelectable writes each position it is
    * asked about, and CheckChangeListener writes its own row unless ignoreCheckChange is set.
    */
   int selectedChild;
   /**
    * Boxes of the hide group rows, indexed by child position. ChildClickListener2 looks them up by
    * selectedChild.
    */
   ArrayList checkBoxes = new ArrayList();

   /**
    * Does nothing until the group 2 row has been bound. While sessionStatus (the unread count) is above zero,
    * status_busy is added at the right of the row.
    */
   void updateNotificationIcon() {
      // The field is also null when group 2 last bound without a service 6 account.
      if (notificationsView != null) {
         if (SessionManager.sessionStatus > 0) {
            // Both branches keep new_menu_notifications2 on the left and differ only in the right
            // slot, where 0 means no drawable.
            notificationsView
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_notifications2, 0, R.drawable.status_busy,
                            0);
         } else {
            notificationsView
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_notifications2, 0, 0, 0);
         }
      }
   }

   /**
    * Must run before the list asks for any view. It stores the inflater and activity, builds the
    * MenuHelper and loads its titles, whose sizes then drive getGroupCount and getChildrenCount.
    */
   public void setup(LayoutInflater layoutInflater, BaseActivity activity) {

      this.layoutInflater = layoutInflater;
      this.activity = activity;
      menuHelper = new MenuHelper(this.activity);

      menuHelper.loadMenuTitles(defaultGroup);
      menuHelper.loadMenuServices(defaultGroup);

      // Takes MenuHelper's own list objects, not copies, after the two load calls above have
      // filled them.
      groupTitles = menuHelper.menuTitles;
      childTitles = menuHelper.menuServices;


   }


   /**
    * Call this before the first getChildView, which sets the list's child click listener on this
    * view.
    */
   public void setListView(ExpandableListView listView) {

      this.listView = listView;
   }

   @Override
   public boolean areAllItemsEnabled() {
      return true;
   }

   /**
    * No child objects are exposed; child rows are built from childTitles in getChildView.
    */
   @Override
   public Object getChild(int groupPosition, int childPosition) {
      return null;
   }

   /**
    * Every child gets id 0, and every group gets the same id in getGroupId.
    */
   @Override
   public long getChildId(int groupPosition, int childPosition) {
      return 0;
   }

   /**
    * Binds one child row. It reuses convertView when there is one, records the box of each
    * hide-group row in checkBoxes, sets the title, attaches new listeners, and then lets
    * MenuHelper set the row's state and its search views.
    */
   @Override
   public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                            View convertView,
                            ViewGroup parent) {
      View view = null;

      // A row is inflated only when the list has no view to recycle.
      if (convertView == null) {

         LayoutInflater inflater = layoutInflater;
         view = inflater.inflate(R.layout.childrow, null);

      } else {
         view = convertView;
      }
      final RadioButton rb = (RadioButton) view.findViewById(R.id.RadioButton01);
      final CheckableLinearLayout checkableLinearLayout = (CheckableLinearLayout) view.findViewById(R.id.child_layout);

      final TextView t = (TextView) view.findViewById(R.id.textView1);
      final CheckBox cb = (CheckBox) view.findViewById(R.id.CheckBox01);
      final ImageButton searchButton = (ImageButton) view.findViewById(R.id.searchButton);
      final EditText searchText = (EditText) view.findViewById(R.id.searchText);

      checkableLinearLayout.setRadioButton(rb);

      checkableLinearLayout.setClickable(true);

      // The hide group is at position 4 when an account for service 6 exists and at 3 otherwise,
      // matching the hide cases in applyChildChange.
      int hideGroup = AccountSyncManager.INSTANCE.getAccount((byte) 6) != null ? 4 : 3;
      if (groupPosition == hideGroup) {
         // Pads checkBoxes with nulls so that set can reach childPosition. For example, with an
         // empty list and childPosition 1, two nulls are added and index 1 then gets cb.
         while (checkBoxes.size() <= childPosition) {
            checkBoxes.add(null);
         }
         checkBoxes.set(childPosition, cb);
      }
      t.setText((CharSequence) ((ArrayList) childTitles.get(groupPosition)).get(childPosition));
      // Each bind sets a new listener for this row's position, replacing the one a recycled view
      // still held.
      cb
              .setOnCheckedChangeListener(new CheckChangeListener(this, childPosition, groupPosition, cb));

      // The list holds one child click listener, so each bind replaces it, and its group index
      // becomes that of the row bound last.
      listView.setOnChildClickListener(new ChildClickListener2(this, groupPosition));

      checkableLinearLayout.setOnClickListener(new RowClickListener(this, groupPosition, cb, childPosition));

      // This runs after the listeners are attached, so if it changes cb's checked state, the new
      // CheckChangeListener handles that change.
      menuHelper
              .setMenuItemState(groupPosition, childPosition, t, cb, rb, defaultGroup, searchText, searchButton);

      return view;
   }

   /**
    * Runs the action of a group that does not expand, chosen by position in one of two layouts; a
    * position with no case does nothing.
    */
   private void runGroupAction(int groupPosition) {

      // Read again on every call, so the layout follows the account state at the moment of the
      // tap.
      boolean isLoggedIn = AccountSyncManager.INSTANCE.getAccount((byte) 6) != null;

      if (isLoggedIn) {

         switch (groupPosition) {

            case 0: {
               Intent intent = new Intent();
               intent.setClass(activity, MyFavorites.class);
               activity.startActivity(intent);
               break;

            }
            case 2: {
               Intent intent = new Intent();
               intent.setClass(activity, NotificationActivity.class);
               activity.startActivity(intent);
               break;
            }
            case 5: {
               Intent intent = new Intent();
               intent.setClass(activity, TelcelNewsActivity.class);
               SessionManager.newsChanged = false;
               activity.startActivity(intent);
               break;
            }
            case 6: {
               Intent intent = new Intent();
               intent.setClass(activity, MultichatMainActivity.class);
               MultichatMainActivity.fromFragments = true;
               activity.startActivity(intent);
               break;
            }
            case 7: {
               Intent intent = new Intent();
               intent.setClass(activity, NewSettings.class);
               activity.startActivity(intent);
               break;
            }
            case 8: {
               Intent intent = new Intent();
               intent.setClass(activity, UserGuideActivity.class);
               activity.startActivity(intent);
               break;
            }
            case 9: {
               CommonUtilFunctions.shareInvite(activity);
               break;
            }
            // Asks for confirmation. OK posts message 3 and finishes the activity through
            // LoggedOutExitListener, and Cancel only cancels the dialog.
            case 10: {
               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setMessage(R.string.exit_message_when_logged_out);

               builder.setPositiveButton(R.string.alert_dialog_Ok, new LoggedOutExitListener(this))
                       .setNegativeButton(R.string.alert_dialog_Cancel, new CancelDialogListener2(this))
                       .create();
               builder.show();
               break;
            }
         }

      } else {

         // There is no notifications case here. From the news entry on, each position is one lower
         // than in the branch above, ending with exit at 9.
         switch (groupPosition) {

            case 0: {
               Intent intent = new Intent();
               intent.setClass(activity, MyFavorites.class);
               activity.startActivity(intent);
               break;

            }
            case 4: {
               Intent intent = new Intent();
               intent.setClass(activity, TelcelNewsActivity.class);

               SessionManager.newsChanged = false;
               activity.startActivity(intent);
               break;
            }
            case 5: {
               Intent intent = new Intent();
               intent.setClass(activity, MultichatMainActivity.class);
               MultichatMainActivity.fromFragments = true;
               activity.startActivity(intent);
               break;
            }
            case 6: {
               Intent intent = new Intent();
               intent.setClass(activity, NewSettings.class);
               activity.startActivity(intent);
               break;
            }
            case 7: {
               Intent intent = new Intent();
               intent.setClass(activity, UserGuideActivity.class);
               activity.startActivity(intent);
               break;
            }
            case 8:
               CommonUtilFunctions.shareInvite(activity);
               break;
            case 9: {
               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setMessage(R.string.exit_message_when_logged_out);

               builder.setPositiveButton(R.string.alert_dialog_Ok, new LoggedOutExitFallbackListener(this))
                       .setNegativeButton(R.string.alert_dialog_Cancel, new CancelDialogListener3(this))
                       .create();
               builder.show();
               break;
            }
         }
      }

   }


   /**
    * Called by RowClickListener for rows outside group 4. It passes isChecked false, so on a hide
    * row it can only clear a hidden flag, and its result is dropped.
    */
   void runChildAction(int groupPosition, int childPosition) {
      applyChildChange(groupPosition, childPosition, false);
   }


   /**
    * Carries out a child row's action for the current layout and returns false when it refuses,
    * after showing a toast; the listeners use false to set a box back. Search rows open
    * SearchActivity with the service number as network. Profile rows open ProfileActivity for that
    * service's own account. Hide rows store a hide preference and refresh the feed list's
    * accounts.
    */
   final boolean applyChildChange(int groupPosition, int childPosition, boolean isChecked) {
      boolean isLoggedIn = AccountSyncManager.INSTANCE.getAccount((byte) 6) != null;

      if (isLoggedIn) {

         switch (groupPosition) {
            case 1: {
               switch (childPosition) {
                  case 0: {
                     boolean atLeastOneAccountActive = AccountSyncManager.INSTANCE.getAccount((byte) 6) != null;
                     if (!atLeastOneAccountActive) {
                        // The message is warn_account_disconnected with each # replaced by the
                        // service's name string.
                        Toast.makeText(activity,
                                activity
                                        .getString(R.string.warn_account_disconnected)
                                        .replace("#",
                                                activity.getResources().getString(R.string.FBS_svc_name)),
                                Toast.LENGTH_LONG).show();
                        return false;
                     }

                     Intent intent = new Intent();
                     intent.setClass(activity, SearchActivity.class);
                     // The network extra carries the same service number whose account was checked
                     // just above.
                     intent.putExtra("network", 6);
                     activity.startActivity(intent);
                     break;
                  }
                  case 1: {
                     boolean atLeastOneAccountActive = AccountSyncManager.INSTANCE.getAccount((byte) 5) != null;
                     if (!atLeastOneAccountActive) {
                        Toast.makeText(activity,
                                activity
                                        .getString(R.string.warn_account_disconnected)
                                        .replace("#",
                                                activity.getResources().getString(R.string.TWT_svc_name)),
                                Toast.LENGTH_LONG).show();
                        return false;
                     }

                     Intent intent = new Intent();
                     intent.setClass(activity, SearchActivity.class);
                     intent.putExtra("network", 5);
                     activity.startActivity(intent);
                     break;
                  }

               }
               break;
            }
            case 3: {
               switch (childPosition) {
                  case 0: {
                     // The account read here also supplies the user id and service number sent to
                     // the profile screen.
                     AccountValue account = AccountSyncManager.INSTANCE.getAccount((byte) 6);
                     boolean atLeastOneAccountActive = account != null;
                     if (!atLeastOneAccountActive) {
                        Toast.makeText(activity,
                                activity
                                        .getString(R.string.warn_account_disconnected)
                                        .replace("#",
                                                activity.getResources().getString(R.string.FBS_svc_name)),
                                Toast.LENGTH_LONG).show();
                        return false;
                     }
                     Intent intent = new Intent();
                     intent.putExtra("szUserType", "U");
                     intent.putExtra("szContactId", account.userId);
                     // The service number is sent as its decimal string.
                     intent.putExtra("szServiceId", String.valueOf((account.service)));

                     intent.setClass(activity, ProfileActivity.class);
                     activity.startActivity(intent);

                     break;
                  }
                  case 1: {
                     AccountValue account = AccountSyncManager.INSTANCE.getAccount((byte) 5);
                     boolean atLeastOneAccountActive = account != null;
                     if (!atLeastOneAccountActive) {
                        Toast.makeText(activity,
                                activity
                                        .getString(R.string.warn_account_disconnected)
                                        .replace("#",
                                                activity.getResources().getString(R.string.TWT_svc_name)),
                                Toast.LENGTH_LONG).show();
                        return false;
                     }
                     Intent intent = new Intent();
                     intent.putExtra("szUserType", "U");
                     intent.putExtra("szContactId", account.userId);
                     intent.putExtra("szServiceId", String.valueOf(account.service));

                     intent.setClass(activity, ProfileActivity.class);
                     activity.startActivity(intent);

                     break;
                  }

               }
               break;
            }

            case 4: {
               switch (childPosition) {

                  case 0:
                     // Acts only when the requested state differs from the stored one. A box set
                     // back to the stored value therefore passes through and returns true.
                     if (Prefs.getPrefBool("is_HIDE_FBS_CHECKED", false) != isChecked) {
                        if (AccountSyncManager.INSTANCE.getAccount((byte) 6) == null) {
                           Toast.makeText(activity,
                                   activity
                                           .getString(R.string.warn_account_disconnected)
                                           .replace("#",
                                                   activity.getResources().getString(R.string.FBS_svc_name)),
                                   Toast.LENGTH_LONG).show();
                           return false;
                        } else {

                           // Hiding is refused while the other service is already hidden, so at
                           // least one stays shown. Hiding is also refused while the other
                           // service has no account.
                           if (isChecked == true && (Prefs.getPrefBool("is_HIDE_TWT_CHECKED", false) == true)) {
                              Toast.makeText(activity,
                                      R.string.warn_all_account_hidden,
                                      Toast.LENGTH_LONG).show();
                              return false;
                           } else if (isChecked && AccountSyncManager.INSTANCE.getAccount((byte) 5) == null) {
                              Toast.makeText(activity,
                                      R.string.warn_all_account_hidden,
                                      Toast.LENGTH_LONG).show();
                              return false;
                           } else {

                              // The preference is saved before the feed list is told to refresh
                              // its accounts.
                              Prefs.setPrefBool("is_HIDE_FBS_CHECKED", isChecked);

                              // The session may have no feed list; the refresh is skipped then.
                              if (MPService.getInstance().getSession().getFeedList() != null) {
                                 MPService.getInstance().getSession().getFeedList().refreshAccounts();
                              }
                           }
                        }
                     }
                     break;
                  case 1:
                     // Mirrors the case above with the services swapped. It reads and writes
                     // is_HIDE_TWT_CHECKED, and refuses when is_HIDE_FBS_CHECKED is set or service
                     // 6 has no account.
                     if (Prefs.getPrefBool("is_HIDE_TWT_CHECKED", false) != isChecked) {
                        if (AccountSyncManager.INSTANCE.getAccount((byte) 5) == null) {

                           Toast.makeText(activity,
                                   activity
                                           .getString(R.string.warn_account_disconnected)
                                           .replace("#",
                                                   activity.getResources().getString(R.string.TWT_svc_name)),
                                   Toast.LENGTH_LONG).show();
                           return false;
                        } else
                        {

                           if (isChecked == true && (Prefs.getPrefBool("is_HIDE_FBS_CHECKED", false) == true)) {
                              Toast.makeText(activity,
                                      R.string.warn_all_account_hidden,
                                      Toast.LENGTH_LONG).show();

                              return false;

                           } else if (isChecked && AccountSyncManager.INSTANCE.getAccount((byte) 6) == null) {
                              Toast.makeText(activity,
                                      R.string.warn_all_account_hidden,
                                      Toast.LENGTH_LONG).show();
                              return false;
                           } else {

                              Prefs.setPrefBool("is_HIDE_TWT_CHECKED", isChecked);

                              if (MPService.getInstance().getSession().getFeedList() != null) {
                                 MPService.getInstance().getSession().getFeedList().refreshAccounts();
                              }

                           }
                        }
                     }
                     break;


               }
               break;
            }
         }

      } else {


         // Same actions as above, with profile and hide each one group lower: search at 1, profile
         // at 2 and hide at 3.
         switch (groupPosition) {
            case 1: {
               switch (childPosition) {
                  case 0: {
                     boolean atLeastOneAccountActive = AccountSyncManager.INSTANCE.getAccount((byte) 6) != null;
                     if (!atLeastOneAccountActive) {
                        Toast.makeText(activity,
                                activity
                                        .getString(R.string.warn_account_disconnected)
                                        .replace("#",
                                                activity.getResources().getString(R.string.FBS_svc_name)),
                                Toast.LENGTH_LONG).show();
                        return false;
                     }

                     Intent intent = new Intent();
                     intent.setClass(activity, SearchActivity.class);
                     intent.putExtra("network", 6);
                     activity.startActivity(intent);
                     break;
                  }
                  case 1: {
                     boolean atLeastOneAccountActive = AccountSyncManager.INSTANCE.getAccount((byte) 5) != null;
                     if (!atLeastOneAccountActive) {
                        Toast.makeText(activity,
                                activity
                                        .getString(R.string.warn_account_disconnected)
                                        .replace("#",
                                                activity.getResources().getString(R.string.TWT_svc_name)),
                                Toast.LENGTH_LONG).show();
                        return false;
                     }

                     Intent intent = new Intent();
                     intent.setClass(activity, SearchActivity.class);
                     intent.putExtra("network", 5);
                     activity.startActivity(intent);
                     break;
                  }

               }
               break;
            }
            case 2: {
               switch (childPosition) {
                  case 0: {
                     AccountValue account = AccountSyncManager.INSTANCE.getAccount((byte) 6);
                     boolean atLeastOneAccountActive = account != null;
                     if (!atLeastOneAccountActive) {
                        Toast.makeText(activity,
                                activity
                                        .getString(R.string.warn_account_disconnected)
                                        .replace("#",
                                                activity.getResources().getString(R.string.FBS_svc_name)),
                                Toast.LENGTH_LONG).show();
                        return false;
                     }
                     Intent intent = new Intent();
                     intent.putExtra("szUserType", "U");
                     intent.putExtra("szContactId", account.userId);
                     intent.putExtra("szServiceId", String.valueOf((account.service)));

                     intent.setClass(activity, ProfileActivity.class);
                     activity.startActivity(intent);

                     break;
                  }
                  case 1: {
                     AccountValue account = AccountSyncManager.INSTANCE.getAccount((byte) 5);
                     boolean atLeastOneAccountActive = account != null;
                     if (!atLeastOneAccountActive) {
                        Toast.makeText(activity,
                                activity
                                        .getString(R.string.warn_account_disconnected)
                                        .replace("#",
                                                activity.getResources().getString(R.string.TWT_svc_name)),
                                Toast.LENGTH_LONG).show();
                        return false;
                     }
                     Intent intent = new Intent();
                     intent.putExtra("szUserType", "U");
                     intent.putExtra("szContactId", account.userId);
                     intent.putExtra("szServiceId", String.valueOf(account.service));

                     intent.setClass(activity, ProfileActivity.class);
                     activity.startActivity(intent);

                     break;
                  }

               }
               break;
            }

            case 3: {
               switch (childPosition) {

                  case 0:
                     // Trace: stored FBS flag false, isChecked true, accounts for both services,
                     // TWT flag false, so the flag is written as true and the call returns true.
                     // With the TWT flag true instead, it returns false and CheckChangeListener
                     // unchecks the box.
                     if (Prefs.getPrefBool("is_HIDE_FBS_CHECKED", false) != isChecked) {
                        if (AccountSyncManager.INSTANCE.getAccount((byte) 6) == null) {
                           Toast.makeText(activity,
                                   activity
                                           .getString(R.string.warn_account_disconnected)
                                           .replace("#",
                                                   activity.getResources().getString(R.string.FBS_svc_name)),
                                   Toast.LENGTH_LONG).show();
                           return false;
                        } else {

                           if (isChecked == true && (Prefs.getPrefBool("is_HIDE_TWT_CHECKED", false) == true)) {
                              Toast.makeText(activity,
                                      R.string.warn_all_account_hidden,
                                      Toast.LENGTH_LONG).show();
                              return false;
                           } else if (isChecked && AccountSyncManager.INSTANCE.getAccount((byte) 5) == null) {
                              Toast.makeText(activity,
                                      R.string.warn_all_account_hidden,
                                      Toast.LENGTH_LONG).show();
                              return false;
                           } else {

                              Prefs.setPrefBool("is_HIDE_FBS_CHECKED", isChecked);

                              if (MPService.getInstance().getSession().getFeedList() != null) {
                                 MPService.getInstance().getSession().getFeedList().refreshAccounts();
                              }
                           }
                        }
                     }
                     break;
                  case 1:
                     if (Prefs.getPrefBool("is_HIDE_TWT_CHECKED", false) != isChecked) {
                        if (AccountSyncManager.INSTANCE.getAccount((byte) 5) == null) {

                           Toast.makeText(activity,
                                   activity
                                           .getString(R.string.warn_account_disconnected)
                                           .replace("#",
                                                   activity.getResources().getString(R.string.TWT_svc_name)),
                                   Toast.LENGTH_LONG).show();
                           return false;
                        } else
                        {

                           if (isChecked == true && (Prefs.getPrefBool("is_HIDE_FBS_CHECKED", false) == true)) {
                              Toast.makeText(activity,
                                      R.string.warn_all_account_hidden,
                                      Toast.LENGTH_LONG).show();

                              return false;

                           } else if (isChecked && AccountSyncManager.INSTANCE.getAccount((byte) 6) == null) {
                              Toast.makeText(activity,
                                      R.string.warn_all_account_hidden,
                                      Toast.LENGTH_LONG).show();
                              return false;
                           } else {

                              Prefs.setPrefBool("is_HIDE_TWT_CHECKED", isChecked);

                              if (MPService.getInstance().getSession().getFeedList() != null) {
                                 MPService.getInstance().getSession().getFeedList().refreshAccounts();
                              }

                           }
                        }
                     }
                     break;


               }
               break;
            }

         }

      }
      // Reached by every call that was not refused, including positions with no case and hide rows
      // already in the requested state.
      return true;
   }

   /**
    * True for the groups that expand to show children: 1, 3 and 4 with a service 6 account, and 1,
    * 2 and 3 without one. Other groups go to runGroupAction instead.
    */
   private boolean isToggleableGroup(int groupPosition) {
      boolean toggleable = false;

      boolean isLoggedIn = AccountSyncManager.INSTANCE.getAccount((byte) 6) != null;

      if (isLoggedIn) {
         if ((groupPosition == 4) || (groupPosition == 1) || (groupPosition == 3)) {
            toggleable = true;
         }
      } else {
         if ((groupPosition == 3) || (groupPosition == 1) || (groupPosition == 2)) {
            toggleable = true;
         }
      }

      return toggleable;
   }


   /*** CHILD ***/

   @Override
   public boolean isChildSelectable(int groupPosition, int childPosition) {
      // Every child is selectable. Each call also stores childPosition in selectedChild, so the
      // field holds the last child the list asked about.
      selectedChild = childPosition;
      return true;
   }


   /**
    * A toggleable group only clears its flag. Any other group runs its action on collapse as well
    * as on expand, so it acts whichever way the list toggles it.
    */
   @Override
   public void onGroupCollapsed(int groupPosition) {
      super.onGroupCollapsed(groupPosition);
      if (isToggleableGroup(groupPosition)) {
         expandedFlags[groupPosition] = false;
      } else {
         runGroupAction(groupPosition);
      }
   }


   /*** GROUP ****/

   @Override
   public void onGroupExpanded(int groupPosition) {
      super.onGroupExpanded(groupPosition);

      // A toggleable group becomes selectedGroup and the other toggleable groups are collapsed, so
      // at most one of them stays open; other groups run their action.
      if (isToggleableGroup(groupPosition)) {

         expandedFlags[groupPosition] = true;
         selectedGroup = groupPosition;

         boolean isLoggedIn = AccountSyncManager.INSTANCE.getAccount((byte) 6) != null;

         if (isLoggedIn) {

            // The inner loop collapses each toggleable group from 1 to 4 other than the one just
            // expanded. The list is looked up by id in the activity, not taken from listView.
            for (int i = 1; i <= 4; i++) {
               ExpandableListView eview = (ExpandableListView) activity.findViewById(R.id.list);
               for (int k = 1; k <= 4; k++) {
                  if (k != groupPosition) {
                     if (isToggleableGroup(k)) {
                        eview.collapseGroup(k);
                     }
                  }
               }
            }
         } else {

            // Same pass over groups 1 to 3, the toggleable range without a service 6 account.
            for (int i = 1; i <= 3; i++) {
               ExpandableListView eview = (ExpandableListView) activity.findViewById(R.id.list);
               for (int k = 1; k <= 3; k++) {
                  if (k != groupPosition) {
                     if (isToggleableGroup(k)) {
                        eview.collapseGroup(k);
                     }
                  }
               }
            }
         }
      } else {
         runGroupAction(groupPosition);
      }
   }


   /**
    * Every group gets id 0.
    */
   @Override
   public long getGroupId(int groupPosition) {
      return 0;
   }


   /**
    * Binds a group row. The title view shows checked only for an expanded toggleable group, and
    * that checked state picks the text color through ThemeUtils before MenuHelper sets the icon.
    */
   @Override
   public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                            ViewGroup parent) {
      View view = null;
      if (convertView == null) {

         LayoutInflater inflater = layoutInflater;
         view = inflater.inflate(R.layout.grouprow, null);

      } else {
         view = convertView;
      }

      final CheckedTextView t = (CheckedTextView) view.findViewById(R.id.textView1);

      t.setChecked(isExpanded);

      // Overrides the line above for groups that never show children, so they always look
      // unchecked.
      if (isToggleableGroup(groupPosition)) {
         t.setChecked(isExpanded);
      } else {
         t.setChecked(false);
      }
      // Keeps the group 2 view for updateNotificationIcon while an account for service 6 exists.
      // It is whichever view last bound group 2.
      if (groupPosition == 2) {
         notificationsView = AccountSyncManager.INSTANCE.getAccount((byte) 6) != null ? t : null;
      }

      // Reads the checked state just set, so the color follows expansion of toggleable groups
      // only.
      t.setTextColor(activity.getResources()
              .getColor(ThemeUtils.getMenuItemColor(t.isChecked())));
      t.setText((CharSequence) groupTitles.get(groupPosition));

      menuHelper.setMenuIcon(t, groupPosition, defaultGroup, isExpanded);

      return view;
   }

   @Override
   public boolean hasStableIds() {
      return false;
   }

   /**
    * Counts the group's inner title list; childTitles must hold one list for every group position.
    */
   @Override
   public int getChildrenCount(int groupPosition) {
      return ((ArrayList) childTitles.get(groupPosition)).size();
   }

   @Override
   public Object getGroup(int groupPosition) {

      return groupTitles.get(groupPosition);
   }

   @Override
   public int getGroupCount() {
      // groupTitles alone sets how many group positions exist.
      return groupTitles.size();
   }


}
