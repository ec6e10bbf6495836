/*
 * A list view that handles its own item clicks. Tapping a row whose NewsViewHolder tag has a
 * non-empty action opens a WebDialog for that action on the shared context from
 * CommonUtilFunctions.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltelin.multichat.util.CommonUtilFunctions;

public class TelcelNewsList extends ListView implements AdapterView.OnItemClickListener{
		
	public TelcelNewsList(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		
		NewsViewHolder holder = (NewsViewHolder) v.getTag();
		
		// Rows with a null or empty action ignore the tap, as does any tap while no shared context
		// is set.
		if(holder.action != null && ! holder.action.equalsIgnoreCase("") && 
				CommonUtilFunctions.getContext() != null)
			new WebDialog(CommonUtilFunctions.getContext(), holder.action, (byte) 0, true, "").show();
	}
}
