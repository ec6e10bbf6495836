/*
 * Holds the current theme number in one static field and maps it to styles, layouts, drawables,
 * colors and font tags. applyTheme reads the number from preferences and sets the matching style
 * on an activity. changeTheme stores a new number, resets the bitmap cache and background, and
 * restarts the main activity with a themeChanged extra. Most getters test one of two groups: 10
 * and 11 choose the simple layouts, while 0 and 11 choose the dark icon and text variants.
 */
package com.raltelin.multichat.util;

import android.app.Activity;
import android.content.Intent;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.log.Prefs;

public class ThemeUtils {

    /**
     * Opening HTML font tags that are paired with fontClose when building styled text;
     * getTextColorTag chooses between the white and black ones.
     */
    public static String fontClose = "</font>";
    public static String fontBlack = "<font color='black'>";
    public static String fontGrey = "<font color='grey'>";
    public static String fontWhite = "<font color='white'>";
    public static String fontRed = "<font color='red'>";

    public static int limit = 200;

    // Theme index as stored under "current_theme"; 0 is dark, 10 and 11 are the simple themes
    private static int currentTheme;

    /**
     * Themes 10 and 11 (simple light and simple dark) pick the _simple resource; any other number,
     * including ones outside 0 to 20, gets the regular one. Most layout getters below use this
     * same test.
     */
    public static int getFollowButtonSelector() {
        return currentTheme == 10 || currentTheme == 11
                ? R.drawable.button_follow_selector_simple : R.drawable.button_follow_selector;
    }

