/*
 * Binds a list of Member objects to themed friend rows. getView inflates a row only when none is
 * recycled and caches its views in a FriendViewHolder tag. On each bind it writes the member's
 * identifier and summary, then shows either a placeholder or an avatar loaded asynchronously. Each
 * loaded avatar id is also added to SessionManager.friendImageIds, which is session state shared
 * beyond this adapter.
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
import com.raltelin.multichat.session.Member;
import com.raltelin.multichat.util.ImageKind;

import java.util.List;

public class FriendsAdapter extends ArrayAdapter
{
    /**
     * Same list object handed to the ArrayAdapter superclass, so clear and add on the adapter
     * change what getCount and getView read here.
     */
    private List items;
    private LayoutInflater inflater;
    /**
     * Requested avatar width and height passed to the image loader, fixed at 80 in the
     * constructor.
     */
    private int iconSize;
    /**
     * Type code forwarded to the image loader and used to pick the placeholder drawable.
     */
    private int imageType;

    public FriendsAdapter(Context context, int textViewResourceId, List objects, int type)
    {
        super(context, textViewResourceId, (List)objects);

        iconSize = 80;

        this.items = objects;
        inflater = LayoutInflater.from(context);
        imageType = type;
    }

    public Member getContact(int position)
    {
        return (Member)items.get(position);
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return getContact(position);
    }


    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(com.raltelin.multichat.util.ThemeUtils.getFffsNodeLayout(), null);
            FriendViewHolder holder = new FriendViewHolder(this);
            holder.avatarImage = (RecyclingImageView) convertView.findViewById(R.id.fffsImage);
            holder.frameImage = (ImageView) convertView.findViewById(R.id.fffsImgMarco);
            holder.idText = (TextView) convertView.findViewById(R.id.fffsId);
            convertView.setTag(holder);
        }

        FriendViewHolder state = (FriendViewHolder) convertView.getTag();

        Member contact = (Member)items.get(position);

        state.contactId = contact.identifier;
        state.idText.setText(contact.summary);

        // Selected members get the placeholder drawable for imageType instead of a loaded avatar.
        if (contact.selected)
        {
            state.avatarImage.setImageResource(com.raltelin.multichat.util.CommonUtilFunctions.getNoImageDrawable(imageType));
        }
        else
        {
            state.picId = contact.avatar;
            com.raltelin.multichat.util.ImageLoader.getInstance().display(contact.avatar, state.avatarImage, iconSize, iconSize, "S", true, ImageKind.FRIENDS, (byte) imageType);
            com.raltelin.multichat.session.SessionManager.friendImageIds.add(contact.avatar);
        }

        return convertView;
    }

}
