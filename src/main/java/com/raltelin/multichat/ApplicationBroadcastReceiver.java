/*
 * Receives broadcasts for the MultichatApplication it holds. onReceive switches on the broadcast's
 * result code, and since the switch has only a default case, every code simply returns.
 */
package com.raltelin.multichat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ApplicationBroadcastReceiver extends BroadcastReceiver
{
	final MultichatApplication	application;

	ApplicationBroadcastReceiver(MultichatApplication application)
	{
		this.application = application;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		switch(getResultCode())
		{
			default:
				return;
		}
	}
}
