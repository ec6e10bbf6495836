package com.raltelin.multichat.ui;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.MessageContract;

import java.util.TimerTask;

class MessageCleanupTask extends TimerTask{
	final ChatWindowActivity activity;
	
	MessageCleanupTask(ChatWindowActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * If timerRunning is set, this tick only clears the flag and skips the delete. Otherwise it
	 * deletes this conversation's messages with timestamps after startTimestamp and up to
	 * timestampMinus20s(), compared as quoted strings, then notifies observers of the message URI.
	 */
	@Override
	public void run(){
		if (this.activity.timerRunning) {
			this.activity.timerRunning = false;
			return;
		}
		else {
			String sql_condition = "timestamp" + "<='" + this.activity.timestampMinus20s() + "'" + " AND " + "timestamp" + ">'" + this.activity.startTimestamp + "'" + " AND " + "conversationid" + "='" + this.activity.conversationId + "'";

			MultichatApplication.getInstance().getAppContext().getContentResolver().delete(MessageContract.contentUri, sql_condition, null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(MessageContract.contentUri, null);
		}
	}
}
