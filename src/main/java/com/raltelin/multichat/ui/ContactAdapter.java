/*
 * Binds a list of Member objects to recycled list cells. Each cell shows the member's summary,
 * either a placeholder picture or an asynchronously loaded avatar, and a watermark chosen by the
 * member's title value. The adapter keeps the same list instance it hands to ArrayAdapter, so
 * clearItems and the inherited clear and add methods all change one shared list. Each cell's
 * holder stores the ids that ContactItemClickListener later reads to open a profile.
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
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.List;

public class ContactAdapter extends ArrayAdapter {
	/**
	 * Same list instance given to the superclass; getCount and getView read it directly.
	 */
	private List items;
	private LayoutInflater inflater;
	/**
	 * Passed as both width and height to the image loader for every avatar.
	 */
	private final int imageSize = 80;

	@SuppressWarnings("unchecked")
	public ContactAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.inflater = LayoutInflater.from(context);
	}

	public Member getContact(int position) {
		return (Member) items.get(position);
	}

	/**
	 * Clears the list so it can be replaced with new info
	 */
	public void clearItems() {
		// Clearing the list directly skips ArrayAdapter's own change notification, so the explicit
		// notify below is what makes the view redraw.
		items.clear();
		notifyDataSetChanged();
	}

	/** Number of contacts in the list. */
	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getContact(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder2 holder;
		// A null convertView means no recycled cell is available, so the themed layout is inflated
		// and its child views are cached in a holder stored as the view's tag. Otherwise that
		// stored holder is reused.
		if (convertView == null) {
			convertView = inflater.inflate(ThemeUtils.getFffsNodeLayout(), null);
			holder = new ContactViewHolder2(this);
			holder.image = (RecyclingImageView) convertView
					.findViewById(R.id.fffsImage);
			holder.frame = (ImageView) convertView.findViewById(R.id.fffsImgMarco);
			holder.idText = (TextView) convertView.findViewById(R.id.fffsId);
			holder.watermark = (ImageView) convertView.findViewById(R.id.fffsWatermark);

			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder2) convertView.getTag();
		}

		Member listMember = (Member) items.get(position);

		// Set the values
		holder.contactId = listMember.identifier;
		holder.idText.setText(listMember.summary);
		holder.watermark.setVisibility(View.VISIBLE);

		// Load the image
		// check if the member is selected or not
		if (listMember.selected) {
			// Selected members get a placeholder drawable picked from the numeric title, so the
			// title must parse as an int or this throws NumberFormatException.
			holder.image.setImageResource(CommonUtilFunctions
					.getNoImageDrawable(Integer
							.parseInt(listMember.title)));
		} else {
			// Unselected members load their avatar asynchronously, and the avatar id is also added
			// to the session's friendImageIds collection. The title is parsed as a byte here, so
			// it must lie in the range -128 to 127.
			holder.pictureId = listMember.avatar;
			ImageLoader.getInstance().display(listMember.avatar, holder.image, imageSize,
					imageSize, "S", true,
					ImageKind.FRIENDS, Byte.parseByte(listMember.title));
			SessionManager.friendImageIds.add(listMember.avatar);
		}

		// Watermark by title: "6" picks one of two backgrounds depending on whether the nickname
		// equals "T", "5" has its own, and any other value clears the background with resource 0.
		// Because cells are recycled, that clear removes a previous member's watermark.
		if (listMember.title.equals(String.valueOf(6))) {
			if (listMember.nickname.equals("T")) {
				holder.watermark
						.setBackgroundResource(R.drawable.post_facebook_check_dk);
			} else {
				holder.watermark.setBackgroundResource(R.drawable.icon_facebook);
			}

		} else if (listMember.title.equals(String.valueOf(5))) {
			holder.watermark.setBackgroundResource(R.drawable.icon_twitter);
		} else {
			holder.watermark.setBackgroundResource(0);
		}
		// Stored so the item click listener can decide which service id it sends to the profile
		// screen.
		holder.serviceId = listMember.title;
		return convertView;
	}
}
