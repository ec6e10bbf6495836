/*
 * Forwards a notification tap and closes at once: onCreate reads boolean extras from its launching
 * intent, may first start the main screen in a new task, then opens the chat or the fragments
 * screen and finishes in the same call. Both the main screen and one target can start from one
 * intent.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.os.Bundle;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatMainActivity;

/**
 * Target of the message notifications: opens the chat of szContactId (goToChat) or the main
 * screen's fragments (goToFragments), then closes.
 */
public class DummyActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starting from the application context, which is not an activity context, needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (getIntent().getBooleanExtra("noActivityContext", false)) {
			Intent intent = new Intent(getApplicationContext(), MultichatMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
		}

		// goToChat wins over goToFragments; with neither set, nothing but the optional main screen
		// opens.
		if (getIntent().getBooleanExtra("goToChat", false)) {
			Intent i = new Intent(DummyActivity.this, ChatWindowActivity.class);
			i.putExtra("szContactId", getIntent().getStringExtra("szContactId"));
			startActivity(i);
		} else if (getIntent().getBooleanExtra("goToFragments", false)) {
			startActivity(new Intent(DummyActivity.this, SwipeFragmentsContainer.class));
		}
		// Finishing inside onCreate keeps this activity from ever showing.
		finish();
	}
}
