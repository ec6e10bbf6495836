/*
 * Looks up the stored account for service 3 and, if its loginState is 22, posts empty message 3 to
 * the ThemeHelper handler 1000 ms later. It then cancels the main activity's retryTimer and
 * retryTask.
 */
package com.raltelin.multichat;

import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.ui.ThemeHelper;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.TimerTask;

class AccountThreeCheckTask extends TimerTask {
    @Override
    public void run() {
        final AccountValue myspaceCorporateAccount = new AccountDao(CommonUtilFunctions.getContext()).findByService(3);
        if (myspaceCorporateAccount != null) {
            if (myspaceCorporateAccount.loginState == 22) {
                ThemeHelper.getInstance().getHandler().sendEmptyMessageDelayed(3, 1000);
            }
        }
        // Reached whether or not an account exists, so no further runs are scheduled on this
        // timer.
        MultichatMainActivity.retryTimer.cancel();
        MultichatMainActivity.retryTask.cancel();
    }
}