    public static int getAlbumLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.album_layout_simple : R.layout.album_layout;
    }

    /**
     * Layout getters like this one return a resource id for inflation, so switching themes changes
     * only which id comes back.
     */
    public static int getFeedNodeLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.feed_node_simple : R.layout.feed_node;
    }

    public static int getFeedListLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.feed_list_simple : R.layout.feed_list;
    }

    public static int getNewContactNodeLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.newcontactnode_simple : R.layout.newcontactnode;
    }

    public static int getProfileLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.activity_profile_simple : R.layout.activity_profile;
    }

    public static int getPostListHeaderLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.postlist_header_simple : R.layout.postlist_header;
    }

    public static int getPostLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.post_layout_simple : R.layout.post_layout;
    }

    public static int getFffsNodeLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.fffs_node_simple : R.layout.fffs_node;
    }

    public static int getProfileHeaderTwtLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.profile_header_twt_simple : R.layout.profile_header_twt;
    }

    public static int getFriendsListLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.friends_followers_followed_simple
                : R.layout.friends_followers_followed;
    }

    /**
     * Dark-background test: 0 (dark) and 11 (simple dark) get the _dk icon, and every other
     * number, 10 included, gets the _lg one. The icon and text-color getters below share this
     * test.
     */
    public static int getTwitterPostIcon() {
        return currentTheme == 0 || currentTheme == 11 ? R.drawable.twitterpost_dk : R.drawable.twitterpost_lg;
    }

    public static int getProfileHeaderFbkLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.profile_header_fbk_simple : R.layout.profile_header_fbk;
    }

    public static int getConversationsListLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.conversations_list_layout_simple
                : R.layout.conversations_list_layout;
    }

    public static int getCommentFeedNodeLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.comment_feed_node_simple : R.layout.comment_feed_node;
    }

    public static int getConversationNodeLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.conversation_list_node_simple
                : R.layout.conversation_list_node;
    }

    public static int getUnifiedContactListLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.unified_contact_list_simple
                : R.layout.unified_contact_list;
    }

    public static int getUnfollowButtonSelector() {
        return currentTheme == 10 || currentTheme == 11 ? R.drawable.button_unfollow_selector_simple
                : R.drawable.button_unfollow_selector;
    }

    public static int getGalleryNodeLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.gallery_node_simple : R.layout.gallery_node;
    }

    public static int getPhotoLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.photo_layout_simple : R.layout.photo_layout;
    }

    /**
     * Only the opening tag is returned; e.g. theme 11 gives fontWhite and theme 10 gives
     * fontBlack, and the caller appends fontClose.
     */
    public static String getTextColorTag() {
        return currentTheme == 0 || currentTheme == 11 ? fontWhite : fontBlack;
    }

    /**
     * Same test as isSimple further down.
     */
    public static boolean isSimpleTheme() {
        return currentTheme == 10 || currentTheme == 11;
    }

    public static int getGalleryLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.gallery_layout_simple : R.layout.gallery_layout;
    }

    /**
     * enabled picks the on or off icon and the dark-background test picks the _dk or _lg set; e.g.
     * theme 0 with enabled false gives not_operator_off_dk.
     */
    public static int getOperatorIcon(boolean enabled) {
        return currentTheme == 0 || currentTheme == 11 ? (enabled ? R.drawable.not_operator_on_dk
                : R.drawable.not_operator_off_dk) : (enabled ? R.drawable.not_operator_on_lg : R.drawable.not_operator_off_lg);
    }

    /**
     * Only 10 gets light grey here; 11 falls into the default along with every other theme.
     */
    public static int getBackgroundColor() {
        return currentTheme == 10 ? R.color.light_grey : R.color.post_images_back;
    }

    public static int getSearchFriendsLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.search_friends_followers_followed_simple
                : R.layout.search_friends_followers_followed;
    }

    /**
     * As with the background color, only 10 picks dkgray, while 11 keeps dark_grey.
     */
    public static int getDarkColor() {
        return currentTheme == 10 ? R.color.dkgray : R.color.dark_grey;
    }

    /**
     * Only aqua (2) and dark red (3) have their own arrow; every other theme, the simple ones
     * included, uses the green one.
     */
    public static int getMenuArrowUp() {
        return currentTheme == 2 ? R.drawable.new_menu_arrow_up_aqua
                : (currentTheme == 3 ? R.drawable.new_menu_arrow_up_dkred : R.drawable.new_menu_arrow_up_green);
    }

    public static int getChatIcon(boolean enabled) {
        return currentTheme == 0 || currentTheme == 11 ? (enabled ? R.drawable.not_chat_on_dk
                : R.drawable.not_chat_off_dk) : (enabled ? R.drawable.not_chat_on_lg : R.drawable.not_chat_off_lg);
    }

    /**
     * Dark arrows for 0, 2, 3, 4, 6, 9 and 11 and light ones for the rest; e.g. theme 9 expanded
     * gives tree_arrow_open_dk, and theme 10 gives tree_arrow_open_lg.
     */
    public static int getTreeArrow(boolean expanded) {
        if (expanded) {
            if (currentTheme == 0 || currentTheme == 6 || currentTheme == 9
                    || currentTheme == 4 || currentTheme == 3 || currentTheme == 2
                    || currentTheme == 11) {
                return currentTheme == 10 ? R.drawable.tree_arrow_open_lg : R.drawable.tree_arrow_open_dk;
            } else {
                return R.drawable.tree_arrow_open_lg;
            }
        } else {
            if (currentTheme == 0 || currentTheme == 6 || currentTheme == 9
                    || currentTheme == 4 || currentTheme == 3 || currentTheme == 2
                    || currentTheme == 11) {
                return currentTheme == 10 ? R.drawable.tree_arrow_closed_lg : R.drawable.tree_arrow_closed_dk;
            } else {
                return R.drawable.tree_arrow_closed_lg;
            }
        }
    }

    /**
     * Covers every number from 0 to 20; any other number leaves name at its initial empty string.
     */
    public static String getThemeName(Activity activity) {
        String name = "";
        switch (currentTheme) {
        case 10:
            name = activity.getString(R.string.theme_simple);
            break;
        case 1:
            name = activity.getString(R.string.theme_light);
            break;
        case 0:
            name = activity.getString(R.string.theme_dark);
            break;
        case 4:
            name = activity.getString(R.string.theme_red);
            break;
        case 3:
            name = activity.getString(R.string.theme_dkred);
            break;
        case 5:
            name = activity.getString(R.string.theme_green);
            break;
        case 2:
            name = activity.getString(R.string.theme_aqua);
            break;
        case 6:
            name = activity.getString(R.string.theme_serpiente);
            break;
        case 7:
            name = activity.getString(R.string.theme_corazones);
            break;
        case 8:
            name = activity.getString(R.string.theme_mariposas);
            break;
        case 9:
            name = activity.getString(R.string.theme_metal);
            break;
        case 11:
            name = activity.getString(R.string.theme_simple_dark);
            break;
        case 12:
            name = activity.getString(R.string.theme_afternoon);
            break;
        case 13:
            name = activity.getString(R.string.theme_autumn);
            break;
        case 14:
            name = activity.getString(R.string.theme_autumn_2);
            break;
        case 15:
            name = activity.getString(R.string.theme_flowers);
            break;
        case 16:
            name = activity.getString(R.string.theme_flowers_2);
            break;
        case 17:
            name = activity.getString(R.string.theme_waterfall);
            break;
        case 18:
            name = activity.getString(R.string.theme_lumber);
            break;
        case 19:
            name = activity.getString(R.string.theme_grass);
            break;
        case 20:
            name = activity.getString(R.string.theme_forest);
            break;
        }
        return name;
    }

    /**
     * Only this method and changeTheme set currentTheme, so until one of them runs the getters see
     * the field's default of 0 and answer as for the dark theme.
     */
    public static void applyTheme(Activity activity) {
        // 10 is the fallback passed to the preference read, so the simple light theme applies when
        // no theme is stored.
        currentTheme = Prefs.getPrefInt("current_theme", 10);
        // Android applies a theme set this way only to views inflated afterwards, so this must run
        // before the activity sets its content view. Numbers outside 0 to 20 still update
        // currentTheme but leave the activity's style unchanged.
        switch (currentTheme) {
        case 10:
            activity.setTheme(R.style.ThemeSimpleLight);
            break;
        case 1:
            activity.setTheme(R.style.ThemeLight);
            break;
        case 0:
            activity.setTheme(R.style.ThemeDark);
            break;
        case 5:
            activity.setTheme(R.style.ThemeGreen);
            break;
        case 4:
            activity.setTheme(R.style.ThemeRed);
            break;
        case 3:
            activity.setTheme(R.style.ThemeDkRed);
            break;
        case 2:
            activity.setTheme(R.style.ThemeAqua);
            break;
        case 9:
            activity.setTheme(R.style.ThemeMetal);
            break;
        case 6:
            activity.setTheme(R.style.ThemeSerpiente);
            break;
        case 7:
            activity.setTheme(R.style.ThemeCorazones);
            break;
        case 8:
            activity.setTheme(R.style.ThemeMariposas);
            break;
        case 11:
            activity.setTheme(R.style.ThemeSimpleDark);
            break;
        case 12:
            activity.setTheme(R.style.ThemeAfternoon);
            break;
        case 13:
            activity.setTheme(R.style.ThemeAutumn);
            break;
        case 14:
            activity.setTheme(R.style.ThemeAutumn2);
            break;
        case 15:
            activity.setTheme(R.style.ThemeFlowers);
            break;
        case 16:
            activity.setTheme(R.style.ThemeFlowers2);
            break;
        case 17:
            activity.setTheme(R.style.ThemeWaterfall);
            break;
        case 18:
            activity.setTheme(R.style.ThemeLumber);
            break;
        case 19:
            activity.setTheme(R.style.ThemeGrass);
            break;
        case 20:
            activity.setTheme(R.style.ThemeForest);
            break;
        }
    }

    public static void changeTheme(Activity activity, int theme) {
        // The number is saved before the restart so that applyTheme in the restarted activity
        // reads the new value.
        currentTheme = theme;
        Prefs.setPrefInt("current_theme", currentTheme);
        Intent myIntent = new Intent(activity, MultichatMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing main activity and closes any activities
        // above it, handing it this intent instead of stacking a new copy.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        myIntent.putExtra("themeChanged", true);
        // The bitmap cache and the application's background are both released before the restart
        // request is sent.
        BitmapCache.getInstance().reset();
        MultichatMainActivity.fromFragments = true;
        MultichatApplication.getInstance().releaseBackground();
        // The restart goes through CommonUtilFunctions.getContext() rather than the passed
        // activity, which is finished right after.
        CommonUtilFunctions.getContext().startActivity(myIntent);
        activity.finish();
    }

    /**
     * True for any number except 0, 1 and 10, so simple dark (11) counts as custom while simple
     * light does not.
     */
    public static boolean isCustomTheme() {
        return currentTheme != 0 && currentTheme != 1 && currentTheme != 10;
    }

    public static int getSocialIcon(boolean enabled) {
        return currentTheme == 0 || currentTheme == 11 ? (enabled ? R.drawable.not_social_on_dk
                : R.drawable.not_social_off_dk) : (enabled ? R.drawable.not_social_on_lg : R.drawable.not_social_off_lg);
    }

    public static int getInsertEmoticonIcon() {
        return currentTheme == 0 || currentTheme == 11 ? R.drawable.insert_emoticon_dk : R.drawable.insert_emoticon_lg;
    }

    /**
     * Disabled items are always solid white; enabled ones follow the same aqua, dark red,
     * otherwise green pattern as the menu arrows.
     */
    public static int getMenuItemColor(boolean enabled) {
        return enabled ? (currentTheme == 2 ? R.color.menu_item_aqua : (currentTheme == 3 ? R.color.menu_item_dkred : R.color.grouprow_green))
                : R.color.solid_white;
    }

    /**
     * Only metal (9) uses dkgray dates; every other theme gets date_grey.
     */
    public static int getDateColor() {
        return currentTheme == 9 ? R.color.dkgray : R.color.date_grey;
    }

    /**
     * Like getMenuArrowUp, except that the fallback resource has no color suffix.
     */
    public static int getMenuArrowDown() {
        return currentTheme == 2 ? R.drawable.new_menu_arrow_down_aqua
                : (currentTheme == 3 ? R.drawable.new_menu_arrow_down_dkred : R.drawable.new_menu_arrow_down);
    }

    public static boolean isSimple() {
        return currentTheme == 10 || currentTheme == 11;
    }

    /**
     * Tested in order: aqua and dark red have their own bubbles, then any theme other than 0 and
     * 11 gets the light pair, which leaves 0 and 11 with the plain pair; e.g. theme 10 with
     * myMessage true gives message_out_light.
     */
    public static int getMessageBubble(boolean myMessage) {
        if (currentTheme == 2) {
            return myMessage ? R.drawable.message_out_aqua : R.drawable.message_in_aqua;
        } else if (currentTheme == 3) {
            return myMessage ? R.drawable.message_out_red : R.drawable.message_in_red;
        } else if (currentTheme != 0 && currentTheme != 11) {
            return myMessage ? R.drawable.message_out_light : R.drawable.message_in_light;
        } else {
            return myMessage ? R.drawable.message_out : R.drawable.message_in;
        }
    }

    public static int getLikeListLayout() {
        return currentTheme == 10 || currentTheme == 11 ? R.layout.activity_like_list_simple : R.layout.activity_like_list;
    }
}
