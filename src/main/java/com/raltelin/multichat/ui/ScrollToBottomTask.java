package com.raltelin.multichat.ui;

class ScrollToBottomTask implements Runnable {

	final ChatWindowActivity activity;
	
	ScrollToBottomTask(ChatWindowActivity activity) {
		this.activity = activity;
	}	

	@Override
	public void run() {
		// Selects the last row, for example index 9 when there are 10 rows.
		activity.messageList.setSelection(ChatWindowActivity.messageAdapter.getCount() - 1);
	}

}
