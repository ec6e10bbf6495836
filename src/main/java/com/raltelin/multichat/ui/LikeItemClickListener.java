/*
 * Opens the profile of the tapped liker with its cached contact and picture ids, always as a user
 * on service 6.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LikeItemClickListener implements AdapterView.OnItemClickListener
{
    final LikeListActivity activity;

    LikeItemClickListener(LikeListActivity activity)
    {
        this.activity = activity;
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        // Expects every row to carry the LikeViewHolder tag that LikeAdapter sets when it inflates
        // a row.
        LikeViewHolder holder = (LikeViewHolder) view.getTag();
        com.raltelin.multichat.util.CommonUtilFunctions.fadeIn(view, 1.0F, 0.4F);

        Intent intent = new Intent();
        intent.putExtra("szContactId", holder.contactId);
        intent.putExtra("szUserPicId", holder.picId);
        intent.putExtra("szUserType", "U");

        // The service id is fixed and is sent as the string form of 6.
        intent.putExtra("szServiceId", String.valueOf((byte)6));

        intent.setClass(com.raltelin.multichat.util.CommonUtilFunctions.getContext(), ProfileActivity.class);
        com.raltelin.multichat.util.CommonUtilFunctions.getContext().startActivity(intent);
    }
}
