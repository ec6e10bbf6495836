/*
 * Supplies theme-dependent icons and colors and builds the contents of an expandable menu. The
 * static methods read the integer preference current_theme (10 when unset) on every call and map
 * it to a drawable or color resource, so no theme state is cached. The instance part shares two
 * lists: loadMenuTitles fills menuTitles for a menu type, loadMenuServices derives one child list
 * per group into menuServices, and setMenuIcon and setMenuItemState style group and child rows by
 * the same type and position numbers. For menu type 2, all four methods shift positions when
 * AccountSyncManager has an account for service 6.
 */
package com.raltelin.multichat.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.session.SessionManager;

import java.util.ArrayList;

/**
 * The static helpers keep no state; an instance is tied to one activity and holds the menu lists
 * that the menu-building methods read and write.
 */
public class MenuHelper
{
	/**
	 * Group labels for the current menu type, index-aligned with menuServices and with the
	 * positions used in setMenuIcon; loadMenuTitles replaces this list with a new one rather than
	 * clearing it.
	 */
	public ArrayList menuTitles = new ArrayList();
	/**
	 * One child list per group, filled by loadMenuServices; each inner list holds child row
	 * labels, and an inner list holding one empty string gives its group a single child row whose
	 * widgets setMenuItemState configures.
	 */
	public ArrayList menuServices = new ArrayList();
	/**
	 * Source of resources for the menu labels and the context handed to AccountDao.
	 */
	private BaseActivity activity;

	public MenuHelper(BaseActivity context)
	{
		activity = context;
	}

	/**
	 * Converts pixels to density-independent pixels by dividing by densityDpi/160; on a 320 dpi
	 * screen the factor is 2, so 30 px gives 15. It reads the application's resources, so it needs
	 * no activity.
	 */
	public static float pxToDp(float px) {
		return px/(MultichatApplication.getInstance().getResources().getDisplayMetrics().densityDpi/160f);
	}
	
	/**
	 * Picks a menu icon size from the screen density: 24 for the 240 and 320 buckets, 22 for every
	 * other value, including 160 and 480. The initial 22 is overwritten on every path.
	 */
	public static int getMenuIconSize(Context context) {
		int menuIconSize = 22;
        switch (getDensityDpi(context)) {
        	case DisplayMetrics.DENSITY_HIGH: //240
        		menuIconSize = 24;
        		break;
        	case DisplayMetrics.DENSITY_XHIGH: //320
        		menuIconSize = 24;
        		break;
        	default:
        		menuIconSize = 22;
        }
        return menuIconSize;
	}
	
    /**
     * Raw densityDpi of the given context's display, which getMenuIconSize compares against the
     * platform density constants.
     */
    public static int getDensityDpi(Context context) {
    	return context.getResources().getDisplayMetrics().densityDpi;
    }
    
    /**
     * Inverse of pxToDp: multiplies by densityDpi/160, so 10 dp on a 240 dpi screen is 1.5 × 10 =
     * 15 px. The result is a float and is not rounded.
     */
    public static float dpToPx(float dp) {
    	return MultichatApplication.getInstance().getResources().getDisplayMetrics().densityDpi/160f*dp;
    }
    
	/**
	 * Returns the icon for one action button in its on or off state. index picks the slot in the
	 * chosen array: 0 to 2 exist in both states, while 3 exists only in the on arrays, so index 3
	 * with state_on false runs past the end of an off array. thisServIcon 6 selects the like
	 * arrays, any other value the retweet/reply/favorite arrays. All eight arrays are rebuilt on
	 * each call.
	 */
	public static Drawable getActionIcon(boolean state_on, int index, byte thisServIcon)
	{
		int []IconOnStatesIds_dk = {
			R.drawable.retweet_on_dk,
			R.drawable.reply_on_dk,
			R.drawable.favorite_on_dk,
			R.drawable.retweeted
		};
		int []IconOffStatesIds_dk = {
			R.drawable.retweet_off_dk,
			R.drawable.reply_off_dk,
			R.drawable.favorite_off_dk
		};		
		int []IconOnStatesIds_lg = {
			R.drawable.retweet_on_lg,
			R.drawable.reply_on_lg,
			R.drawable.favorite_on_lg,
			R.drawable.retweeted
		};
		int []IconOffStatesIds_lg = {
			R.drawable.retweet_off_lg,
			R.drawable.reply_off_lg,
			R.drawable.favorite_off_lg
		};

		int []IconLikeOnStatesIds_dk = {
				R.drawable.like_on_dk,
				R.drawable.comment_on_dk,
				R.drawable.share_on_dk,
				R.drawable.liked
			};
			int []IconLikeOffStatesIds_dk = {
				R.drawable.like_off_dk,
				R.drawable.comment_off_dk,
				R.drawable.share_off_dk
			};		
			int []IconLikeOnStatesIds_lg = {
				R.drawable.like_on_lg,
				R.drawable.comment_on_lg,
				R.drawable.share_on_lg,
				R.drawable.liked
			};
			int []IconLikeOffStatesIds_lg = {
				R.drawable.like_off_lg,
				R.drawable.comment_off_lg,
				R.drawable.share_off_lg
			};
		
		// service 6 uses the like/comment/share icon set
		Drawable returnIcon = null;
		// Theme values 0, 10 and 11 take the _dk arrays and every other value the _lg arrays; with
		// no stored theme, the default 10 lands in the _dk branch.
		switch (Prefs.getPrefInt("current_theme", 10)) {
		case 0:
		case 10:
		case 11:
			if (state_on)
				if(thisServIcon == 6)
					returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(IconLikeOnStatesIds_dk[index]);
				else
					returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(IconOnStatesIds_dk[index]);
			else
				if(thisServIcon == 6)
					returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(IconLikeOffStatesIds_dk[index]);
				else
				returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(IconOffStatesIds_dk[index]);
			break;
		default:
			// The default label has no break, but as the last label in the switch it falls
			// straight out to the return.
			if (state_on)
				if(thisServIcon == 6)
					returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(IconLikeOnStatesIds_lg[index]);
				else
					returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(IconOnStatesIds_lg[index]);
			else
				if(thisServIcon == 6)
					returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(IconLikeOffStatesIds_lg[index]);
				else
				returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(IconOffStatesIds_lg[index]);
		}
		return returnIcon;
	}
	
