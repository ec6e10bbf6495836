/*
 * Shows a dialog in which each view carries its action in its tag. A click runs that
 * MenuItemAction with selectedItem and cancels the dialog. Touches give press feedback.
 */
package com.raltelin.multichat.datatransfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelin.multichat.R;

import java.util.ArrayList;

public class ItemMenuDialog implements View.OnClickListener, View.OnTouchListener {

	private LinearLayout layout;
	private ArrayList items;
	private Object selectedItem;
	private Dialog dialog;
	private Context context;

	public ItemMenuDialog(Context context) {
		this.context = context;
		layout = new LinearLayout(context);
		items = new ArrayList();
		dialog = new Dialog(context);
		dialog.setContentView(layout);
	}

	@Override
	public void onClick(View view) {
		((MenuItemAction) view.getTag()).onSelect(selectedItem);
		dialog.cancel();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every touched view needs a non-null tag, and views tagged with R.string.header get no
		// feedback. On press, text turns light gray and images drop to alpha 100 of 255; release
		// restores them. Returning false leaves the event unconsumed, so the click still fires.
		if (!view.getTag().equals(R.string.header)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (view instanceof TextView)
					((TextView) view).setTextColor(Color.LTGRAY);
				if (view instanceof ImageView)
					((ImageView) view).setAlpha(100);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (view instanceof TextView)
					((TextView) view).setTextColor(Color.BLACK);
				if (view instanceof ImageView)
					((ImageView) view).setAlpha(255);
			}
		}
		return false;
	}
}
