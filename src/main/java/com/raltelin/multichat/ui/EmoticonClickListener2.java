package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

class EmoticonClickListener2 implements View.OnClickListener {

	final ChatWindowActivity activity;
	
    private final EditText text;

    EmoticonClickListener2(ChatWindowActivity activity, EditText text) {
    	this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // The tapped ImageView's tag is the text that gets inserted, and a null tag appends
        // "null".
        String szText = "" + ((ImageView) v).getTag();
        text.append(szText);
        text.requestFocus();
        // The activity's current dialog closes after the insertion.
        activity.currentDialog.dismiss();
    }
}
