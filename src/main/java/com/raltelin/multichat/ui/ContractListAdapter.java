/*
 * Lists contracts that have a contractid as one button per row, ordered by contractorder. The
 * cursor is queried once in the constructor and read by position in getView. Each button carries
 * its contract id as its tag for ContractItemClickListener, and a ContractViewHolder keeps the
 * button for recycled rows.
 */
package com.raltelin.multichat.ui;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.raltelin.multichat.R;
import com.raltelin.multichat.database.ContractsContract;

public class ContractListAdapter extends BaseAdapter
{
	final ContractListActivity activity;
	public ContractListAdapter(final ContractListActivity a, final Activity c) {
		activity = a;
		host = c;
		// managedQuery hands the cursor's lifecycle to the host activity.
		cursor = host.managedQuery(ContractsContract.contentUri, null, "contractid IS NOT NULL", null, "contractorder asc");
		if (cursor != null) {
			cursor.moveToFirst();
		}
		inflater= LayoutInflater.from(host);			
	}

	private Activity host;
	LayoutInflater inflater;

	private Cursor cursor;


	public int getCount() {
		// A null cursor gives an empty list.
		return cursor!=null?cursor.getCount():0;
	}
	public Object getItem(final int position) {
		return null;
	}
	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		View vi=convertView;
		String text = null;
		String contractId = null;
		if(cursor != null)
		{
		  // The cursor moves to the requested position before it is read, so text and contractId
		  // belong to this row. With a null cursor both stay null.
		  cursor.moveToPosition(position);
		  if(cursor != null)
		  {
		    text = cursor.getString(cursor.getColumnIndex("contracttext"));	
		    contractId = cursor.getString(cursor.getColumnIndex("contractid"));
		  }
		}

		// New rows get the click listener once. Recycled rows only refresh the tag and text, which
		// the listener reads when the button is clicked.
		if(vi == null)
		{
			vi=inflater.inflate(R.layout.contract_row, null);
			Button c = (Button)vi.findViewById(R.id.contract_summary);
			c.setOnClickListener(new ContractItemClickListener(this,c));
			c.setTag(contractId);
			c.setText(text);

			ContractViewHolder holder = new ContractViewHolder(this,c);
			vi.setTag(holder);	  
		}
		else
		{
			ContractViewHolder holder = (ContractViewHolder) vi.getTag();
			Button c = holder.getButton();
			c.setTag(contractId);
			c.setText(text);
		}

		return vi;
	}

}
