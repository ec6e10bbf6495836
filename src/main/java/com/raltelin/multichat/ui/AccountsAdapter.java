/*
 * Shows a fixed list of account rows, one per service code, with an icon, a name, a state label, a
 * username and an on/off toggle. Rows are built from the serviceStates map, not from the cursor
 * the constructor queries and observes. That map starts with default AccountValue entries, and
 * loadStates overwrites them with rows read through AccountDao. loadStates runs again inside every
 * notifyDataSetChanged. getView turns a list position into a service code, looks up that code's
 * state and passes it to bindView.
 */
package com.raltelin.multichat.ui;

import static com.raltelin.multichat.util.CommonUtilFunctions.logDebug;

import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ServiceCodes;

import java.util.HashMap;

public class AccountsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Cursor cursor;
	private MultichatMainActivity activity;
	
	/**
	 * Raw map from boxed Byte service code to AccountValue. Every put and get here passes a byte,
	 * so the keys stay Byte; an int key would never match.
	 */
	private HashMap serviceStates = new HashMap();
	//call( initStates() ) : First time the adapter is called. 
	//call loadStates : Every time the data changes. Each time the adapter is rendered.
	
	
	
	public AccountsAdapter(MultichatMainActivity activity) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		FeedAdapterObserver cursorObserver = new FeedAdapterObserver(this, new Handler());
		cursor = activity.managedQuery(AccountsContract.contentUri, null, null, null, null);
		cursor.registerContentObserver(cursorObserver);
		cursor.setNotificationUri(activity.getContentResolver(), AccountsContract.contentUri);
		this.initStates();
		// Stored states are read here only when the networkconfig preference is true. Otherwise
		// every row keeps its default state until notifyDataSetChanged calls loadStates.
		if (Prefs.getPrefBool("networkconfig", false)){
			this.loadStates();
		}
	}
	
	/**
	 * Maps a list position to a service code: 1 gives 3, 2 gives 5, 3 gives 4 and 4 gives 2.
	 * Position 0, or any other value, falls through to 6. With getCount at 4, only positions 0 to
	 * 3 are requested, so code 2 appears only when the menu flag allows a fifth row.
	 */
	private byte toServiceCode(int itemPosition) {
		int result = 6;
		switch(itemPosition) {
			case 1: result = 3; break;
			case 2: result = 5; break;
			case 3: result = 4; break;
			case 4: result = 2; break;
		}
		return (byte) result;
	}
	
	/**
	 * Seeds a default state for each code that toServiceCode can return. Code 2 is added only
	 * under the same isMenuVisible flag that gives getCount its fifth row.
	 */
	private void initStates() {
		this.serviceStates.put((byte) 3, this.createDefaultState());
		this.serviceStates.put((byte) 6, this.createDefaultState());
		this.serviceStates.put((byte) 4, this.createDefaultState());
		this.serviceStates.put((byte) 5, this.createDefaultState());
		if (CommonUtilFunctions.isMenuVisible)
			this.serviceStates.put((byte) 2, this.createDefaultState());
	}
	
	private void bindView(byte service,View theView, int status, int loginState, String username) {
		TextView usernameText = ((TextView) theView.findViewById(R.id.service_username));
		TextView stateText = ((TextView) theView.findViewById(R.id.service_state));	
		ImageView img = (ImageView)theView.findViewById(R.id.service_img);
		
		int resid = CommonUtilFunctions.getServiceIcon(service);
		
		
		
		img.setBackgroundResource(resid);
		
		TextView serviceName = (TextView)theView.findViewById(R.id.service_name);
		serviceName.setText(CommonUtilFunctions.getServiceDisplayName(service));
		final ProgressBar switchLoading = (ProgressBar) theView.findViewById(R.id.switchLoading);
		final ToggleButton switchAccount = (ToggleButton) theView.findViewById(R.id.switchAccount);
		
		switchAccount.setOnClickListener(new ToggleClickListener(this, switchAccount, service));

		
		// loginState 21 shows the presence text with the toggle on. 22 shows connecting, with a
		// spinner in place of the toggle. 23 shows offline. Any other value, such as the default
		// 24, shows not configured with the toggle off.
		if(loginState==21){
			stateText.setText("("+CommonUtilFunctions.getPresenceText(status,(byte)service, this.activity)+")");
			setSwitchState(switchLoading, switchAccount, LoadState.ON);
		}
		else if (loginState==22) { 
			stateText.setText("("+activity.getString(R.string.connecting)+")");
			setSwitchState(switchLoading, switchAccount, LoadState.LOADING);		
		}
		else  if (loginState==23) {
			stateText.setText("("+activity.getString(R.string.offline)+")");
			setSwitchState(switchLoading, switchAccount, LoadState.OFF);
		}
		else {
			stateText.setText("("+activity.getString(R.string.not_configured)+")");
			setSwitchState(switchLoading, switchAccount, LoadState.OFF);
		} 

		// A null or empty username leaves the layout's own username text in place and hides the
		// edit icon.
		if (username!=null && !username.equals("") ){
			usernameText.setText(username);
            ImageView editIcon = (ImageView) theView.findViewById(R.id.service_edit);
            editIcon.setVisibility(View.VISIBLE);
	    } else {
	    	ImageView editIcon = (ImageView) theView.findViewById(R.id.service_edit);
            editIcon.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * LOADING swaps the toggle for the progress bar. OFF and ON both show the toggle and differ
	 * only in whether it is checked.
	 */
	private void setSwitchState(ProgressBar progress, ToggleButton state, LoadState stateType){
		if (stateType == LoadState.OFF){
			progress.setVisibility(View.GONE);
			state.setVisibility(View.VISIBLE);
			state.setChecked(false);
		}
		else if (stateType == LoadState.LOADING) {
			progress.setVisibility(View.VISIBLE);
			state.setVisibility(View.GONE);
			state.setChecked(false);
		}
		else if (stateType == LoadState.ON){
			progress.setVisibility(View.GONE);
			state.setVisibility(View.VISIBLE);
			state.setChecked(true);
		}
	}
		
	/**
	 * Placeholder for a service with no stored row. loginState 24 matches none of bindView's
	 * cases, so such a row reads not configured.
	 */
	private AccountValue createDefaultState() {
		AccountValue result = new AccountValue();
		result.presenceCode = 9;
		result.loginState = 24;
		result.userName = null;
		return result;
	}

	/**
	 * This function makes the query to update the Accounts status
	 */
	private void loadStates() {
		byte service = 0;
		int listLength = ServiceCodes.serviceCodes.length;
		AccountDao dao = new AccountDao(this.activity);
		
		for(int k = 0; k<listLength; k++){
			service = ServiceCodes.serviceCodes[k];
			if (service != 2 || (service == 2 && (CommonUtilFunctions.isMenuVisible))){
				AccountValue currentState = dao.findByService(service);
				// A missing row is replaced by the default before the put, so an eligible service
				// never maps to null.
				if (currentState == null) {
					currentState = this.createDefaultState();
				}
				this.serviceStates.put(service, currentState);
			}	
		}
	}

	@Override
	public int getCount() {
		int viewSize = 4;
		if (CommonUtilFunctions.isMenuVisible)
			viewSize = 5;
		return viewSize;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call. convertView is returned only if inflating or
		// binding throws IllegalArgumentException.
		View view = convertView;			
		try {
			view = inflater.inflate(R.layout.new_accounts_node,parent,false);			
			byte service = toServiceCode(position);

			AccountValue stateValue = (AccountValue) serviceStates.get(service);

			bindView(service, view, stateValue.presenceCode, stateValue.loginState,
					stateValue.userName);
			view.setTag(service);
			
		}catch(IllegalArgumentException ex) {
			logDebug("AccountsAdapterAdapter-getView()-IllegalArgumentException", "  ---"+ex.getMessage());
		}
		return view;		
	}

	@Override
	public void notifyDataSetChanged() {
		// States are reloaded before super notifies observers, so the redrawn rows read the new
		// values.
		this.loadStates();	
		super.notifyDataSetChanged();
	} 
}
