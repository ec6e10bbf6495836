/*
 * Opens ContractActivity for the contract whose id is stored in the clicked button's tag, and also
 * records that id in ContractListActivity.defaultTitle.
 */
package com.raltelin.multichat.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ContractItemClickListener implements View.OnClickListener {
	private final Button button;

	ContractItemClickListener(final ContractListAdapter c, final Button b) {
		adapter = c;
		button = b;
	}

	final ContractListAdapter adapter;
	@Override
	public void onClick(final View v) {
		// The tag is read at click time. ContractListAdapter.getView resets it on every bind, so a
		// recycled button carries its current row's id.
		ContractListActivity.defaultTitle = button.getTag().toString();
			
		final Intent myIntent = new Intent(adapter.activity.getApplicationContext(), ContractActivity.class);
		myIntent.putExtra("ContractId", ContractListActivity.defaultTitle);
		try
		{		    		
			adapter.activity.startActivity(myIntent);
		}
		catch (final ActivityNotFoundException ex){
            CommonUtilFunctions.logDebug("ContractListActivity - onItemClick -> StartActivity - ",ex.getMessage());
		}
		
	
	}
}
