/*
 * One-shot timer task that checks the stored account for service 5. If its loginState is 22, it
 * posts message 5 to the theme handler with a one-second delay. It then cancels
 * MultichatMainActivity's static pollTimer and pollTask.
 */
package com.raltelin.multichat;

import java.util.TimerTask;

import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.ui.ThemeHelper;
import com.raltelin.multichat.util.CommonUtilFunctions;

class DelayedPollTask extends TimerTask
{
  DelayedPollTask()
  {
  }

  @Override
  public void run()
  {
    final AccountValue ac = new AccountDao(CommonUtilFunctions.getContext()).findByService(5);

    if ( ac != null )
    {
      if ( ac.loginState == 22 )
        ThemeHelper.getInstance().getHandler().sendEmptyMessageDelayed(5, 1000);
    }

    // Cancels the timer and the task whether or not the account exists, so their scheduled runs
    // stop after this one.
    MultichatMainActivity.pollTimer.cancel();
    MultichatMainActivity.pollTask.cancel();
  }

}
