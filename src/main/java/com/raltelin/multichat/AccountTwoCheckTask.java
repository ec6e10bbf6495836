package com.raltelin.multichat;

import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.ui.ThemeHelper;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.TimerTask;

/**
 * Runs once. If the service 2 account is in loginState 22, it posts message 2 to the UI handler
 * after 1 s. It then cancels the main activity's reconnectTimer and reconnectTaskRef.
 */
class AccountTwoCheckTask extends TimerTask {
    @Override
    public void run() {
        final AccountValue yahooMobileAccount = new AccountDao(CommonUtilFunctions.getContext()).findByService(2);
        if (yahooMobileAccount != null) {
            if (yahooMobileAccount.loginState == 22) {
                ThemeHelper.getInstance().getHandler().sendEmptyMessageDelayed(2, 1000);
            }
        }

        MultichatMainActivity.reconnectTimer.cancel();
        MultichatMainActivity.reconnectTaskRef.cancel();
    }
}
