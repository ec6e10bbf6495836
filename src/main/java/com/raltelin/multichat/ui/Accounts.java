/*
 * List view of accounts: tapping a row reads that row view's tag as a byte id and asks the account
 * sync manager to refresh that account.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.util.AccountSyncManager;

public class Accounts extends ListView implements AdapterView.OnItemClickListener {
	
	MultichatMainActivity mainActivity;

    public Accounts(Context context,
                        AttributeSet attrs) {
	       	
        super(context, attrs);
        
        this.mainActivity = (MultichatMainActivity) context;
        
        setOnItemClickListener(this);
        
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// parseByte throws NumberFormatException unless the tag is a number from -128 to 127.
		byte SID = Byte.parseByte(arg1.getTag().toString());
		AccountSyncManager.INSTANCE.refreshAccountById(SID, true);
		
	}

}
