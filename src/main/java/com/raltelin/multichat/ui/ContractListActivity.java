/*
 * Lists contracts through ContractListAdapter under a title that a caller may set beforehand in
 * the static title field. Creating the activity sets MUST_RESTART_SESSION and, if
 * moveToBackPending is set, sends the task to the back once. The back key posts message 7.
 */
package com.raltelin.multichat.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.util.ThemeUtils;

public class ContractListActivity extends BaseActivity {

	public static boolean moveToBackPending = false;
	static String defaultTitle = "";
	public static String title = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Prefs.setPrefBool("MUST_RESTART_SESSION", true);
        if(moveToBackPending) {
        	// Cleared before moving, so later creations do not repeat it.
        	moveToBackPending = false;
        	moveTaskToBack(true);
        }
        
        super.onCreate(savedInstanceState);
        
        ThemeUtils.applyTheme(this);
        
        setContentView(R.layout.contract_list);
        // With title null, the layout's own text stays.
        if(title != null){
	        TextView contracts_title = (TextView) findViewById(R.id.contracts_title);
	        contracts_title.setText(title);
		}

        ListView contractList = (ListView) findViewById(R.id.contractList);
        contractList.setAdapter( new ContractListAdapter(this, this));
        
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			postMessage(7);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
