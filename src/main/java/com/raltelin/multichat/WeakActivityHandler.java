/*
 * Handler that passes each message's what code to MultichatMainActivity.handleAction. It holds the
 * activity only through a weak reference, so queued messages do not keep it alive. Messages that
 * arrive after the activity is collected are dropped.
 */
package com.raltelin.multichat;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakActivityHandler extends Handler
{
	private final WeakReference activityRef;

	public WeakActivityHandler(MultichatMainActivity activity)
	{
		this.activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message message)
  {
    MultichatMainActivity mainActivity = (MultichatMainActivity) this.activityRef.get();
    if ( mainActivity != null )
    {
    	mainActivity.handleAction(message.what);
    }
  }
}
