/*
 * Opens the chat screen for a tapped conversation row. It fades the row, reads the contact id
 * stored in the row's ContactViewHolder tag, and starts ChatWindowActivity with that id as the
 * szContactId extra.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ConversationItemClickListener implements AdapterView.OnItemClickListener 
{
    final ConversationsList list;

    ConversationItemClickListener(ConversationsList list)
    {
        this.list = list;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id)
    {
        CommonUtilFunctions.fadeIn(view, 1, 0.4f);

        // The row's tag must be a ContactViewHolder, or this cast throws.
        String contactId = ((ContactViewHolder) view.getTag()).contactId;

        Intent intent = new Intent(list.getActivity(), ChatWindowActivity.class);
        intent.putExtra("szContactId", contactId);
        list.startActivity(intent);
    }
}
