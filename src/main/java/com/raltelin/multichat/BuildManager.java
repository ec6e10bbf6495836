package com.raltelin.multichat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.database.ContractsContract;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.BuildInfoResponse;
import com.raltelin.multichat.session.Conversation;
import com.raltelin.multichat.session.Counter;
import com.raltelin.multichat.session.Header;
import com.raltelin.multichat.session.Link;
import com.raltelin.multichat.session.ProtocolConverter;
import com.raltelin.multichat.ui.BuildUpdateActivity;
import com.raltelin.multichat.ui.ContractListActivity;
import com.raltelin.multichat.ui.NewSettings;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.Iterator;
import java.util.Map;

/**
 * Handles the contract, billing and account replies that SessionManager hands on unparsed: it
 * keeps the contract table for ContractListActivity and ContractActivity, shows the server's
 * messages and sends the identification SMS the server asks for. It also offers the new build that
 * the init reply names.
 */
public class BuildManager {

    /**
     * The init reply's build offer (UpdateHandler; none without newBuild): settings shows its
     * update button, and BuildUpdateActivity opens unless the user already put off this optional
     * build (builds.lastcancelledbuild).
     */
    public static void handleBuildInfo(String payload, int type) {
        try {
            BuildInfoResponse build = (BuildInfoResponse) ProtocolConverter.parseMessage(payload, type);
            if (build.buildId == null)
                return;
            NewSettings.showBuildUpdate = true;
            Context context = MultichatApplication.getInstance().getAppContext();
            String lastCancelledBuild = null;
            Cursor cursor = context.getContentResolver().query(AuthorityConstants.customQueryUri, null, "select lastcancelledbuild from builds", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    lastCancelledBuild = cursor.getString(0);
                cursor.close();
            }
            if (!build.mandatory && build.buildId.equals(lastCancelledBuild))
                return;
            Intent offer = new Intent(context, BuildUpdateActivity.class);
            offer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            offer.putExtra("lastCancelledBuild", lastCancelledBuild);
            offer.putExtra("buildInfo.m_bMandatory", build.mandatory);
            offer.putExtra("buildInfo.m_szBuild", build.buildId);
            offer.putExtra("buildInfo.m_szServerText", build.serverText);
            offer.putExtra("buildInfo.m_szCancelText", build.cancelText);
            offer.putExtra("buildInfo.m_szTitle", build.title);
            offer.putExtra("buildInfo.m_szURL", build.buildUrl);
            offer.putExtra("buildInfo.m_szURLText", build.urlText);
            context.startActivity(offer);
        } catch (ResponseException e) {
            CommonUtilFunctions.logDebug("BuildManager", "buildInfo: " + e.getMessage());
        }
    }

    /**
     * contractOptions (78): the offered options replace the contract rows, and the list opens.
     */
    public static void handleContractResponse(String payload, int type) {
        try {
            Conversation options = (Conversation) ProtocolConverter.parseMessage(payload, type);
            Context context = MultichatApplication.getInstance().getAppContext();
            ContractListActivity.title = options.title;
            context.getContentResolver().delete(ContractsContract.contentUri, null, null);
            for (Iterator it = options.items.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry option = (Map.Entry) it.next();
                ContentValues values = new ContentValues();
                values.put("contractid", (String) option.getKey());
                values.put("contracttext", ((Counter) option.getValue()).label);
                values.put("contractorder", ((Counter) option.getValue()).count);
                context.getContentResolver().insert(ContractsContract.contentUri, values);
            }
            context.getContentResolver().notifyChange(ContractsContract.contentUri, null);
            Intent list = new Intent(context, ContractListActivity.class);
            list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(list);
        } catch (ResponseException e) {
            CommonUtilFunctions.logDebug("BuildManager", "contractOptions: " + e.getMessage());
        }
    }

    /**
     * getContractSucceed (79) gives the contract's row status 1, getContractFailed (80) status 2;
     * ContractActivity shows the continue or the back button for them.
     */
    public static void handleContractDetails(String payload, int type) {
        try {
            Conversation contract = (Conversation) ProtocolConverter.parseMessage(payload, type);
            Context context = MultichatApplication.getInstance().getAppContext();
            ContentValues values = new ContentValues();
            values.put("title", contract.title);
            values.put("contracttext", contract.detail);
            values.put("status", contract.archived ? 2 : 1);
            if (!contract.archived) {
                values.put("sincedate", contract.subject);
                values.put("expirationdate", contract.label);
                values.put("renewable", contract.active);
            }
            if (context.getContentResolver().update(ContractsContract.contentUri, values, "contractid=?", new String[]{contract.name}) == 0) {
                values.put("contractid", contract.name);
                context.getContentResolver().insert(ContractsContract.contentUri, values);
            }
            context.getContentResolver().notifyChange(ContractsContract.contentUri, null);
        } catch (ResponseException e) {
            CommonUtilFunctions.logDebug("BuildManager", "contract: " + e.getMessage());
        }
    }

    /**
     * billingTimeout (127): parsing sets whether auto-subscription can be cancelled; the paid
     * session is over, so the app restarts as on any expired session.
     */
    public static void handleSessionExpired(String payload, int type) {
        try {
            ProtocolConverter.parseMessage(payload, type);
            MPService.getInstance().getSession().restartApp();
        } catch (ResponseException e) {
            CommonUtilFunctions.logDebug("BuildManager", "billingTimeout: " + e.getMessage());
        }
    }

    /**
     * getBalanceFailed (130): the server's title and message in a dialog.
     */
    public static void handleDialogMessage(String payload, int type) {
        try {
            Link message = (Link) ProtocolConverter.parseMessage(payload, type);
            Context context = CommonUtilFunctions.getContext();
            // A dialog needs a visible activity; without one the message is dropped.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context).setTitle(message.text).setMessage(message.code)
                        .setPositiveButton(R.string.alert_dialog_Ok, null).show();
            }
        } catch (ResponseException e) {
            CommonUtilFunctions.logDebug("BuildManager", "dialog: " + e.getMessage());
        }
    }

    /**
     * balanceResponse (5): shown like any other server message.
     */
    public static void handleBalanceResponse(String payload, int type) {
        handleDialogMessage(payload, type);
    }

    /**
     * sendIdentificationSMS (38): sends the given text to the given number.
     */
    public static void handleAccountInfo(String payload, int type) {
        try {
            Header sms = (Header) ProtocolConverter.parseMessage(payload, type);
            MultichatApplication.getInstance().sendSms(sms.hint, sms.label);
        } catch (ResponseException e) {
            CommonUtilFunctions.logDebug("BuildManager", "sendIdentificationSMS: " + e.getMessage());
        }
    }

    /**
     * Reads the first attribute of the raw reply, as other flag replies are read: 'true' in any
     * case is enabled.
     */
    public static boolean isEnabled(String payload, int type) {
        String[] parts = payload.split("'");
        return parts.length > 1 && parts[1].equalsIgnoreCase("true");
    }
}
