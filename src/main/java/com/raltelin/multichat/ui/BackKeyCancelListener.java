/*
 * Treats the back key on a dialog the same way CancelClickListener treats its cancel button:
 * cancel, set the preference, disconnect service code 2.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.util.AccountSyncManager;

class BackKeyCancelListener implements DialogInterface.OnKeyListener
{
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			dialog.cancel();
			Prefs.setPrefBool("is_HIDE_YHO_CHECKED", true);
			AccountSyncManager.INSTANCE.disconnectAccount(null, (byte) 2);
			// Only the back key is consumed; every other key returns false and keeps its default
			// handling.
			return true;
		}
		return false;
	}
}
