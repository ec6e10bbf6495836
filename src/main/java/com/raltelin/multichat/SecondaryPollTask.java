/*
 * One-shot timer task that checks the stored account for service 4. If its loginState is 22, it
 * posts message 4 to the theme handler with a one-second delay. It then cancels
 * MultichatMainActivity's static waitTimer and waitTaskRef.
 */
package com.raltelin.multichat;

import java.util.TimerTask;

import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.ui.ThemeHelper;
import com.raltelin.multichat.util.CommonUtilFunctions;

class SecondaryPollTask extends TimerTask
{
  SecondaryPollTask()
  {
  }

  @Override
  public void run()
  {
    final AccountValue ac = new AccountDao(CommonUtilFunctions.getContext()).findByService(4);

    if ( ac != null )
    {
      if ( ac.loginState == 22 )
        ThemeHelper.getInstance().getHandler().sendEmptyMessageDelayed(4, 1000);
    }

    // Cancels the timer and the task whether or not the account exists.
    MultichatMainActivity.waitTimer.cancel();
    MultichatMainActivity.waitTaskRef.cancel();
  }
}
