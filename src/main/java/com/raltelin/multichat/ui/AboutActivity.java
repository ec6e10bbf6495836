/*
 * Shows the about screen with a version line built from a string resource plus the app's version.
 * In landscape it pushes the text block down by changing its margins, and the back key finishes
 * the activity.
 */
package com.raltelin.multichat.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ThemeUtils;

public class AboutActivity extends BaseActivity {
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    	
    	final int orientation = newConfig.orientation;

		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
    		LinearLayout aboutTextsLayout = (LinearLayout) findViewById(R.id.about_texts);
	    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) aboutTextsLayout.getLayoutParams();
	    	// Margins are in pixels, in the order left, top, right, bottom. The cast needs the
	    	// text block's parent to be a FrameLayout. Turning back to portrait does not reset
	    	// them.
	    	params.setMargins(0, 95, 0, 10);
	    	aboutTextsLayout.setLayoutParams(params);
	    }
    	
    }
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{	 
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
        setContentView(R.layout.about_screen);
        TextView ver = (TextView) findViewById(R.id.versionAbout);
        ver.setText(getString(R.string.version) + " " + CommonUtilFunctions.getAppVersion(this));
	    
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// After finishing, the key is still passed to the base handler.
			finish();
		}
			
		return super.onKeyDown(keyCode, event);
	}
}
