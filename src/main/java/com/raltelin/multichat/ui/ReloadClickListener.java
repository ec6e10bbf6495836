/*
 * On tap, posts an empty message with code 0, delayed 200 ms, to the MPService session handler,
 * and does nothing when no handler is set.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.service.MPService;

class ReloadClickListener implements View.OnClickListener {
	final PullAndLoadListView listView;

	ReloadClickListener(PullAndLoadListView listView) {
		this.listView = listView;

	}

	@Override
	public void onClick(View v) {

		if (MPService.getInstance().getSession().getHandler() != null) MPService.getInstance().getSession().getHandler().sendEmptyMessageDelayed(0, 200);
	}

}
