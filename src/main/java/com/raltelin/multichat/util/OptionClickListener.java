/*
 * Signs the user out of one service when a dialog option is clicked, with optionType choosing the
 * service. It clears that service's stored data and notifications and sends a sign-out through the
 * running session. It then notifies observers of the account, feed and roster content so their
 * lists reload. Finally it either opens a login dialog for option 2 or builds a web dialog only to
 * clear its cookies.
 */
package com.raltelin.multichat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;

import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.ui.WebDialog;
import com.raltelin.multichat.ui.YahooLoginDialog;

class OptionClickListener implements DialogInterface.OnClickListener {

	final AccountSyncManager owner;
    /**
     * Service number passed as a byte to the data-clearing, notification and sign-out calls; 3 and
     * 6 are handled as a pair.
     */
    private final byte optionType;

	OptionClickListener(
        final AccountSyncManager owner,
        final byte optionType) {
        this.owner = owner;
        this.optionType = optionType;
    }

    @Override
    public void onClick(
        DialogInterface dialogInterface,
        int i) {
    	Context context = MultichatApplication.getInstance().getAppContext();

        // Obtener el content resolver
        ContentResolver contentResolver = context.getContentResolver();

        // Services 3 and 6 are always signed out together
        if (optionType == 3 || optionType == 6) {
        	// For either 3 or 6 both services are cleared and the poll timers cancelled, so
        	// choosing option 6 also signs out service 3.
        	CommonUtilFunctions.clearServiceData((byte) 3, true);
        	CommonUtilFunctions.clearServiceData((byte) 6, true);
        	SessionManager.cancelPollTimers();
        	MPNotificationManager.clearByService(3);
        	MPNotificationManager.clearByService(6);
        	MPService.getInstance().getSession().sendSignOut(3);
        	MPService.getInstance().getSession().sendSignOut(6);
        } else {
        	CommonUtilFunctions.clearServiceData(optionType, true);
        	MPNotificationManager.clearByService(optionType);
        	MPService.getInstance().getSession().sendSignOut(optionType);
        }

        // Notify the things
        contentResolver.notifyChange(AccountsContract.contentUri, null);
        contentResolver.notifyChange(FeedsContract.contentUri, null);
        contentResolver.notifyChange(RosterContract.contentUri, null);
        
        // Option 2 opens the login dialog at once; every other option builds a WebDialog with an
        // empty URL only to call clearCookies on it.
        if(optionType==2){
            YahooLoginDialog.showLoginDialog();
        }else{
            WebDialog auth = new WebDialog(CommonUtilFunctions.getContext(), "", optionType, false,
                    "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
            auth.clearCookies();
        }
    }
}
