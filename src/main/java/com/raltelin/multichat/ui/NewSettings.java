/*
 * Builds a settings screen whose checkboxes and rows are bound to preference keys through Prefs,
 * with each row and checkbox getting a listener object constructed with this activity. Ringtone
 * choice goes through launchRingtonePicker, which records in editingFavorite which of the two
 * tones is being edited before starting the system picker; onActivityResult reads that flag to
 * pick the subtitle and preference key for the returned URI and to set enable_sound. The theme
 * dialog is inflated anew on each showThemeDialog call, rebinding the radio-button fields before
 * selectCurrentTheme checks the stored theme. Two static flags decide whether the
 * auto-subscription and build-update rows are shown, and the build-update URL is read from a
 * builds table through a custom query URI.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.util.ThemeUtils;

public class NewSettings extends BaseActivity{

	private RelativeLayout ringtoneRow, favoriteRingtoneRow, statusBarRow, nudgeRow, animationsRow, licenseRow, privacyRow, aboutRow, themeRow;
	/**
	 * Package-private, so other classes in this package can reach these checkboxes directly.
	 */
	CheckBox statusBarCheck, nudgeCheck, animationsCheck;
	private CheckBox silenceCheck;
	
	private Button backButton, cancelAutoButton, buildUpdateButton;
	
	private Intent ringtoneIntent;
	/**
	 * Holds the last ringtone resolved by applyRingtone, onActivityResult or onCreate; each of
	 * them overwrites it.
	 */
	private Ringtone ringtone;
	private TextView toneSubtitle, favoriteToneSubtitle, themeSubtitle;

	/**
	 * Stays empty until updateBuildUpdateVisibility reads a row from the builds table; it is
	 * package-private so classes in this package can read it.
	 */
	String buildUpdateUrl = "";
	
	/**
	 * These fields are null until showThemeDialog inflates the dialog, so selectCurrentTheme must
	 * only run after that binding.
	 */
	private RadioButton themeDark, themeSimple, themeSimpleDark, themeLight, 
						themeRed, themeGreen, themeHearts, themeButterflies, 
						themeMetal, themeSnake, themeAqua, themeDarkRed;
	
	private RadioButton themeAfternoon, themeAutumn, themeAutumn2, themeFlowers, themeFlowers2, themeWaterfall, themeLumber, themeGrass, themeForest;

	/**
	 * Static, so it is shared across instances; it is reset to -1 whenever the screen is created
	 * or the theme dialog opens.
	 */
	static int themeSelection = -1;
	/**
	 * Set by launchRingtonePicker and read by applyRingtone and onActivityResult, so the picker
	 * result goes to the tone that was being edited.
	 */
	private boolean editingFavorite = false;
	
	
	/**
	 * Read only when the visibility methods run, so these must be set before onCreate or before
	 * those methods are called again.
	 */
	public static boolean showAutoSubscription = false, showBuildUpdate = false;
	
	
	/**
	 * A null URI changes nothing; otherwise the ringtone's title goes into the favorite or the
	 * regular subtitle, depending on editingFavorite.
	 */
	private void applyRingtone(Uri uri){
		if (uri != null) {
        	ringtone = RingtoneManager.getRingtone(this, uri);
        	if (editingFavorite)
        		favoriteToneSubtitle.setText(ringtone.getTitle(this));
        	else 
        		toneSubtitle.setText(ringtone.getTitle(this));
        }
    }

	// Lets the ringtone row listeners open the picker.
	static void openRingtonePicker(NewSettings settings, boolean favorite){
		settings.launchRingtonePicker(favorite);
	}

	/**
	 * Asks the system picker for notification sounds, including DRM tones, and preselects the URI
	 * stored under the preference key for the chosen tone. editingFavorite is set before the
	 * activity starts so the result can be routed back.
	 */
	private void launchRingtonePicker(boolean favorite){
		ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.notification_tone));
		ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);
		Uri u;
		if (favorite) {
			// When the preference was never saved, the default "" parses into an empty Uri.
			u = Uri.parse(Prefs.getPrefString("notification_uri_favorites", ""));
			editingFavorite = true;
		}	
		else {
			u = Uri.parse(Prefs.getPrefString("notification_uri", ""));
			editingFavorite = false;
		}
		if (u.toString() != "") 
			ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,u);
		else 
			ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,u);
		// Request code 0 is not checked on return: onActivityResult handles any OK result as a
		// ringtone pick.
		startActivityForResult(ringtoneIntent, 0);
	}
	
	
	
	/**
	 * Maps the stored current_theme index, 0 to 20, to its radio button; the order follows the
	 * index, not the field declarations. A theme that was never saved defaults to 10, which checks
	 * themeSimple. A stored 13 checks themeAutumn. A value outside 0 to 20 leaves every button
	 * unchecked.
	 */
	private void selectCurrentTheme() {
		int currentTheme = Prefs.getPrefInt("current_theme",  10);
		
		switch(currentTheme) {
				case 0:themeDark.setChecked(true);
					break;
				case 1:themeLight.setChecked(true);
					break;
				case 2:themeAqua.setChecked(true);
					break;
				case 3:themeDarkRed.setChecked(true);
					break;					
				case 4:themeRed.setChecked(true);
					break;
				case 5:themeGreen.setChecked(true);
					break;
				case 6:themeSnake.setChecked(true);
					break;
				case 7:themeHearts.setChecked(true);
					break;	
				case 8:themeButterflies.setChecked(true);
					break;
				case 9:themeMetal.setChecked(true);
					break;
				case 10:themeSimple.setChecked(true);
					break;
				case 11:themeSimpleDark.setChecked(true);
					break;
				case 12:themeAfternoon.setChecked(true);
					break;
				case 13:themeAutumn.setChecked(true);
					break;
				case 14:themeAutumn2.setChecked(true);
					break;
				case 15:themeFlowers.setChecked(true);
					break;
				case 16:themeFlowers2.setChecked(true);
					break;
				case 17:themeWaterfall.setChecked(true);
					break;
				case 18:themeLumber.setChecked(true);
					break;
				case 19:themeGrass.setChecked(true);
					break;
				case 20:themeForest.setChecked(true);
					break;
			}
    }
	
	final void showThemeDialog(){
		// Cleared on every opening so a value from an earlier dialog does not carry over.
		themeSelection = - 1;
		LayoutInflater inflater = LayoutInflater.from(this);
		// A fresh inflation each time means the radio-button fields below always point at the
		// views of the dialog being shown.
		final View themeView =  inflater.inflate(R.layout.new_them_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		themeDark = (RadioButton)themeView.findViewById(R.id.rb_them_dark);
		themeSimple = (RadioButton)themeView.findViewById(R.id.rb_them_simple);
		themeSimpleDark = (RadioButton)themeView.findViewById(R.id.rb_them_simple_dark);
		themeLight = (RadioButton)themeView.findViewById(R.id.rb_them_light);
		themeRed = (RadioButton)themeView.findViewById(R.id.rb_them_red);
		themeGreen = (RadioButton)themeView.findViewById(R.id.rb_them_green);
		themeHearts = (RadioButton)themeView.findViewById(R.id.rb_them_corazones);
		themeButterflies = (RadioButton)themeView.findViewById(R.id.rb_them_mariposas);
		themeMetal = (RadioButton)themeView.findViewById(R.id.rb_them_metal);
		themeSnake = (RadioButton)themeView.findViewById(R.id.rb_them_serpiente);
		themeAqua = (RadioButton)themeView.findViewById(R.id.rb_them_aqua);
		themeDarkRed = (RadioButton)themeView.findViewById(R.id.rb_them_dkred);
		themeAfternoon = (RadioButton)themeView.findViewById(R.id.rb_them_afternoon);
		themeAutumn = (RadioButton)themeView.findViewById(R.id.rb_them_autumn);
		themeAutumn2 = (RadioButton)themeView.findViewById(R.id.rb_them_autumn_2);
		themeFlowers = (RadioButton)themeView.findViewById(R.id.rb_them_flowers);
		themeFlowers2 = (RadioButton)themeView.findViewById(R.id.rb_them_flowers_2);
		themeWaterfall = (RadioButton)themeView.findViewById(R.id.rb_them_waterfall);
		themeLumber = (RadioButton)themeView.findViewById(R.id.rb_them_lumber);
		themeGrass = (RadioButton)themeView.findViewById(R.id.rb_them_grass);
		themeForest = (RadioButton)themeView.findViewById(R.id.rb_them_forest);
		
		// Runs before the change listener is registered, so checking the current theme does not
		// reach ThemeChangeListener.
		selectCurrentTheme();
        RadioGroup themeRadioGroup = (RadioGroup)themeView.findViewById(R.id.theme_radio_group);
        themeRadioGroup.setOnCheckedChangeListener(new ThemeChangeListener(this));
        
		builder.setView(themeView);
		builder.setPositiveButton(getResources().getString(R.string.accept), new ThemeApplyListener(this));
		builder.setNegativeButton(R.string.cancel, new ThemeCancelListener(this)).create();
		
		// show() builds the dialog from the builder and displays it.
		builder.show();
	}
	
	/**
	 * Shows or hides the cancel button, its divider line and its icon together; GONE also removes
	 * the space they take in the layout.
	 */
	final void updateAutoSubscriptionVisibility() {
		int visibility = showAutoSubscription? View.VISIBLE: View.GONE;
		findViewById(R.id.cancelAutoSuscription).setVisibility(visibility);
		findViewById(R.id.cancelAutoSusLine).setVisibility(visibility);
        findViewById(R.id.imgCas).setVisibility(visibility);
	}
	
	/**
	 * When the flag is set, a raw SQL string is passed as the selection argument of the custom
	 * query URI. Only the second column, buildupdateurl, of the first row is kept. The cursor is
	 * closed whether or not a row exists, and the three views follow the flag whatever the query
	 * returns.
	 */
	private void updateBuildUpdateVisibility() {
		if (showBuildUpdate) {
			Uri uri = AuthorityConstants.customQueryUri;
			ContentResolver cr = MultichatApplication.getInstance().getAppContext().getContentResolver();
	        String[] projection = null;
	        String query = "select lastcancelledbuild, buildupdateurl from builds";
	        Cursor cursor = cr.query(uri, projection, query, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				try {
					// If reading the column throws, buildUpdateUrl keeps its previous value.
					buildUpdateUrl = cursor.getString(1);
				} catch(Exception e){
					
				} finally {
					if (cursor != null)
						cursor.close();
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}
		int visibility = showBuildUpdate? View.VISIBLE: View.GONE;
		findViewById(R.id.btnBuildUpdate).setVisibility(visibility);
		findViewById(R.id.buildUpdateLine).setVisibility(visibility);
        findViewById(R.id.imgBuildUpdate).setVisibility(visibility);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK) {
	        Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	        applyRingtone(pickedUri);
	        try{    
	            if (editingFavorite) {	        	
	            	if (pickedUri == null) {
	            		favoriteToneSubtitle.setText(getString(R.string.silence));
	    	        	Prefs.setPrefBool("enable_sound", false);
	            	} else {
		            	ringtone = RingtoneManager.getRingtone(this, pickedUri);
		            	favoriteToneSubtitle.setText(ringtone.getTitle(this));
		        		Prefs.setPrefBool("enable_sound", true);
	        		Prefs.setPrefString("notification_uri_favorites",pickedUri.toString());
	            	}
	            }	            		
	            else {
	            	if (pickedUri == null) {
	            		toneSubtitle.setText(getString(R.string.silence));
	    	        	Prefs.setPrefBool("enable_sound", false);
	            	} else {
	                	ringtone = RingtoneManager.getRingtone(this, pickedUri);
	                	toneSubtitle.setText(ringtone.getTitle(this)); 
	    			 	Prefs.setPrefBool("enable_sound", true);
	        		Prefs.setPrefString("notification_uri",pickedUri.toString());
	            	}
	            }
	            // Keeps the silence checkbox in line with enable_sound; if the state changes, this
	            // fires the SoundToggleListener attached in onCreate.
	            silenceCheck.setChecked(!Prefs.getPrefBool("enable_sound",true));
	        }
	        catch(Exception e){
	        	
	        }
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		themeSelection = -1;
		// The theme is applied before setContentView, so the layout inflates after the theme
		// change.
		ThemeUtils.applyTheme(this);
    	setContentView(R.layout.new_settings);
    	ringtoneRow = (RelativeLayout)findViewById(R.id.open_ringtong);
    	favoriteRingtoneRow = (RelativeLayout)findViewById(R.id.open_ringtong_fav);
    	animationsCheck = (CheckBox)findViewById(R.id.cbx_enable_animations);
    	// Preference defaults differ: animations default to off, while nudge, sound and the
    	// status-bar notification default to on.
    	animationsCheck.setChecked(Prefs.getPrefBool("enable_animations", false));
    	statusBarCheck = (CheckBox)findViewById(R.id.cbx_notification_status_bar);
    	nudgeCheck = (CheckBox)findViewById(R.id.cbx_nudge);
    	nudgeCheck.setChecked(Prefs.getPrefBool("enable_nudge", true));
    	
    	updateAutoSubscriptionVisibility();
    	
        silenceCheck = (CheckBox)findViewById(R.id.cbx_silence);
        silenceCheck.setChecked(!Prefs.getPrefBool("enable_sound",true));
        cancelAutoButton = (Button)findViewById(R.id.cancelAutoSuscription);
        cancelAutoButton.setOnClickListener(new LogoutClickListener(this));
        
        updateBuildUpdateVisibility();
        buildUpdateButton = (Button)findViewById(R.id.btnBuildUpdate);
        buildUpdateButton.setOnClickListener(new UpdateClickListener(this));
        
        final NewSettings self = this;
        
        
        backButton = (Button)findViewById(R.id.go_back);
    	backButton.setOnClickListener(new FinishClickListener(self));
        
        // These checkboxes got their stored values before their listeners were attached, so the
        // initial values do not trigger the listeners.
        nudgeCheck.setOnCheckedChangeListener(new NudgeToggleListener(self));
        silenceCheck.setOnCheckedChangeListener(new SoundToggleListener(self));
        statusBarCheck.setChecked(Prefs.getPrefBool("enable_notification",true));
        statusBarCheck.setOnCheckedChangeListener(new SettingsNotificationListener(self));
        animationsCheck.setOnCheckedChangeListener(new SettingsAnimationsListener(self));
        ringtoneRow.setOnClickListener(new SettingsDisableClickListener(self));
        favoriteRingtoneRow.setOnClickListener(new SettingsEnableClickListener(self));
        themeRow = (RelativeLayout)findViewById(R.id.open_theme);
        themeRow.setOnClickListener(new SettingsItemClickListener(self));
        animationsRow = (RelativeLayout)findViewById(R.id.open_animations);
        animationsRow.setOnClickListener(new SettingsRowClickListener(self));
        // SDK_INT 10 or lower hides the animations row; for example, API 10 hides it and API 11
        // shows it.
        if (Build.VERSION.SDK_INT <= 10)
        	animationsRow.setVisibility(View.GONE);
        else
        	animationsRow.setVisibility(View.VISIBLE);
        nudgeRow = (RelativeLayout)findViewById(R.id.open_nudge);
        nudgeRow.setOnClickListener(new SettingsRowClickListener2(self));
        statusBarRow = (RelativeLayout)findViewById(R.id.open_statusbar);
        statusBarRow.setOnClickListener(new SettingsRowClickListener3(self));
        aboutRow = (RelativeLayout)findViewById(R.id.open_about);
        aboutRow.setOnClickListener(new AboutClickListener(self));
        licenseRow = (RelativeLayout)findViewById(R.id.open_license);
        licenseRow.setOnClickListener(new TermsClickListener(self));
        privacyRow = (RelativeLayout)findViewById(R.id.open_privacy);
        privacyRow.setOnClickListener(new PrivacyClickListener(self));
        toneSubtitle = (TextView)findViewById(R.id.notification_tone_sub);
        // Shows the stored tone's title, or the default-tone label when the preference is empty.
        // Any exception leaves the subtitle with the layout's text.
        try{    
        	Uri uri = Uri.parse(Prefs.getPrefString("notification_uri",""));
        	if(uri.toString() != ""){
        		ringtone = RingtoneManager.getRingtone(this, uri);
        		toneSubtitle.setText(ringtone.getTitle(this));
        	}
        	else toneSubtitle.setText(getString(R.string.default_tone));
        }
        catch(Exception e){
        	
        }
        favoriteToneSubtitle = (TextView)findViewById(R.id.notification_tone_sub_fav);
        // Same lookup for the favorite tone, using its own preference key.
        try{    
        	Uri uri = Uri.parse(Prefs.getPrefString("notification_uri_favorites",""));
        	if (uri.toString() != ""){
            	ringtone = RingtoneManager.getRingtone(this, uri);
            	favoriteToneSubtitle.setText(ringtone.getTitle(this));
        	}
        	else favoriteToneSubtitle.setText(getString(R.string.default_tone));
        } 
        catch(Exception e){
        	
        }
        themeSubtitle = (TextView)findViewById(R.id.open_theme_subtxt);
        themeSubtitle.setText(ThemeUtils.getThemeName(this));
    }

}
