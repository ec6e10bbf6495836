/*
 * Applies parsed server responses to the app's local content-provider tables and nudges open
 * screens to refresh. A contact sync list is handled in three steps: its sync id is recorded in
 * the sync-state table, any missing default groups are created, and each contact is inserted,
 * updated, flagged or deleted depending on its sync action. A completed sync makes sure the
 * service owns at least one group row. Photo updates and follow-list responses do not touch the
 * database; they only refresh a visible screen or post messages to the static friendsHandler.
 */
package com.raltelin.multichat.session;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.ui.FriendsFollowersFollowedActivity;
import com.raltelin.multichat.ui.NotificationPhotoActivity;
import com.raltelin.multichat.ui.PhotoPager;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SessionManager {
    /**
     * Set from outside this class and null-checked before every use; messages are posted to it
     * only while FriendsFollowersFollowedActivity reports itself active.
     */
    public static Handler friendsHandler;
    public static List pendingItems = new ArrayList<>();
    private int numRequests = 0;

    /**
     * The response is parsed before any write, so a parse failure leaves every table untouched.
     * After that, each contact write runs as its own provider call with no transaction, so a
     * failure partway through keeps the rows already written.
     */
    private void onContactSyncList(int requestId, int service, String response) {
        try {
            // Only ParserException is caught below, so a parsed result that is not a
            // ContactSyncList fails this cast and the exception leaves the method.
            ContactSyncList syncList = (ContactSyncList) ResponseParser.parse(response, service);
            // The same selection arguments serve both the existence query and the later update, so
            // one sync-state row is keyed by type "Contact" plus the service number.
            String[] syncArgs = {"Contact", String.valueOf(syncList.service)};
            Cursor cursor = MultichatApplication.getInstance().getContentResolver()
                    .query(com.raltelin.multichat.database.SyncStateTable.CONTENT_URI, null, "type =? and service =? ", syncArgs, null);
            // Kept as 1 or 0 rather than a boolean. A null cursor counts as "no row", which sends
            // the code down the insert path.
            int hasSyncRow;
            if (cursor != null) {
                hasSyncRow = cursor.getCount() > 0 ? 1 : 0;
                // The cursor is released before any write so it does not stay open across the
                // insert or update calls.
                cursor.deactivate();
                cursor.close();
            } else {
                hasSyncRow = 0;
            }
            // The same values object feeds both branches; "type" is added only for the insert,
            // because the update's selection already pins the type.
            ContentValues values = new ContentValues();
            values.put("syncid", syncList.syncId);
            values.put("service", Integer.valueOf(syncList.service));
            if (hasSyncRow != 0) {
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .update(com.raltelin.multichat.database.SyncStateTable.CONTENT_URI, values, "type =? and service =? ", syncArgs);
            } else {
                values.put("type", "Contact");
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(com.raltelin.multichat.database.SyncStateTable.CONTENT_URI, values);
            }
            // Each key is the raw contact id from the response; the id is normalized only where a
            // branch writes it.
            for (String contactId : (Set<String>) syncList.contacts.keySet()) {
                SyncContact contact = (SyncContact) syncList.contacts.get(contactId);
                // A new ContentValues for every contact keeps columns set for one contact from
                // leaking into the next contact's write.
                ContentValues contactValues = new ContentValues();
                // Maps the contact's sync action to the case index used below
                switch (syncActionSwitchMap()[contact.action.ordinal()]) {
                    case 2:
                        {
                            // This branch always writes the columns it builds. Flags whose source
                            // string is null are left out rather than written as false.
                            contactValues.put("userservice", Integer.valueOf(syncList.service));
                            contactValues.put("contactid", com.raltelin.multichat.util.Utils.normalize(contactId));
                            contactValues.put("username", com.raltelin.multichat.util.Utils.normalize(contact.userName));
                            contactValues.put("deleterequestsent", Integer.valueOf(0));
                            // Both blocked columns come from the same string; a case-insensitive
                            // "true" stores true, any other non-null text stores false.
                            if (contact.blocked != null) {
                                contactValues.put("isblocked", Boolean.valueOf(contact.blocked.equalsIgnoreCase("true")));
                            }
                            if (contact.blocked != null) {
                                contactValues.put("previouslyblocked", Boolean.valueOf(contact.blocked.equalsIgnoreCase("true")));
                            }
                            if (contact.hasPicture != null) {
                                contactValues.put("haspicture", Boolean.valueOf(contact.hasPicture.equalsIgnoreCase("true")));
                            }
                            contactValues.put("email", contact.email);
                            if (contact.mobileEnabled != null) {
                                contactValues.put("ismobileenabled", Boolean.valueOf(contact.mobileEnabled.equalsIgnoreCase("true")));
                            }
                            if (contact.messengerUser != null) {
                                contactValues.put("ismessengeruser", Boolean.valueOf(contact.messengerUser.equalsIgnoreCase("true")));
                            }
                            contactValues.put("displayname", com.raltelin.multichat.util.Utils.normalize(contact.displayName));
                            // A status of 0 is stored as 9 in the status column. For example,
                            // status 0 is stored as status 9 and, further down, presence 9.
                            if (contact.status != 0) {
                                contactValues.put("status", Integer.valueOf(contact.status));
                            } else {
                                contactValues.put("status", Byte.valueOf((byte) 9));
                            }
                            // An empty or null group is replaced on the contact itself with the
                            // service's default group name, so the group split further down sees
                            // that default. The group row is created only when no row with that
                            // groupid exists yet.
                            if (contact.group == null || contact.group.equalsIgnoreCase("")) {
                                contact.group = com.raltelin.multichat.util.Utils.getDefaultGroupName(syncList.service);
                                String[] groupArgs = {contact.group};
                                Cursor groupCursor = MultichatApplication.getInstance().getContentResolver()
                                        .query(com.raltelin.multichat.database.GroupsTable.CONTENT_URI, null, "groupid =? ", groupArgs, null);
                                int groupExists;
                                if (groupCursor != null) {
                                    groupExists = groupCursor.getCount() > 0 ? 1 : 0;
                                    groupCursor.deactivate();
                                    groupCursor.close();
                                } else {
                                    groupExists = 0;
                                }
                                if (groupExists == 0) {
                                    ContentValues groupValues = new ContentValues();
                                    groupValues.put("groupid", contact.group);
                                    groupValues.put("groupname", contact.group);
                                    groupValues.put("userservice", Integer.valueOf(syncList.service));
                                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                                            .insert(com.raltelin.multichat.database.GroupsTable.CONTENT_URI, groupValues);
                                }
                            }
                            if (contact.customState != null) {
                                contactValues.put("customstate", contact.customState);
                            }
                            // Presence is collapsed to two values: 1 for any status other than 9
                            // or 0, and 9 otherwise. For example, status 5 gives presence 1 and
                            // status 9 gives presence 9.
                            if (contact.status != 9 && contact.status != 0) {
                                contactValues.put("presence", Integer.valueOf(1));
                            } else {
                                contactValues.put("presence", Integer.valueOf(9));
                            }
                            // The comparison key prefers the normalized user name, then the raw
                            // email, and uses the literal "0" when both are null.
                            if (contact.userName != null) {
                                contactValues.put("emailcompared", com.raltelin.multichat.util.Utils.normalize(contact.userName));
                            } else if (contact.email != null) {
                                contactValues.put("emailcompared", contact.email);
                            } else {
                                contactValues.put("emailcompared", "0");
                            }
                            // Mapping traced from the branches: status 1 gives 1, status 5 or 6
                            // gives 4, status 2 or 3 gives 2, status 10 gives 16, status 7 or 9
                            // gives 32, and any other status keeps 0. The mapping runs only when a
                            // user name or email is present and messengerUser reads "true";
                            // otherwise the stored value is 0. For example, status 3 with
                            // messengerUser "true" stores mergedstatus 2.
                            int mergedStatus = 0;
                            if ((contact.userName != null || contact.email != null) && contact.messengerUser.equalsIgnoreCase("true")) {
                                if (contact.status == 1) {
                                    mergedStatus = 1;
                                } else if (contact.status != 6 && contact.status != 5) {
                                    if (contact.status != 2 && contact.status != 3) {
                                        if (contact.status == 10) {
                                            mergedStatus = 16;
                                        } else if (contact.status == 7 || contact.status == 9) {
                                            mergedStatus = 32;
                                        }
                                    } else {
                                        mergedStatus = 2;
                                    }
                                } else {
                                    mergedStatus = 4;
                                }
                            }
                            contactValues.put("mergedstatus", Integer.valueOf(mergedStatus));
                            // When the group string splits into more than one entry, every pass
                            // sets groupid to that entry and then either updates all rows with
                            // this contactid or inserts a new row if none exists yet. The provider
                            // is notified after each pass.
                            String[] groups = com.raltelin.multichat.util.Utils.splitGroups(contact.group);
                            if (groups != null && groups.length > 1) {
                                for (String group : groups) {
                                    contactValues.put("groupid", com.raltelin.multichat.util.Utils.normalize(group));
                                    if (com.raltelin.multichat.util.ContactUtils.contactExists(contactValues.getAsString("contactid"))) {
                                        MultichatApplication.getInstance().getAppContext().getContentResolver()
                                                .update(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, contactValues,
                                                "contactid =? ", new String[]{contactValues.getAsString("contactid")});
                                    } else {
                                        MultichatApplication.getInstance().getAppContext().getContentResolver()
                                                .insert(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, contactValues);
                                    }
                                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                                            .notifyChange(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, null);
                                }
                                // Skips the single-group write below, because every group has
                                // already been handled in the loop.
                                continue;
                            }
                            // Reached when the split yields null or a single entry; the whole
                            // group string, normalized, becomes the groupid.
                            contactValues.put("groupid", com.raltelin.multichat.util.Utils.normalize(contact.group));
                            if (com.raltelin.multichat.util.ContactUtils.contactExists(contactValues.getAsString("contactid"))) {
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .update(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, contactValues,
                                        "contactid =? ", new String[]{contactValues.getAsString("contactid")});
                            } else {
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .insert(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, contactValues);
                            }
                            MultichatApplication.getInstance().getAppContext().getContentResolver()
                                    .notifyChange(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, null);
                            continue;
                        }
                    case 3:
                        {
                            // This branch merges into a row that may already exist: most columns
                            // are written only when the response carries a non-empty value, so
                            // stored data is kept for fields the server omits.
                            String[] contactArgs = {contactId};
                            Cursor contactCursor = MultichatApplication.getInstance().getContentResolver()
                                    .query(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, null, "contactid =? ", contactArgs, null);
                            // Defaults to 9 when no row is found. It is read before any write, so
                            // it holds the stored presence that the new status is compared with.
                            int previousPresence = 9;
                            if (contactCursor != null && contactCursor.getCount() > 0) {
                                contactCursor.moveToFirst();
                                previousPresence = contactCursor.getInt(contactCursor.getColumnIndex("presence"));
                                contactCursor.deactivate();
                                contactCursor.close();
                            }
                            // Unlike the full-row branch, the contact id is written only on the
                            // insert path further down, because the update path selects the row by
                            // contactid.
                            contactValues.put("userservice", Integer.valueOf(syncList.service));
                            contactValues.put("deleterequestsent", Integer.valueOf(0));
                            if (contact.userName != null && !contact.userName.equalsIgnoreCase("")) {
                                contactValues.put("username", com.raltelin.multichat.util.Utils.normalize(contact.userName));
                            }
                            if (contact.blocked != null) {
                                contactValues.put("isblocked", Boolean.valueOf(contact.blocked.equalsIgnoreCase("true")));
                            }
                            if (contact.blocked != null) {
                                contactValues.put("previouslyblocked", Boolean.valueOf(contact.blocked.equalsIgnoreCase("true")));
                            }
                            if (contact.hasPicture != null) {
                                contactValues.put("haspicture", Boolean.valueOf(contact.hasPicture.equalsIgnoreCase("true")));
                            }
                            if (contact.email != null) {
                                contactValues.put("email", contact.email);
                            }
                            if (contact.mobileLogin != null) {
                                contactValues.put("ismobilelogin", Boolean.valueOf(contact.mobileLogin.equalsIgnoreCase("true")));
                            }
                            // A missing or empty messengerUser is treated as true instead of
                            // leaving the column unset.
                            if (contact.messengerUser != null && !contact.messengerUser.equalsIgnoreCase("")) {
                                contactValues.put("ismessengeruser", Boolean.valueOf(contact.messengerUser.equalsIgnoreCase("true")));
                            } else {
                                contactValues.put("ismessengeruser", Boolean.valueOf(true));
                            }
                            // With no display name in the response, only a contact that has no
                            // stored row gets its email as the display name; an existing row keeps
                            // its stored name because the column is left out.
                            if (contact.displayName != null && !contact.displayName.equalsIgnoreCase("")) {
                                contactValues.put("displayname", com.raltelin.multichat.util.Utils.normalize(contact.displayName));
                            } else {
                                String selection = "contactid =? ";
                                // contactCursor now points at this fresh lookup by contactid, and
                                // the existence test further down reads its count.
                                contactCursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .query(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, null, selection, new String[]{contactId}, null);
                                if (contactCursor.getCount() == 0) {
                                    contactValues.put("displayname", contact.email);
                                }
                                contactCursor.deactivate();
                                contactCursor.close();
                            }
                            if (contact.status != 0) {
                                contactValues.put("status", Integer.valueOf(contact.status));
                            }
                            if (contact.customState != null) {
                                contactValues.put("customstate", contact.customState);
                            }
                            // Set to 1 only when the new status is neither 9 nor 0 and the stored
                            // presence was not 1. For example, stored presence 9 and new status 2
                            // give presence 1 and cameOnline 1. Status 0 leaves presence
                            // untouched.
                            int cameOnline;
                            if (contact.status == 9) {
                                contactValues.put("presence", Byte.valueOf((byte) 9));
                                cameOnline = 0;
                            } else if (contact.status != 0) {
                                contactValues.put("presence", Byte.valueOf((byte) 1));
                                if (previousPresence != 1) {
                                    cameOnline = 1;
                                } else {
                                    cameOnline = 0;
                                }
                            } else {
                                cameOnline = 0;
                            }
                            if (contact.userName != null) {
                                contactValues.put("emailcompared", com.raltelin.multichat.util.Utils.normalize(contact.userName));
                            } else if (contact.email != null) {
                                contactValues.put("emailcompared", contact.email);
                            } else {
                                contactValues.put("emailcompared", "0");
                            }
                            // The same status-to-mergedstatus mapping as the full-row branch,
                            // except that status 0 with messengerUser "true" gives 32. Any status
                            // that matches no branch leaves the column out, so the stored value is
                            // kept.
                            if (contact.status != 0) {
                                if (contact.status == 1) {
                                    contactValues.put("mergedstatus", Integer.valueOf(1));
                                } else if (contact.status != 6 && contact.status != 5) {
                                    if (contact.status != 2 && contact.status != 3) {
                                        if (contact.status == 10) {
                                            contactValues.put("mergedstatus", Integer.valueOf(16));
                                        } else if (contact.status == 7 || contact.status == 9) {
                                            contactValues.put("mergedstatus", Integer.valueOf(32));
                                        }
                                    } else {
                                        contactValues.put("mergedstatus", Integer.valueOf(2));
                                    }
                                } else {
                                    contactValues.put("mergedstatus", Integer.valueOf(4));
                                }
                            } else if (contact.messengerUser != null && contact.messengerUser.equalsIgnoreCase("true")) {
                                contactValues.put("mergedstatus", Integer.valueOf(32));
                            }
                            int exists = 0;
                            if (contactCursor != null) {
                                exists = contactCursor.getCount() > 0 ? 1 : 0;
                                contactCursor.deactivate();
                                contactCursor.close();
                            }
                            // Existing row path. The group string is handed to updateContactGroups
                            // before the row itself is updated.
                            if (exists != 0) {
                                if (contact.group != null && !contact.group.equalsIgnoreCase("")) {
                                    updateContactGroups(contactId, contact.group);
                                }
                                String selection = "contactid =? ";
                                // This cursor is read before the update runs, so previousStatus is
                                // the stored value and not the one just written. For example,
                                // stored 9 and incoming 2 count as a change.
                                Cursor existingCursor = MultichatApplication.getInstance().getContentResolver()
                                        .query(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, null, selection, new String[]{contactId}, null);
                                existingCursor.moveToFirst();
                                int previousStatus = existingCursor.getInt(existingCursor.getColumnIndex("status"));
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .update(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, contactValues, "contactid =? ", contactArgs);
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .notifyChange(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, null);
                                // The outer test needs a status other than 0, 9 or 7 that differs
                                // from the stored one, and uses a default of true for the
                                // preference. The inner test reads the same preference with a
                                // default of false and also needs cameOnline, so if the preference
                                // was never stored, no notification is posted.
                                if (contact.status != 0 && contact.status != 9 && contact.status != 7 && contact.status != previousStatus
                                        && com.raltelin.multichat.settings.Preferences.getBoolean("notify_online_contacts", true)) {
                                    // The display name falls back to the stored user name when it
                                    // is null.
                                    String name = existingCursor.getString(existingCursor.getColumnIndex("displayname"));
                                    if (name == null) {
                                        name = existingCursor.getString(existingCursor.getColumnIndex("username"));
                                    }
                                    if (com.raltelin.multichat.settings.Preferences.getBoolean("notify_online_contacts", false) && cameOnline != 0) {
                                        com.raltelin.multichat.Notifier.notifyContactOnline(name, syncList.service);
                                    }
                                }
                                existingCursor.deactivate();
                                existingCursor.close();
                                // Looks up the contact's one-to-one conversation; it is rebuilt
                                // only when it exists, the status is not 9, and blocked is present
                                // and not "true".
                                String conversationSelection = "contactid =? and issingle=1";
                                Cursor conversationCursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .query(com.raltelin.multichat.database.ConversationsTable.CONTENT_URI, null, conversationSelection, new String[]{contactId}, null);
                                if (conversationCursor.getCount() > 0 && contact.status != 9 && contact.blocked != null
                                        && !contact.blocked.equalsIgnoreCase("true")) {
                                    conversationCursor.moveToFirst();
                                    String conversationId = conversationCursor.getString(conversationCursor.getColumnIndex("conversationid"));
                                    String deleteSelection = "contactid =? and issingle=1";
                                    // The old row is deleted first, and then updateConversation
                                    // writes it again with the same conversationId, service and
                                    // contactId.
                                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                                            .delete(com.raltelin.multichat.database.ConversationsTable.CONTENT_URI, deleteSelection, new String[]{contactId});
                                    Conversation conversation = new Conversation(new ChatSession());
                                    conversation.service = syncList.service;
                                    conversation.contactId = contactId;
                                    conversation.conversationId = conversationId;
                                    updateConversation(conversation, false);
                                }
                                // This cursor is closed whether or not the conversation was
                                // rebuilt.
                                conversationCursor.deactivate();
                                conversationCursor.close();
                                continue;
                            }
                            // New contact path. An empty group gets the service default and a
                            // group row when needed, just as in the full-row branch. A supplied
                            // non-empty group is not written to groupid on this path.
                            if (contact.group == null || contact.group.equalsIgnoreCase("")) {
                                contact.group = com.raltelin.multichat.util.Utils.getDefaultGroupName(syncList.service);
                                String[] groupArgs = {contact.group};
                                Cursor groupCursor = MultichatApplication.getInstance().getContentResolver()
                                        .query(com.raltelin.multichat.database.GroupsTable.CONTENT_URI, null, "groupid =? ", groupArgs, null);
                                int groupExists;
                                if (groupCursor != null) {
                                    groupExists = groupCursor.getCount() > 0 ? 1 : 0;
                                    groupCursor.deactivate();
                                    groupCursor.close();
                                } else {
                                    groupExists = 0;
                                }
                                if (groupExists == 0) {
                                    ContentValues groupValues = new ContentValues();
                                    groupValues.put("groupid", contact.group);
                                    groupValues.put("groupname", contact.group);
                                    groupValues.put("userservice", Integer.valueOf(syncList.service));
                                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                                            .insert(com.raltelin.multichat.database.GroupsTable.CONTENT_URI, groupValues);
                                }
                                contactValues.put("groupid", contact.group);
                            }
                            // An incoming status of 0 is stored as status 9 and presence 9, and
                            // also as mergedstatus 32 when messengerUser is "true". A
                            // messengerUser value other than "true" or "false" leaves these
                            // columns as built above.
                            if (contact.status == 0 && contact.messengerUser.equals("false")) {
                                contactValues.put("status", Byte.valueOf((byte) 9));
                                contactValues.put("presence", Byte.valueOf((byte) 9));
                            } else if (contact.status == 0 && contact.messengerUser.equals("true")) {
                                contactValues.put("status", Byte.valueOf((byte) 9));
                                contactValues.put("presence", Byte.valueOf((byte) 9));
                                contactValues.put("mergedstatus", Integer.valueOf(32));
                            }
                            // The contact id is stored as received here, whereas the full-row
                            // branch normalizes it.
                            contactValues.put("contactid", contactId);
                            MultichatApplication.getInstance().getAppContext().getContentResolver()
                                    .insert(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, contactValues);
                            MultichatApplication.getInstance().getAppContext().getContentResolver()
                                    .notifyChange(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, null);
                            // The lookup cursor is kept open until after the insert and closed
                            // here.
                            contactCursor.deactivate();
                            contactCursor.close();
                            continue;
                        }
                    case 4:
                        {
                            // If any conversation references this contact, the row is kept and
                            // marked as a temporary contact so the conversation still has a
                            // contact to point to. Otherwise the row is deleted.
                            String selection = "contactid =? ";
                            Cursor conversationCursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                                    .query(com.raltelin.multichat.database.ConversationsTable.CONTENT_URI, null, selection, new String[]{contactId}, null);
                            if (conversationCursor.getCount() > 0) {
                                String contactSelection = "contactid =? ";
                                ContentValues tempValues = new ContentValues();
                                tempValues.put("istempcontact", Boolean.valueOf(true));
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .update(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, tempValues, contactSelection, new String[]{contactId});
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .notifyChange(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, null);
                            } else {
                                // Rows with isfavorite = 1 do not match this selection, so
                                // favourites survive the delete.
                                String contactSelection = "contactid =? AND isfavorite != 1";
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .delete(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, contactSelection, new String[]{contactId});
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .notifyChange(com.raltelin.multichat.database.ContactsTable.CONTENT_URI, null);
                            }
                            conversationCursor.deactivate();
                            conversationCursor.close();
                            continue;
                        }
                    // Any other action index is skipped, and the loop moves on to the next
                    // contact.
                    default:
                        continue;
                }
            }
            return;
        } catch (com.raltelin.multichat.parser.ParserException e) {
            Log.e("SessionManager - onContactSyncList", "ParserException");
        }
    }

    /**
     * The response text is ignored. The pager refreshes only when a live instance exists, and the
     * notification helper refreshes only when the current activity is a NotificationPhotoActivity.
     */
    private void onPhotoUpdate(String response) {
        if (PhotoPager.instance != null) {
            PhotoPager.instance.refresh();
        }
        if (com.raltelin.multichat.util.Utils.getCurrentActivity() instanceof NotificationPhotoActivity) {
            com.raltelin.multichat.util.PhotoNotificationHelper.getInstance().refresh();
        }
    }

    /**
     * Makes sure the service in the response owns at least one group. If no group row matches that
     * service, one default group is inserted whose id and name are both the service's default
     * group name. For example, a service with no groups gets exactly one new row.
     */
    private void onSyncCompleted(int requestId, int service, String response) {
        try {
            ParsedResponse parsedResponse = ResponseParser.parse(response, service);
            Cursor cursor = MultichatApplication.getInstance().getContentResolver()
                    .query(com.raltelin.multichat.database.GroupsTable.CONTENT_URI, null, "userservice = " + parsedResponse.service, null, null);
            cursor.moveToFirst();
            // The count is what decides the insert; the earlier moveToFirst only positions the
            // cursor and is harmless on an empty result.
            if (cursor.getCount() <= 0) {
                String groupName = com.raltelin.multichat.util.Utils.getDefaultGroupName(parsedResponse.service);
                ContentValues values = new ContentValues();
                values.put("groupid", groupName);
                values.put("groupname", groupName);
                values.put("userservice", Integer.valueOf(parsedResponse.service));
                MultichatApplication.getInstance().getContentResolver().insert(com.raltelin.multichat.database.GroupsTable.CONTENT_URI, values);
            }
            cursor.deactivate();
            cursor.close();
        } catch (com.raltelin.multichat.parser.ParserException e) {
            // As in the sync-list handler, only ParserException is logged, and no group is
            // inserted.
            Log.e("SessionManager - onSyncCompleted", "ParserException");
        }
    }

    /**
     * Every response sends message 0 after 500 ms while the screen is active. A response that also
     * contains "eol" anywhere in its text then sends message 1 with the same delay. Message 0 is
     * queued first, so it reaches the handler before message 1.
     */
    private void onFollowListReceived(String response) {
        if (friendsHandler != null && FriendsFollowersFollowedActivity.isActive) {
            friendsHandler.sendEmptyMessageDelayed(0, 500L);
        }
        // "eol" marks the end of the list
        if (response.contains("eol") && friendsHandler != null && FriendsFollowersFollowedActivity.isActive) {
            friendsHandler.sendEmptyMessageDelayed(1, 500L);
        }
    }
}
