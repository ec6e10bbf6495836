/*
 * Binds Participant entries to themed rows in the like list, reusing the friends row layout and
 * view ids. getView inflates a row only when none is recycled and caches its views in a
 * LikeViewHolder. It then writes the participant's key and role, and shows either a placeholder or
 * an avatar loaded asynchronously, whose id it also records in SessionManager.friendImageIds.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.session.Participant;
import com.raltelin.multichat.util.ImageKind;

import java.util.List;

public class LikeAdapter extends ArrayAdapter
{
    /**
     * Shared with the ArrayAdapter superclass, so LikeListUpdater's clear and add calls change
     * what this adapter reads.
     */
    private List items;
    private LayoutInflater inflater;
    private int iconSize;
    /**
     * Fixed type code 6, used for the placeholder drawable and passed to the image loader.
     */
    private int imageType = 6;

    public LikeAdapter(Context context, int textViewResourceId, List objects)
    {
        super(context, textViewResourceId, (List)objects);

        iconSize = 80;

        this.items = objects;
        inflater = LayoutInflater.from(context);
    }

    public Participant getLike(int position)
    {
        return (Participant)items.get(position);
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return getLike(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(com.raltelin.multichat.util.ThemeUtils.getFffsNodeLayout(), null);
            LikeViewHolder holder = new LikeViewHolder(this);
            holder.avatarImage = (RecyclingImageView) convertView.findViewById(R.id.fffsImage);
            holder.frameImage = (ImageView) convertView.findViewById(R.id.fffsImgMarco);
            holder.idText = (TextView) convertView.findViewById(R.id.fffsId);
            convertView.setTag(holder);
        }

        // A recycled row keeps its holder, so contactId and the text are rewritten on each bind.
        LikeViewHolder state = (LikeViewHolder) convertView.getTag();

        Participant like = (Participant)items.get(position);

        state.contactId = like.key;
        state.idText.setText(like.role);

        //If muted, Background set with single image
        //else, set FriendImage
        if (like.muted)
        {
            state.avatarImage.setImageResource(com.raltelin.multichat.util.CommonUtilFunctions.getNoImageDrawable(imageType));
        }
        else
        {
            // picId is set only for participants who are not muted; LikeItemClickListener passes
            // it on to the profile screen.
            state.picId = like.avatar;
            com.raltelin.multichat.util.ImageLoader.getInstance().display(like.avatar, state.avatarImage, iconSize, iconSize, "S", true, ImageKind.FRIENDS, (byte) imageType);
            com.raltelin.multichat.session.SessionManager.friendImageIds.add(like.avatar);
        }

        return convertView;
    }

}
