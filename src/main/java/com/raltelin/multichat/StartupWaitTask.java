/*
 * Background task that blocks on the activity's lock until another thread notifies it. Then, on
 * the UI thread, it opens SwipeFragmentsContainer and finishes the activity if
 * MultichatMainActivity.paused or flag is set. doInBackground yields null both after a notify and
 * after an interrupt.
 */
package com.raltelin.multichat;

import android.content.Intent;
import android.os.AsyncTask;

import com.raltelin.multichat.ui.BuildUpdateActivity;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;

class StartupWaitTask extends AsyncTask
{
  final MultichatMainActivity activity;

  StartupWaitTask(MultichatMainActivity activity)
  {
    this.activity = activity;
  }

  protected String awaitSignal(Void[] params)
  {
    synchronized (this.activity.lock)
    {
      try
      {
        // wait needs the lock's monitor, hence the synchronized block; it returns after a notify
        // on this same lock.
        this.activity.lock.wait();
        return null;
      }
      catch (InterruptedException e)
      {
      }
    }
    return null;
  }

  @Override
  protected Object doInBackground(Object... params)
  {
    return awaitSignal((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result)
  {
    openNextScreen((String) result);
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
  }

  protected void openNextScreen(String result)
  {
    if ((MultichatMainActivity.paused) || (MultichatMainActivity.flag))
    {
      Intent intent = new Intent();
      // 536870912 is FLAG_ACTIVITY_SINGLE_TOP and 67108864 is FLAG_ACTIVITY_CLEAR_TOP.
      intent.setFlags(536870912);
      intent.addFlags(67108864);
      intent.setClass(this.activity, SwipeFragmentsContainer.class);
      // Resets restartedFromBack before launching.
      if (BuildUpdateActivity.restartedFromBack)
        BuildUpdateActivity.restartedFromBack = false;
      this.activity.startActivity(intent);
      this.activity.finish();
    }
  }
}
