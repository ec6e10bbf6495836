/*
 * Keeps a contract row's button so ContractListAdapter can rebind recycled rows without searching
 * the view again.
 */
package com.raltelin.multichat.ui;

import android.widget.Button;

class ContractViewHolder {
	final ContractListAdapter adapter;
	public ContractViewHolder(final ContractListAdapter c, final Button b) {
		adapter = c;
		button = b;
	}

	private Button button;

	public Button getButton() {
		return button;
	}
}
