/*
 * Handles the long-press conversation menu. Choice 0 opens ChatWindowActivity for the row's
 * contact. Any other choice deletes the conversation: each chat row of the contact is deleted
 * through the session, then the local chat and message rows are removed. Observers are then
 * notified and the list adapter is re-applied.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.service.MPService;

class ConversationMenuListener implements DialogInterface.OnClickListener
{
    final ConversationLongClickListener owner;
    private final ContactViewHolder holder;

    ConversationMenuListener(final ConversationLongClickListener owner, ContactViewHolder holder)
    {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Index 0 opens the chat, and every other index falls through to deletion.
        if(which == 0)
        {
            String contactId = holder.contactId;
            Intent intent = new Intent(owner.list.getActivity(), ChatWindowActivity.class);
            intent.putExtra("szContactId", contactId);
            owner.list.startActivity(intent);
            dialog.dismiss();
        }
        else
        {
            // sqlEscapeString wraps the id in quotes and doubles any embedded quote, so a'b
            // becomes 'a''b'.
            String where = "contactid=" + DatabaseUtils.sqlEscapeString(String.valueOf(holder.contactId));
            // The session leaves each chat of the contact on the server (22) as it deletes it.
            Cursor chats = MultichatApplication.getInstance().getAppContext().getContentResolver().query(ChatInfoContract.contentUri, null, where, null, null);
            // This loop must run before the local delete below, because it reads userservice,
            // chatid and conversationid from the rows that the delete removes.
            while (chats.moveToNext())
                MPService.getInstance().getSession().deleteConversation(chats.getInt(chats.getColumnIndex("userservice")),
                        chats.getString(chats.getColumnIndex("chatid")), chats.getString(chats.getColumnIndex("conversationid")));
            chats.close();
                
            MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ChatInfoContract.contentUri,
                where,null);
            String where1 = "contactid=" + DatabaseUtils.sqlEscapeString(String.valueOf(holder.contactId));
            
            // Messages are removed with the same contact filter as the chat rows.
            MultichatApplication.getInstance().getAppContext().getContentResolver().delete(MessageContract.contentUri, where1, null);

            // Notifies any observers registered on both URIs, so loaders that watch them can
            // reload.
            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(ChatInfoContract.contentUri, null);
            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(MessageContract.contentUri, null);
            owner.list.adapter.notifyDataSetChanged();
            // Setting the adapter again makes the list rebind its rows from the adapter's current
            // data.
            owner.list.conversationList.setAdapter(owner.list.adapter);

            dialog.dismiss();
        }
    }
}
