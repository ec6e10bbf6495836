/*
 * Opens NotificationActivity and finishes at once. When the noActivityContext extra is true, it
 * first starts MultichatMainActivity from the application context.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.os.Bundle;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatMainActivity;

public class RedirectNotificationActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getIntent().getBooleanExtra("noActivityContext", false)){
			Intent intent = new Intent(getApplicationContext(), MultichatMainActivity.class);
			// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
		}
		
		Intent i = new Intent(RedirectNotificationActivity.this,NotificationActivity.class);
		startActivity(i);	
		finish();	//We have to close the current one
	}
}
