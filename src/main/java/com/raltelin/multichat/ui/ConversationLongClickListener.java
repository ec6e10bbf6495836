/*
 * Shows a menu built from the converstaion_items array for a long-pressed conversation row, and
 * hands the row's holder to ConversationMenuListener to act on the choice.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;

class ConversationLongClickListener implements AdapterView.OnItemLongClickListener 
{
    final ConversationsList list;

    ConversationLongClickListener(ConversationsList list)
    {
        this.list = list;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(CommonUtilFunctions.getContext() != null)
        {
            ContactViewHolder holder = (ContactViewHolder) view.getTag();
            AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtilFunctions.getContext());
            builder.setTitle("").setItems(R.array.converstaion_items, new ConversationMenuListener(this, holder));
            builder.create();
            builder.show();
        }
        // Returning true consumes the long press, so the list does not also deliver a normal item
        // click; this happens even when no dialog was shown.
        return true;
    }
}
