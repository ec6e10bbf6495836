/*
 * Opens PostActivity for a tapped profile feed item, after a fade-in of the tapped row. It passes
 * the item's post id, the profile's contactId and the item's service id.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ProfilePostItemClickListener implements AdapterView.OnItemClickListener {

    final ProfileActivity activity;

    ProfilePostItemClickListener(ProfileActivity a) {
        activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped, so the list's first row never opens a post.
        if (position != 0) {
            CommonUtilFunctions.fadeIn(view, 1, 0.4f);
            FeedViewHolder3 holder;
            // Every other row's tag must be a FeedViewHolder3; any other tag would throw
            // ClassCastException.
            holder = (FeedViewHolder3) view.getTag();
            String szPostId = holder.feedId;
            String szUserId = holder.userId;
            String szSrvType = holder.serviceId;
            Intent intent = new Intent(CommonUtilFunctions.getContext(), PostActivity.class);
            intent.putExtra("szPostId", szPostId);
            intent.putExtra("szFeedUserId", activity.contactId);
            intent.putExtra("szUserService", szSrvType);
            CommonUtilFunctions.getContext().startActivity(intent);
        }
    }
}
