/*
 * Shows a guide page in a WebView with JavaScript enabled, loading the URL read from the builds
 * table. Both the close button and the back key end the activity.
 */
package com.raltelin.multichat.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ThemeUtils;

public class UserGuideActivity extends BaseActivity {
	ProgressBar loadingBar;
	
	/**
	 * Sends the whole SELECT as the selection argument to the custom query URI and reads guideurl
	 * from the first row. A missing cursor, no rows, or a null value all give an empty string. The
	 * cursor is closed whenever one was returned.
	 */
	private String startMPService() {
		String result = "";
		Context ctx = CommonUtilFunctions.getContext();
		ContentResolver cr = ctx.getContentResolver();
		String where = "SELECT guideurl FROM builds"; 
		Cursor cur = cr.query(AuthorityConstants.customQueryUri, null, where, null, null);
		if (cur != null && cur.moveToFirst()){
			result = cur.getString(cur.getColumnIndex("guideurl"));
			if (result == null || result.equalsIgnoreCase("")){
				result = "";
			}
		}
		if (cur != null) {
			cur.close();
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.user_guide_layout);
		
		Button closeGuide = (Button) findViewById(R.id.go_back);
		closeGuide.setOnClickListener(new UserGuideCloseListener(this));
		
		loadingBar = (ProgressBar) findViewById(R.id.loadingGuide);
		
      		
        // Hardware acceleration is requested through the window flag only on Honeycomb (API 11)
        // and later, where that flag exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        	WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); 
        }
        
		WebView v = (WebView) findViewById(R.id.guideWebView);
		WebSettings wSettings = v.getSettings();
		wSettings.setJavaScriptEnabled(true);
		v.loadUrl(startMPService());
		v.setWebViewClient(new UserGuideWebViewClient(this));
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        
	        // Back only calls finish; the key event is still passed to super.
	        if (keyCode == KeyEvent.KEYCODE_BACK){
	        finish();
	        }
	        return super.onKeyDown(keyCode, event);
	    }
}
