/*
 * A splash screen that decides on resume whether to move on. If MultichatMainActivity was marked
 * minimized, it clears that mark, sets moveToBackPending on two other activities and sends the
 * task to the back. If paused or flag is set, it clears both and forwards to
 * SwipeFragmentsContainer, then finishes. The back key and the single Cancel menu item both post
 * message 7.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;

public class SplashScreen extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
	}
	
	@Override
	protected void onResume() {
		if(MultichatMainActivity.minimized){
			MultichatMainActivity.minimized = false;
			BuildUpdateActivity.moveToBackPending = true;
			ContractListActivity.moveToBackPending = true;
			
			// This runs before super.onResume, so the task is already going to the back when the
			// screen resumes.
			moveTaskToBack(true);	
		}
		
		super.onResume();		  

		if (MultichatMainActivity.paused || MultichatMainActivity.flag){
			MultichatMainActivity.paused = false;
			MultichatMainActivity.flag = false;

			Intent intent = new Intent();
			// With CLEAR_TOP, an existing SwipeFragmentsContainer is brought forward and the
			// activities above it are removed. SINGLE_TOP reuses that instance instead of
			// recreating it.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, SwipeFragmentsContainer.class);
			
			if(BuildUpdateActivity.restartedFromBack)
				BuildUpdateActivity.restartedFromBack = false;
			
			startActivity(intent);
			// Finishing keeps the splash out of the back stack once the container is shown.
			finish();
		}
		
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Each stop marks the application state as not restored.
		MultichatApplication.getInstance().setStateRestored(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.cancel).setIcon(R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { return true; }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)  {
		switch (item.getItemId()) {
			// Matches the id 1 given to the Cancel item in onCreateOptionsMenu.
			case 1:
				BaseActivity.postMessage(7);
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			BaseActivity.postMessage(7);  // cancel 
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
