package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ContactItemClickListener2 implements AdapterView.OnItemClickListener {

	final WithTagListDialog owner;
	
    ContactItemClickListener2(WithTagListDialog dialog) {
        this.owner = dialog;
    }

	@Override
	public void onItemClick (AdapterView parent, View view, int pos, long id) {
		CommonUtilFunctions.fadeIn(view, 1.0f, 0.4f);
		// The row view's tag must hold a WithTagViewHolder, which supplies the contact id and
		// service id passed on.
		WithTagViewHolder viewHolder = (WithTagViewHolder)view.getTag();
		String szUserIf = viewHolder.userIf;
		String szServiceId = String.valueOf(viewHolder.profileType);	
		Intent intProfile = new Intent();
		intProfile.putExtra("szContactId", szUserIf);
		// The service id is sent as the string form of profileType, so 3 becomes "3".
		intProfile.putExtra("szServiceId", szServiceId);		
		intProfile.setClass(owner.getContext(), ProfileActivity.class);
		owner.getContext().startActivity(intProfile);
	}
}
