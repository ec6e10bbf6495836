/*
 * Looks up the stored account for service 6 and, if its loginState is 22, posts empty message 6 to
 * the ThemeHelper handler 1000 ms later. It then cancels the main activity's connectTimer and
 * connectTask.
 */
package com.raltelin.multichat;

import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.ui.ThemeHelper;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.TimerTask;

class AccountSixCheckTask extends TimerTask {
    @Override
    public void run() {
        final AccountValue yahooCorporateAccount = new AccountDao(CommonUtilFunctions.getContext()).findByService(6);
        if (yahooCorporateAccount != null) {
            if (yahooCorporateAccount.loginState == 22) {
                ThemeHelper.getInstance().getHandler().sendEmptyMessageDelayed(6, 1000);
            }
        }
        // Reached whether or not an account exists, so no further runs are scheduled on this
        // timer.
        MultichatMainActivity.connectTimer.cancel();
        MultichatMainActivity.connectTask.cancel();
    }
}