	/**
	 * Themes 0 and 11 use the _dk favorite drawables, 1 and 10 the _lg ones, and any other theme
	 * the _for_alpha drawables. Unlike getActionIcon, the default theme 10 maps to _lg here.
	 */
	public static Drawable getFavoriteIcon(boolean state_on)
	{
		Drawable returnIcon=null;
		switch (Prefs.getPrefInt("current_theme", 10)) {
		case 0:
		case 11:
		    if (state_on)
		    	returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.fav_on_dk);
		    else
			    returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.fav_off_dk);
		    break;
		case 1:
		case 10:
		    if (state_on)
		    	returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.fav_on_lg);
		    else
			    returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.fav_off_lg);
		    break;
		default:
		    if (state_on)
		    	returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.fav_on_for_alpha);
		    else
			    returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.fav_off_for_alpha);
		    break;
		}
		return returnIcon;
	}

	/**
	 * checked selects an eye_closed drawable and unchecked an eye_open one. The theme grouping is
	 * the same as in getFavoriteIcon, with _alpha drawables for every theme outside 0, 1, 10 and
	 * 11.
	 */
	public static Drawable getEyeIcon(boolean checked)
	{
		Drawable returnIcon=null;
		switch (Prefs.getPrefInt("current_theme", 10)) {
	    case 0:
	    case 11:
	    	if(checked)
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.eye_closed_dk);
	    	else
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.eye_open_dk);
	    	break;
	    case 1:
	    case 10:
	    	if(checked)
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.eye_closed_lg);
	    	else
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.eye_open_lg);
	    	break;
	    default:
	    	if(checked)
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.eye_closed_alpha);
	    	else
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.eye_open_alpha);
	    }
		return returnIcon;
	}
	
	/**
	 * Same theme grouping as getEyeIcon, choosing between the autodel on and off drawables.
	 */
	public static Drawable getAutoDeleteIcon(boolean state_on)
	{
		Drawable returnIcon=null;
		switch (Prefs.getPrefInt("current_theme", 10)) {
	    case 0:
	    case 11:
	    	if(state_on)
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.autodel_on_dk);
	    	else
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.autodel_off_dk);
	    	break;
	    case 1:
	    case 10:
	    	if(state_on)
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.autodel_on_lg);
	    	else
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.autodel_off_lg);
	    	break;
	    default:
	    	if(state_on)
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.autodel_on_alpha);
	    	else
	    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.autodel_off_alpha);
	    }
		return returnIcon;
	}
	
	/**
	 * Reads the sound mode from two boolean prefs, optionally advances it, and returns the icon
	 * for the resulting mode. With isFromClick false it only reads; with true it also writes both
	 * prefs, so one call both changes the setting and returns the icon that matches it.
	 */
	public static Drawable getSoundIcon(boolean isFromClick)
	{
		int currentTheme = Prefs.getPrefInt("current_theme", 10);
		int []soundsDark = {
    		R.drawable.sound_sound_dk,
    		R.drawable.sound_nudge_dk,
    		R.drawable.sound_no_sound_dk
    	};
		int []soundsLight = {
        		R.drawable.sound_sound_lg,
        		R.drawable.sound_nudge_lg,
        		R.drawable.sound_no_sound_lg
        	};
		int []soundsAqua = {
        		R.drawable.sound_sound_aqua,
        		R.drawable.sound_nudge_aqua,
        		R.drawable.sound_no_sound_aqua
        	};
		int []soundsDKred = {
        		R.drawable.sound_sound_dkred,
        		R.drawable.sound_nudge_dkred,
        		R.drawable.sound_no_sound_dkred
        	};
    	Drawable returnIcon=null;
    	// 0 = sound, 1 = nudge only, 2 = silent; a click advances to the next state
    	int soundState;
    	// Both prefs default to true, so an unset pair reads as state 0. enable_sound is checked
    	// first: sound true with nudge false still counts as state 0.
    	if (Prefs.getPrefBool("enable_sound", true))
    		soundState = 0;
    	else if (Prefs.getPrefBool("enable_nudge", true))
    		soundState = 1;
    	else
    		soundState = 2;
    	if(isFromClick) {
    		// Cycles 0 → 1 → 2 → 0. Example: sound false and nudge true give state 1; a click
    		// makes it 2 and stores both flags false. From 2 the increment gives 3, which wraps to
    		// 0 and stores both flags true.
    		if (++soundState==3) soundState=0;
    		if (soundState==0) {
    			// Each state writes both flags, so after a click the stored pair always matches
    			// one of the three states, even if it started as sound true with nudge false.
    			Prefs.setPrefBool("enable_sound", true);
    			Prefs.setPrefBool("enable_nudge", true);
    		}
    		else if (soundState==1) {
    			Prefs.setPrefBool("enable_nudge", true);
    			Prefs.setPrefBool("enable_sound", false);
    		}
    		else if (soundState==2) {
    			Prefs.setPrefBool("enable_nudge", false);
    			Prefs.setPrefBool("enable_sound", false);
    		}
    	}
    	// The icon lookup comes after the pref writes, so the returned drawable shows the new
    	// state. soundState is 0 to 2 here, which stays within every three-entry array.
    	switch(currentTheme) {
    	case 0:
    	case 11:
    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(soundsDark[soundState]);
    		break;
    	case 2:
    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(soundsAqua[soundState]);
    		break;
    	case 3:
    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(soundsDKred[soundState]);
    		break;
    	default:
    		returnIcon = CommonUtilFunctions.getContext().getResources().getDrawable(soundsLight[soundState]);
    		break;
    	}
		return returnIcon;
	}

	/**
	 * Returns a drawable resource id rather than a Drawable. Themes 0 and 11 keep the initial
	 * post_close_dk; 1, 4 to 10 and 12 to 20 map to post_close_lg; 2 and 3 get their own
	 * drawables. Any value outside 0 to 20, for example 21, returns -1 instead of a drawable id.
	 */
	public static int getPostCloseIcon()
	{
		int retIconID = R.drawable.post_close_dk;
		switch (Prefs.getPrefInt("current_theme", 10)) {
			case 0:
			case 11:
				break;
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				retIconID = R.drawable.post_close_lg;
				break;
			case 2:
				retIconID = R.drawable.post_close_aqua;
				break;
			case 3:
				retIconID = R.drawable.post_close_dkred;
				break;
			case 10:
				retIconID = R.drawable.post_close_lg;
				break;
			default:
				retIconID = -1;
				break;
		}
		
		return retIconID;
	}

	/**
	 * Mirrors getPostCloseIcon with the initial value on the _lg side: 1, 4 to 10 and 12 to 20
	 * keep post_new_lg, 0 and 11 switch to _dk, 2 and 3 get their own drawables, and values
	 * outside 0 to 20 return -1.
	 */
	public static int getPostNewIcon()
	{
		int retIconID = R.drawable.post_new_lg;
		switch (Prefs.getPrefInt("current_theme", 10)) {
			case 0:
			case 11:
				retIconID = R.drawable.post_new_dk;
				break;
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				break;
			case 2:
				retIconID = R.drawable.post_new_aqua;
				break;
			case 3:
				retIconID = R.drawable.post_new_dkred;
				break;
			default:
				retIconID = -1;
				break;
		}
		
		return retIconID;
	}

	/**
	 * Resource id of the play overlay: 10 gives the black drawable, 3 red and 2 aqua, and every
	 * other theme keeps the white default, so this method never returns -1.
	 */
	public static int getPlayVideoIcon() {
		int currentTheme = Prefs.getPrefInt("current_theme", 10);
		int returnIcon = R.drawable.play_video_white;
		switch (currentTheme) {
			case 10:
				returnIcon = R.drawable.play_video_black;
				break;
			case 3:
				returnIcon = R.drawable.play_video_red;
				break;
			case 2:
			    returnIcon = R.drawable.play_video_aqua;
			    break;
			default:
			    break;
		}

		return returnIcon;
	}
	
	/**
	 * Uses the caller's context for resources instead of CommonUtilFunctions.getContext(). Themes
	 * 0 and 11 get the _dk arrow and 1 to 10 and 12 to 20 the _lg arrow. Other values return null,
	 * so callers must handle a null drawable.
	 */
	public static Drawable getArrowLinkDrawable(Context context)
	{
		int currentTheme = Prefs.getPrefInt("current_theme", 10);
		Drawable returnDrawable = null;
		switch(currentTheme) {
			case 0:
			case 11:
				returnDrawable = context.getResources().getDrawable(R.drawable.arrow_link_fbk_dk);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				returnDrawable = context.getResources().getDrawable(R.drawable.arrow_link_fbk_lg);
				break;
			default:
				returnDrawable = null;
				break;
			}
		return returnDrawable;
	}
	
	/**
	 * Returns a color resource id for a child row background. For themes 0 and 11, a selected row
	 * keeps the initial childrowback and an unselected one gets dark_grey. For 1 to 10 and 12 to
	 * 20, selected gives solid_white and unselected dark_grey. Other values give -1.
	 */
	public static int getChildRowColor(boolean selected)
	{
		int color = R.color.childrowback;
		
		switch (Prefs.getPrefInt("current_theme", 10)) {
		case 0:
	    case 11:
	    	if (!selected)
	    		color = R.color.dark_grey;
	        break;
	    case 1:
	    case 2:
	    case 3:
	    case 4:
	    case 5:
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    case 10:
	    case 12:
	    case 13:
	    case 14:
	    case 15:
	    case 16:
	    case 17:
	    case 18:
	    case 19:
	    case 20:
	    	if (selected)
	           	color = R.color.solid_white;
	    	else
	    		color = R.color.dark_grey;
	    	break;  
	    default:
	    	color = -1;
	    	break;
		}
		
		return color;
	}
	
	/**
	 * Color resource id for secondary text. Themes 0, 10 and 11 use soft_gray when selected and
	 * little_dark_gray otherwise; every other theme uses less_little_dark_gray when selected and
	 * softer_gray otherwise. Every theme value lands in a branch, so the initial -1 is never
	 * returned.
	 */
	public static int getGrayTextColor(boolean selected)
	{
	   	int currentTheme = Prefs.getPrefInt("current_theme", 10);
	    int []textColors = {
	    	R.color.softer_gray,
	    	R.color.soft_gray,
	    	R.color.little_dark_gray,
	    	R.color.less_little_dark_gray
	    };
	    
	    int textColor = -1;
    	switch (currentTheme) {
		case 0:
		case 10:
	    case 11:
		    if (selected)
		       	textColor = textColors[1];
		    else
		    	textColor = textColors[2];
		    break;
		default:
	    	if (selected)
	    		textColor = textColors[3];
	    	else
	    		textColor = textColors[0];
		    break;
	    }
    	return textColor;
	}
	
	/**
	 * Shows or removes the retweet image and its text together. GONE rather than INVISIBLE lets
	 * the row close up the space, and because the drawable is set to null on hide, it is loaded
	 * again each time the pair is shown.
	 */
	public static void setRetweetVisibility(ImageView actionImgRetweetTo, TextView txtRetweetTo, Context context,boolean visibility) {
		if (visibility) {
			actionImgRetweetTo.setImageDrawable(context.getResources().getDrawable(R.drawable.retweet_icon));
			actionImgRetweetTo.setVisibility(View.VISIBLE);
			txtRetweetTo.setVisibility(View.VISIBLE);
		} else {
			actionImgRetweetTo.setImageDrawable(null);
			actionImgRetweetTo.setVisibility(View.GONE);
			txtRetweetTo.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Rebuilds menuTitles for the given menu type as a new list, dropping earlier titles. Sizes
	 * are 9 for type 1, 11 or 10 for type 2, 8 for type 3 and 6 for type 4; any other type leaves
	 * the previous list in place. For types 2 and 3 this must run before loadMenuServices, which
	 * sizes its groups from this list.
	 */
	public void loadMenuTitles(int menuType)
	{
		switch (menuType)
		{
		case 1:
			menuTitles = new ArrayList();
			// Each explicit index equals the current list size, so add(i, x) here behaves like a
			// plain append.
			menuTitles.add(0,activity.getResources().getString(R.string.favorites));
			menuTitles.add(1,activity.getResources().getString(R.string.search));
			menuTitles.add(2,activity.getResources().getString(R.string.filter));
			menuTitles.add(3,activity.getResources().getString(R.string.news));
			menuTitles.add(4,activity.getResources().getString(R.string.accounts));
			menuTitles.add(5,activity.getResources().getString(R.string.settings));
			menuTitles.add(6,activity.getResources().getString(R.string.help));
			menuTitles.add(7,activity.getResources().getString(R.string.invite_title));
			menuTitles.add(8,activity.getResources().getString(R.string.exit));
		    break;
		    
		case 2:
			menuTitles = new ArrayList();
			// When an account exists for service 6, an extra title goes in at index 2. This moves
			// my_profile from 2 to 3, filter from 3 to 4 and every later title on by one.
			// setMenuIcon, loadMenuServices and setMenuItemState repeat the same check to stay
			// aligned.
			if(AccountSyncManager.INSTANCE.getAccount((byte) 6)!=null) {
				int itemsPosition = 0;
				// itemsPosition++ keeps every insertion at the end, so the counter always equals
				// the list size.
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.favorites));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.search));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.feeds_notifications));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.my_profile));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.filter));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.news));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.accounts));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.settings));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.help));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.invite_title));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.exit));
			} else {
				int itemsPosition = 0;
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.favorites));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.search));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.my_profile));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.filter));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.news));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.accounts));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.settings));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.help));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.invite_title));
				menuTitles.add(itemsPosition++,activity.getResources().getString(R.string.exit));
			}
			break;

		case 3:
			menuTitles = new ArrayList();
			menuTitles.add(0,activity.getResources().getString(R.string.favorites));
			menuTitles.add(1,activity.getResources().getString(R.string.search));
			menuTitles.add(2,activity.getResources().getString(R.string.news));
			menuTitles.add(3,activity.getResources().getString(R.string.accounts));
			menuTitles.add(4,activity.getResources().getString(R.string.settings));
			menuTitles.add(5,activity.getResources().getString(R.string.help));
			menuTitles.add(6,activity.getResources().getString(R.string.invite_title));
			menuTitles.add(7,activity.getResources().getString(R.string.exit));
			break;
			
		case 4:
			menuTitles = new ArrayList();
			menuTitles.add(0,activity.getResources().getString(R.string.news));
			menuTitles.add(1,activity.getResources().getString(R.string.accounts));
			menuTitles.add(2,activity.getResources().getString(R.string.settings));
			menuTitles.add(3,activity.getResources().getString(R.string.help));
			menuTitles.add(4,activity.getResources().getString(R.string.invite_title));
			menuTitles.add(5,activity.getResources().getString(R.string.exit));
			break;
		}
	}
	
	/**
	 * Appends one child list per group to menuServices. menuServices is not cleared here, so each
	 * call adds its groups after any that are already present.
	 */
	public void loadMenuServices(int menuType)
	{
		// This first list is never added; each group below allocates its own list, so no two
		// groups share an inner list.
		ArrayList childItemsNames = new ArrayList();
		
		switch (menuType)
		{
		// Type 1 adds a fixed nine groups, matching the nine titles of loadMenuTitles type 1,
		// without reading menuTitles.
		case 1:
			// Favorites
			childItemsNames = new ArrayList();
			menuServices.add(childItemsNames);
			// Search
			childItemsNames = new ArrayList();
			// A single empty label gives the search group one child row, which setMenuItemState
			// turns into the email field and send button.
			childItemsNames.add(0,"");
			menuServices.add(childItemsNames);
			// Filter
			childItemsNames = new ArrayList();
			childItemsNames.add(0, activity.getResources().getString(R.string.offline));
			childItemsNames.add(1,activity.getResources().getString(R.string.Facebook_svc_name));
			childItemsNames.add(2,activity.getResources().getString(R.string.Gtalk_svc_name));
			// The fourth filter entry exists only while isMenuVisible is set; setMenuItemState
			// checks the same flag for filter position 3.
			if (CommonUtilFunctions.isMenuVisible)
				childItemsNames.add(3,activity.getResources().getString(R.string.Yahoo_svc_name));
			menuServices.add(childItemsNames);
			// News
			childItemsNames = new ArrayList();
			menuServices.add(childItemsNames);
			// Accounts
			childItemsNames = new ArrayList();
			menuServices.add(childItemsNames);
			// Settings
			childItemsNames = new ArrayList();
			menuServices.add(childItemsNames);
			// Help
			childItemsNames = new ArrayList();
			menuServices.add(childItemsNames);
			// Share
			childItemsNames = new ArrayList();
			menuServices.add(childItemsNames);
			// Exit
			childItemsNames = new ArrayList();
			menuServices.add(childItemsNames);
		    break;
		    
		case 2:
			childItemsNames = new ArrayList();
			// Types 2 and 3 walk menuTitles, so its size decides how many groups are added; an
			// empty menuTitles adds none.
			for (int i=0; i < menuTitles.size(); i++)
			{
				// The account check is re-evaluated for each index. With the account, groups 1, 3
				// and 4 (search, profile, filter) get the two service names; without it, groups 1,
				// 2 and 3 do, because profile and filter sit one slot earlier in the titles.
				if(AccountSyncManager.INSTANCE.getAccount((byte) 6)!=null) {
					if (i==1)
					{
						childItemsNames = new ArrayList();
						childItemsNames.add(0, activity.getResources().getString(R.string.Facebook_svc_name));
						childItemsNames.add(1, activity.getResources().getString(R.string.Twitter_svc_name));
					    menuServices.add(childItemsNames);
					} else if (i==4)
					{
						childItemsNames = new ArrayList();
						childItemsNames.add(0,activity.getResources().getString(R.string.Facebook_svc_name));
						childItemsNames.add(1,activity.getResources().getString(R.string.Twitter_svc_name));
					    menuServices.add(childItemsNames);
					}else if(i==3) {
						childItemsNames = new ArrayList();
						childItemsNames.add(0,activity.getResources().getString(R.string.Facebook_svc_name));
						childItemsNames.add(1,activity.getResources().getString(R.string.Twitter_svc_name));
					    menuServices.add(childItemsNames);
					} else
					{
						childItemsNames = new ArrayList();
					    menuServices.add(childItemsNames);
					}
				} else {
					if (i==1)
					{
						childItemsNames = new ArrayList();
						childItemsNames.add(0,activity.getResources().getString(R.string.Facebook_svc_name));
						childItemsNames.add(1,activity.getResources().getString(R.string.Twitter_svc_name));
					    menuServices.add(childItemsNames);
					} else if(i==3) {
						childItemsNames = new ArrayList();
						childItemsNames.add(0,activity.getResources().getString(R.string.Facebook_svc_name));
						childItemsNames.add(1,activity.getResources().getString(R.string.Twitter_svc_name));
					    menuServices.add(childItemsNames);
					} else if(i==2) {
						childItemsNames = new ArrayList();
						childItemsNames.add(0,activity.getResources().getString(R.string.Facebook_svc_name));
						childItemsNames.add(1,activity.getResources().getString(R.string.Twitter_svc_name));
					    menuServices.add(childItemsNames);
					}else
					{
						childItemsNames = new ArrayList();
					    menuServices.add(childItemsNames);
					}
				}
			}
			break;
	
		case 3:
			childItemsNames = new ArrayList();
			for (int i=0; i < menuTitles.size(); i++)
			{
				// Only group 1 (search) gets a child: the single empty label that setMenuItemState
				// type 3 fills with the email widgets.
				if (i==1)
				{
					childItemsNames = new ArrayList();
					childItemsNames.add(0,"");
				    menuServices.add(childItemsNames);
				} else
				{
					childItemsNames = new ArrayList();
				    menuServices.add(childItemsNames);
				}
			}
			break;
			
		// Type 4 adds no groups, so menuServices gains nothing for its six titles.
		case 4:
			childItemsNames = new ArrayList();
			break;
		}
	}
	
	/**
	 * Sets the icons of a group row by menu type and position, following the title order from
	 * loadMenuTitles. The four ints passed to setCompoundDrawablesWithIntrinsicBounds are the
	 * left, top, right and bottom resource ids, with 0 meaning none. Expandable groups put a
	 * ThemeUtils up or down arrow on the right according to isExpanded. A position outside the
	 * type's list leaves the row's drawables unchanged.
	 */
	public void setMenuIcon(CheckedTextView text, int position, int menuType, boolean isExpanded)
	{
		switch (menuType)
		{
		case 1:
			switch (position)
			{
			case 0:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_favorite, 0, 0, 0);
				break;
			case 1:
				if (isExpanded)
				{
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_search, 0, ThemeUtils.getMenuArrowUp(), 0);
				} else
				{
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_search, 0, ThemeUtils.getMenuArrowDown(), 0);
				}
				break;
			case 2:
				if (isExpanded)
				{
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_view2, 0, ThemeUtils.getMenuArrowUp(), 0);
				} else
				{
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_view2, 0, ThemeUtils.getMenuArrowDown(), 0);
				}
				break;
			case 3:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_news2, 0, 0, 0);
				break;
			case 4:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_accounts2, 0, 0, 0);
				break;
			case 5:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_settings2, 0, 0, 0);
				break;
			case 6:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_help, 0, 0, 0);
				break;
			case 7:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_share, 0, 0, 0);
				break;
			case 8:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_exit2, 0, 0, 0);
				break;
			}
		    break;
		    
		case 2:
			// Same account check as loadMenuTitles type 2, choosing between the 11-position and
			// 10-position layouts.
			if(AccountSyncManager.INSTANCE.getAccount((byte) 6)!=null) {
				switch (position)
				{
				case 0:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_favorite, 0, 0, 0);
					break;
				case 1:
					if (isExpanded)
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_search, 0, ThemeUtils.getMenuArrowUp(), 0);
					} else
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_search, 0, ThemeUtils.getMenuArrowDown(), 0);
					}
					break;
				case 2:
					// Puts status_busy on the right of the extra row while
					// SessionManager.sessionStatus is above 0. This row has no children, so it
					// never shows an expand arrow.
					if (SessionManager.sessionStatus > 0) {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_notifications2, 0, R.drawable.status_busy, 0);
					} else {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_notifications2, 0, 0, 0);
					}
					break;
				case 3:
					if (isExpanded)
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_profile2, 0, ThemeUtils.getMenuArrowUp(), 0);
					} else
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_profile2, 0, ThemeUtils.getMenuArrowDown(), 0);
					}
					break;
				case 4:
					if (isExpanded)
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_view2, 0, ThemeUtils.getMenuArrowUp(), 0);
					} else
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_view2, 0, ThemeUtils.getMenuArrowDown(), 0);
					}
					break;
				case 5:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_news2, 0, 0, 0);
					break;
				case 6:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_accounts2, 0, 0, 0);
					break;
				case 7:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_settings2, 0, 0, 0);
					break;
				case 8:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_help, 0, 0, 0);
					break;
				case 9:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_share, 0, 0, 0);
					break;
				case 10:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_exit2, 0, 0, 0);
					break;
				}
			} else {
				// Without the account, profile and filter sit at positions 2 and 3, and each later
				// row moves up by one.
				switch (position)
				{
				case 0:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_favorite, 0, 0, 0);
					break;
				case 1:
					if (isExpanded)
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_search, 0, ThemeUtils.getMenuArrowUp(), 0);
					} else
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_search, 0, ThemeUtils.getMenuArrowDown(), 0);
					}
					break;
				case 2:
					if (isExpanded)
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_profile2, 0, ThemeUtils.getMenuArrowUp(), 0);
					} else
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_profile2, 0, ThemeUtils.getMenuArrowDown(), 0);
					}
					break;
				case 3:
					if (isExpanded)
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_view2, 0, ThemeUtils.getMenuArrowUp(), 0);
					} else
					{
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_view2, 0, ThemeUtils.getMenuArrowDown(), 0);
					}
					break;
				case 4:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_news2, 0, 0, 0);
					break;
				case 5:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_accounts2, 0, 0, 0);
					break;
				case 6:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_settings2, 0, 0, 0);
					break;
				case 7:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_help, 0, 0, 0);
					break;
				case 8:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_share, 0, 0, 0);
					break;
				case 9:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_exit2, 0, 0, 0);
					break;
				}
			}
			break;
	
		case 3:
			switch (position)
			{
			case 0:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_favorite, 0, 0, 0);
				break;
			case 1:
				if (isExpanded)
				{
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_search, 0, ThemeUtils.getMenuArrowUp(), 0);
				} else
				{
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_search, 0, ThemeUtils.getMenuArrowDown(), 0);
				}
				break;
			case 2:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_news2, 0, 0, 0);
				break;
			case 3:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_accounts2, 0, 0, 0);
				break;
			case 4:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_settings2, 0, 0, 0);
				break;
			case 5:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_help, 0, 0, 0);
				break;
			case 6:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_share, 0, 0, 0);
				break;
			case 7:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_exit2, 0, 0, 0);
				break;
			}
			break;
				
		case 4:
			switch (position)
			{
			case 0:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_news2, 0, 0, 0);
				break;
			case 1:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_accounts2, 0, 0, 0);
				break;
			case 2:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_settings2, 0, 0, 0);
				break;
			case 3:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_help, 0, 0, 0);
				break;
			case 4:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_share, 0, 0, 0);
				break;
			case 5:
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_exit2, 0, 0, 0);
				break;
			}
			break;
		}
	}
	
	/**
	 * Configures a child row's widgets. itemLevel is the group position and position is the child
	 * index within that group, so the pairs follow the non-empty groups built by loadMenuServices.
	 * INVISIBLE keeps a widget's space in the layout, while GONE removes it.
	 */
	public void setMenuItemState(int itemLevel, int position, TextView text, CheckBox curCheckBox, RadioButton curRadio, int menuType, EditText chatLoginEmailEdittext, ImageButton chatLoginEmailSendButton)
	{
		switch (menuType)
		{
		case 1:
			switch (itemLevel)
			{
			// Level 1 is the search group; its only child hides the text, checkbox and radio and
			// shows the email field and send button instead.
			case 1:
				switch (position)
				{
				case 0:
					text.setVisibility(View.GONE);
					curCheckBox.setVisibility(View.GONE);
					curRadio.setVisibility(View.GONE);
					chatLoginEmailSendButton.setVisibility(View.VISIBLE);
					chatLoginEmailEdittext.setVisibility(View.VISIBLE);
					break;
				}
			    break;
			case 2:
				// Filter rows hide the email widgets that a level 1 row shows, and make the text
				// visible, before setting the icon and checkbox.
				chatLoginEmailSendButton.setVisibility(View.GONE);
				chatLoginEmailEdittext.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				switch (position)
				{
				case 0:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_offline2, 0, 0, 0);
					curCheckBox.setVisibility(View.VISIBLE);
					curRadio.setVisibility(View.INVISIBLE);
					// These checkbox states come from prefs that default to false, so a filter
					// that was never set shows unchecked.
					curCheckBox.setChecked(Prefs.getPrefBool("only_online", false));
					break;
				case 1:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook_chat, 0, 0, 0);
					curCheckBox.setVisibility(View.VISIBLE);
					curRadio.setVisibility(View.INVISIBLE);
					curCheckBox.setChecked(Prefs.getPrefBool("is_HIDE_FBK_CHECKED", false));
					break;
				case 2:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_gtalk_chat, 0, 0, 0);
					curCheckBox.setVisibility(View.VISIBLE);
					curRadio.setVisibility(View.INVISIBLE);
					curCheckBox.setChecked(Prefs.getPrefBool("is_HIDE_GTK_CHECKED", false));
					break;
				case 3:
					// When isMenuVisible is false, this row's icon, checkbox and radio are left as
					// they were.
					chatLoginEmailSendButton.setVisibility(View.GONE);
					chatLoginEmailEdittext.setVisibility(View.GONE);
					if (CommonUtilFunctions.isMenuVisible) {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_yahoo_chat, 0, 0, 0);
						curCheckBox.setVisibility(View.VISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						curCheckBox.setChecked(Prefs.getPrefBool("is_HIDE_YHO_CHECKED", false));
					}
					break;
					
				}
			    break;
			}
		    break;
		    
		case 2:
			// Type 2 never uses the email widgets, so they are hidden at every level before the
			// account-dependent layout is chosen.
			chatLoginEmailSendButton.setVisibility(View.GONE);
			chatLoginEmailEdittext.setVisibility(View.GONE);
			if(AccountSyncManager.INSTANCE.getAccount((byte) 6)!=null) {
				switch (itemLevel)
				{
				case 1:
					switch (position)
					{
					case 0:
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
						curCheckBox.setVisibility(View.INVISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						break;
					case 1:
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_twitter2, 0, 0, 0);
						curCheckBox.setVisibility(View.INVISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						break;
					}
				    break;
				case 3:
					// With the account, level 3 is the profile group; a new AccountDao is created
					// each time a row at this level is configured.
					AccountDao accountDao  = new AccountDao(activity);
					switch (position)
					{
					case 0:
						AccountValue thisAcc = accountDao.findByService(6);
						if(null != thisAcc) {
							if(thisAcc.loginState != 23)
								text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
							else
								text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
							text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
						}else
							text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
						// Profile rows show only an icon; the checkbox and radio stay invisible
						// but keep their space.
						curCheckBox.setVisibility(View.INVISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						break;
					case 1:
						if(accountDao.findByService(5)!=null)
							text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_twitter2, 0, 0, 0);
						else
							text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_twitter2, 0, 0, 0);
						curCheckBox.setVisibility(View.INVISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						break;
					}
					break;
					
			    case 4:
				    switch (position)
				    {
				    case 0:
					    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
					    curCheckBox.setVisibility(View.VISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						// Filter checkboxes here default to true, unlike the type 1 filters, so a
						// pref that was never set shows checked.
						curCheckBox.setChecked(Prefs.getPrefBool("is_HIDE_FBS_CHECKED", true));
					    break;
				    case 1:
					    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_twitter2, 0, 0, 0);
					    curCheckBox.setVisibility(View.VISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						curCheckBox.setChecked(Prefs.getPrefBool("is_HIDE_TWT_CHECKED", true));
					    break;
				    }
				    break;
				}
			} else {
				// Without the account, the same rows sit one level earlier, 2 for profile and 3
				// for filter, matching the groups from loadMenuServices.
				switch (itemLevel)
				{
				case 1:
					switch (position)
					{
				case 0:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
					curCheckBox.setVisibility(View.INVISIBLE);
					curRadio.setVisibility(View.INVISIBLE);
					break;
				case 1:
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_twitter2, 0, 0, 0);
					curCheckBox.setVisibility(View.INVISIBLE);
					curRadio.setVisibility(View.INVISIBLE);
					break;
					}
				    break;
				case 2:
					AccountDao accountDao  = new AccountDao(activity);
					switch (position)
					{
					case 0:
						AccountValue thisAcc = accountDao.findByService(6);
						if(null != thisAcc) {
							if(thisAcc.loginState != 23)
								text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
							else
								text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
							text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
						}else
							text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
						curCheckBox.setVisibility(View.INVISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						break;
					case 1:
						if(accountDao.findByService(5)!=null)
							text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_twitter2, 0, 0, 0);
						else
							text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_twitter2, 0, 0, 0);
						curCheckBox.setVisibility(View.INVISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						break;
					}
					break;
					
			    case 3:
				    switch (position)
				    {
				    case 0:
					    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_facebook2, 0, 0, 0);
					    curCheckBox.setVisibility(View.VISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						curCheckBox.setChecked(Prefs.getPrefBool("is_HIDE_FBS_CHECKED", true));
					    break;
				    case 1:
					    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_menu_twitter2, 0, 0, 0);
					    curCheckBox.setVisibility(View.VISIBLE);
						curRadio.setVisibility(View.INVISIBLE);
						curCheckBox.setChecked(Prefs.getPrefBool("is_HIDE_TWT_CHECKED", true));
					    break;
				    }
				    break;
				}
			}
			break;
	
		case 3:
			switch (itemLevel)
			{
			case 1:
				// Type 3 shows the email widgets for every child of level 1 before the position
				// switch; only position 0 exists, because loadMenuServices gives that group a
				// single child.
				chatLoginEmailSendButton.setVisibility(View.VISIBLE);
				chatLoginEmailEdittext.setVisibility(View.VISIBLE);
				switch (position)
				{
				case 0:
					text.setVisibility(View.GONE);
					curCheckBox.setVisibility(View.GONE);
					curRadio.setVisibility(View.GONE);
					break;
				}
				break;
			}
			break;
			
		// Type 4 has no child rows, so nothing is configured.
		case 4:
			break;
		}
	}
}
