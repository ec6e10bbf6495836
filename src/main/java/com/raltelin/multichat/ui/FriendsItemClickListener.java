/*
 * Opens the profile screen for the tapped friend row. The intent is built from the ids cached in
 * the row's FriendViewHolder, and the target is marked as a user.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class FriendsItemClickListener implements AdapterView.OnItemClickListener
{
    final FriendsFollowersFollowedActivity activity;

    FriendsItemClickListener(FriendsFollowersFollowedActivity activity)
    {
        this.activity = activity;
    }

    public void onItemClick(AdapterView arg0, View view, int position, long id)
    {
        FriendViewHolder holder = (FriendViewHolder) view.getTag();
        // A row without a FriendViewHolder tag opens nothing.
        if (holder != null)
        {
            com.raltelin.multichat.util.CommonUtilFunctions.fadeIn(view, 1.0F, 0.4F);

            Intent intent = new Intent();
            intent.putExtra("szContactId", holder.contactId);
            intent.putExtra("szUserPicId", holder.picId);
            intent.putExtra("szUserType", "U");

            // List type 1 maps to service id 6 and any other list type maps to 5; the id travels
            // as a decimal string, for example "6".
            if (activity.listType == (byte)1)
            {
                intent.putExtra("szServiceId", String.valueOf((byte)6));
            }
            else
            {
                intent.putExtra("szServiceId", String.valueOf((byte)5));
            }

            intent.setClass(com.raltelin.multichat.util.CommonUtilFunctions.getContext(), ProfileActivity.class);
            com.raltelin.multichat.util.CommonUtilFunctions.getContext().startActivity(intent);
        }

    }
}
