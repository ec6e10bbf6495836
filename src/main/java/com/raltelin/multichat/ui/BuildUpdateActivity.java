/*
 * Shows an update notice whose title, body, button labels, mandatory flag, build id and URL all
 * come from intent extras copied into a BuildInfoResponse. The positive button gets an
 * OpenBrowserClickListener and the negative one a BuildUpdateClickListener, and the back key posts
 * message 3.
 */
package com.raltelin.multichat.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.session.BuildInfoResponse;
import com.raltelin.multichat.session.Scope;

import java.util.Objects;

public class BuildUpdateActivity extends BaseActivity {
    
	private TextView bodyView,  titleView;
	private Button negativeButton, positiveButton;
	public static boolean restartedFromBack = false;
	/**
	 * When a caller sets this, the next creation sends the task to the background once and clears
	 * the flag.
	 */
	public static boolean moveToBackPending = false;
	BuildInfoResponse buildInfo = new BuildInfoResponse(Objects.requireNonNull(new Scope()));
	String lastCancelledBuild;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Set before anything else on every creation, even one that moves the task to the back.
		Prefs.setPrefBool("MUST_RESTART_SESSION", true);
        // moveTaskToBack runs before super.onCreate, and the screen is still built afterwards.
        if(moveToBackPending) {
        	moveToBackPending = false;
        	moveTaskToBack(true);
        }
		
        super.onCreate(savedInstanceState);
        lastCancelledBuild = getIntent().getStringExtra("lastCancelledBuild");
        
        // Missing extras leave mandatory false and the strings null. The extra keys keep the
        // m_b/m_sz prefixes, so senders must use exactly these names.
        buildInfo.mandatory = getIntent().getBooleanExtra("buildInfo.m_bMandatory", false);
        buildInfo.buildId = getIntent().getStringExtra("buildInfo.m_szBuild");
        buildInfo.serverText = getIntent().getStringExtra("buildInfo.m_szServerText");
        buildInfo.cancelText = getIntent().getStringExtra("buildInfo.m_szCancelText");
        buildInfo.title = getIntent().getStringExtra("buildInfo.m_szTitle");
        buildInfo.buildUrl = getIntent().getStringExtra("buildInfo.m_szURL");
        buildInfo.urlText = getIntent().getStringExtra("buildInfo.m_szURLText");
		
        setContentView(R.layout.build_update_screen);
        
        titleView = (TextView) findViewById(R.id.build_title);
        bodyView = (TextView) findViewById(R.id.build_text);
        positiveButton = (Button) findViewById(R.id.build_positive_button);
        negativeButton = (Button) findViewById(R.id.build_negative_button);
        
        // A null title, text or label shows as empty text.
        titleView.setText(buildInfo.title);
        bodyView.setText(buildInfo.serverText);
        positiveButton.setText(buildInfo.urlText);
        negativeButton.setText(buildInfo.cancelText);
        
        positiveButton.setOnClickListener(new OpenBrowserClickListener(this));
        
        negativeButton.setOnClickListener(new BuildUpdateClickListener(this));
        
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == android.view.KeyEvent.KEYCODE_BACK){    
    		postMessage(3);
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
}
