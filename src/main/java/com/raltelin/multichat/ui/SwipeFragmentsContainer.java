/*
 * Runs the main swiping screen: a horizontal slide-out drawer wraps a ViewPager of list fragments,
 * with a compose panel for posts and a row of status buttons at the bottom. onCreate first calls
 * setupMenuView through initViews, which inflates the drawer and main views and wires every
 * listener, then builds the page list from the linked accounts and starts the pager. After that it
 * picks the drawer adapter that matches the current page. Picking an image or file starts an
 * external chooser, and its result comes back through onActivityResult into onImageSelected, which
 * updates the attachment, the character counter and the publish button. Several static flags such
 * as postMode, menuOpen and the refresh flags hold state that other classes read and write.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.MyHorizontalScrollView;
import com.raltelin.multichat.R;
import com.raltelin.multichat.session.OutgoingPost;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.datatransfer.ItemMenuDialog;
import com.raltelin.multichat.database.BuildsContract;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.ChatFilter;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class SwipeFragmentsContainer extends BaseActivity {
    /**
     * The two request codes are 14 and 15. onActivityResult switches on the literal values 14 and
     * 15, so changing either field also means changing the matching case there.
     */
    private final byte imageRequestCode = 14;
    private final byte fileRequestCode = 15;
    /**
     * This is static, so other code can reach the current adapter, and each onCreate replaces it.
     */
    static TabsPagerAdapter pagerAdapter;
    CustomViewPager viewPager;
    ImageView fbsPostIcon;
    ImageView twtPostIcon;
    TextView wordCountView;
    ImageView postImage = null;
    ImageView postButton = null;
    /**
     * This is static so that the static startMPService can reach it. It stays null until initViews
     * assigns it, which is why startMPService checks for null first.
     */
    static ImageButton socialButton;
    /**
     * canPublish and limitWordCount together gate updatePublishButton: while both are false the
     * publish button stays disabled whatever the text or attachment.
     */
    boolean canPublish = false;
    boolean limitWordCount = false;
    boolean previousPostMode = false;
    boolean hasAttachment = false;
    boolean pagerEnabled = true;
    ImageView cancelImage;
    EditText postContent;
    Button publishButton;
    RelativeLayout postLayout;
    private ImageButton attachButton;
    private DisplayMetrics displayMetrics;
    private ImageButton stickerButton;
    ExpandableListView menuList = null;
    View rootView;
    LayoutInflater inflater = null;
    private int urlLength = 0;
    /**
     * This is the character limit shown in the counter. onImageSelected lowers it by urlLength;
     * for example a stored urllength of 23 gives 140 - 23 = 117.
     */
    int maxPostLength = 140;
    boolean pendingRefresh = false;
    private View menuView;
    private ImageButton operatorButton;
    ImageButton chatButton;
    public ImageButton slideButton;
    static boolean hasPendingSwitch = false;
    /**
     * This is static, so the pager state outlives a single activity instance and can be restored
     * into a recreated one.
     */
    private static Parcelable savedPagerState;
    /**
     * This is true while the compose panel is open. updateToolbarForPage, onKeyDown and
     * setupMenuView clear it.
     */
    static boolean postMode = false;
    public static boolean menuOpen = false;
    private MyHorizontalScrollView menuScrollView;
    static boolean slideMenuReady = false;
    String pendingPath;
    int pendingIndex;
    boolean rotationPending;
    private Fragment feedFragment;
    private Fragment unifiedContactsFragment;
    private Fragment conversationsFragment;
    private Fragment contactsFragment;
    static boolean configChanged = false;
    public static boolean refreshFeed = false;
    public static boolean refreshContacts = false;
    public static boolean refreshConversations = false;
    /**
     * onConfigurationChanged sets this to true after a landscape change and to false after a
     * portrait change.
     */
    static boolean samsungLandscapeLock = false;
    OutgoingPost imageSource;
    public static boolean switchToPostPage = false;
    public static boolean isOnline, isBusy, isAway;
    boolean sendingImage;
    ItemMenuDialog dataTransfer;
    /**
     * onCreate registers this handler with the session so that session events reach this activity.
     */
    private Handler notifyHandler = new ContainerHandler(this);
    /**
     * The chat, operator and social buttons share one listener instance.
     */
    private View.OnClickListener attachClickListener = new MenuItemClickListener(this);
    /**
     * The current listener is kept so that onResume can remove it before it adds a new one, which
     * stops listeners piling up across resumes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Handles a picked image or file. The publish button is disabled before anything else. If
     * neither of the accounts with ids 5 and 6 exists, the attachment is dropped, the counter
     * shows length/140 and the button stays disabled. Otherwise the attachment is marked, the
     * limit may shrink, loading starts, the thumbnail is laid out with a 110 dp content margin,
     * and the button is re-evaluated.
     */
    private void onImageSelected(Intent intent, String defaultPath) {
        Bundle extras = intent.getExtras();
        publishButton.setEnabled(false);
        publishButton.setTextColor(getResources().getColor(R.color.date_grey));
        // The image request passes an empty defaultPath, so the path comes from the
        // "ImageFilePath" extra; the file request passes a path it has already resolved.
        String filePath = defaultPath.equalsIgnoreCase("") ? extras.getString("ImageFilePath") : defaultPath;
        if (AccountSyncManager.INSTANCE.getAccount((byte) 5) == null && AccountSyncManager.INSTANCE.getAccount((byte) 6) == null) {
            hasAttachment = false;
            wordCountView.setText(String.valueOf(postContent.length()) + "/" + 140);
            publishButton.setEnabled(false);
            publishButton.setTextColor(getResources().getColor(R.color.chat_bar_grey));
        } else {
            hasAttachment = true;
            if (limitWordCount) {
                String[] projection = new String[]{"urllength"};
                // Only the first row's "urllength" column is read. Its value is stored as a string
                // and parsed, so a non-numeric value makes Integer.parseInt throw.
                Cursor cur = MultichatApplication.getInstance().getAppContext().getContentResolver().query(BuildsContract.contentUri, projection, null, null, null);
                if (cur != null && cur.moveToFirst()) {
                    urlLength = Integer.parseInt(cur.getString(0));
                    maxPostLength = 140 - urlLength;
                }
                // The cursor is closed whether or not it had a row. When it is empty, urlLength
                // and maxPostLength keep their previous values.
                if (cur != null) {
                    cur.close();
                }
                wordCountView.setText(String.valueOf(postContent.length()) + "/" + maxPostLength);
            }
            // A fresh OutgoingPost is created on every selection, just before the chosen path is
            // handed to ImageFileLoadTask2.
            imageSource = new OutgoingPost(new Scope());
            new ImageFileLoadTask2(this).execute(filePath);
            publishButton.setTextColor(getResources().getColor(R.color.solid_black));
            layoutPostViews(true, 110);
            updatePublishButton();
        }
    }
    /**
     * Lays out the thumbnail and its cancel icon in one of two ways, chosen by screen density. At
     * 160 dpi or lower, a 45 dp thumbnail sits at the bottom left of the publish button, the 15 dp
     * cancel icon sits at its top-left corner, and visibility follows the visible argument. Above
     * 160 dpi, visibility follows hasAttachment, the thumbnail sits above the post icon at the
     * parent's left, the cancel icon sits to its right, and the content's bottom margin is set
     * from bmargin.
     */
    void layoutPostViews(boolean visible, int bmargin) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both layouts measure sizes in dp through MenuHelper.dpToPx, so only the arrangement
        // depends on this density test, not the absolute sizes.
        if (metrics.densityDpi <= 160) {
            int margin = (int) MenuHelper.dpToPx(10);
            int bottom = (int) MenuHelper.dpToPx(2);
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams((int) MenuHelper.dpToPx(45), (int) MenuHelper.dpToPx(45));
            RelativeLayout.LayoutParams b = new RelativeLayout.LayoutParams((int) MenuHelper.dpToPx(15), (int) MenuHelper.dpToPx(15));
            l.addRule(RelativeLayout.LEFT_OF, publishButton.getId());
            l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            l.setMargins(bottom, bottom, margin, bottom);

            b.addRule(RelativeLayout.LEFT_OF, postImage.getId());
            b.addRule(RelativeLayout.ALIGN_TOP, postImage.getId());
            postImage.setLayoutParams(l);
            cancelImage.setLayoutParams(b);
            setPostViewsVisible(visible);
        } else {
            if (hasAttachment) {
                postImage.setVisibility(View.VISIBLE);
                cancelImage.setVisibility(View.VISIBLE);
            } else {
                postImage.setVisibility(View.GONE);
                cancelImage.setVisibility(View.GONE);
            }

            int lmargin = (int) MenuHelper.dpToPx(25);
            int margin = (int) MenuHelper.dpToPx(10);
            int bottom = (int) MenuHelper.dpToPx(5);
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams((int) MenuHelper.dpToPx(15), (int) MenuHelper.dpToPx(15));
            l.addRule(RelativeLayout.RIGHT_OF, postImage.getId());
            RelativeLayout.LayoutParams b = new RelativeLayout.LayoutParams((int) MenuHelper.dpToPx(45), (int) MenuHelper.dpToPx(45));
            b.setMargins(lmargin, margin, bottom, bottom);
            b.addRule(RelativeLayout.ABOVE, fbsPostIcon.getId());
            b.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            l.addRule(RelativeLayout.ALIGN_TOP, postImage.getId());
            postImage.setLayoutParams(b);
            cancelImage.setLayoutParams(l);
            setPostContentBottomMargin(bmargin);
        }
    }
    /**
     * Matches the page by the fragment's class name. The feed page shows the post button and hides
     * the divider and the sound options; every other page does the reverse.
     */
    void updateToolbarForPage(String name) {
        if (name.equalsIgnoreCase(FeedList.class.getName())) {
            ((ImageView) findViewById(R.id.postButton)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.horizontal_line)).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.soundOptions)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) findViewById(R.id.postButton)).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.horizontal_line)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.soundOptions)).setVisibility(View.VISIBLE);
            // Leaving the feed with the compose panel open closes the panel: it clears the text,
            // hides the keyboard, restores the post icon and the bottom buttons, and hides the
            // layout.
            if (postMode) {
                postContent.setText("");
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(postContent.getWindowToken(), 0);
                postButton.setImageDrawable(getResources().getDrawable(MenuHelper.getPostNewIcon()));
                // Passing false here shows the chat and operator buttons again;
                // setBottomButtonsVisible has inverted semantics.
                setBottomButtonsVisible(false);
                postMode = false;
                postLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Replaces every input filter on postContent with a single length filter, so any filter set
     * earlier is dropped.
     */
    final void setMaxLength(int length) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        postContent.setFilters(filterArray);
    }
    /**
     * Sets margins of 10 dp on the left, top and right and bmargin dp at the bottom. The new
     * LayoutParams carry no RelativeLayout rules, so any rules from the layout file are replaced.
     */
    private void setPostContentBottomMargin(int bmargin) {
        int margin = (int) MenuHelper.dpToPx(10);
        int bottom = (int) MenuHelper.dpToPx(bmargin);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        l.setMargins(margin, margin, margin, bottom);
        postContent.setLayoutParams(l);
    }
    /**
     * true hides the chat, social and operator buttons as INVISIBLE, which keeps their space.
     * false shows chat and operator again and leaves the social button to startMPService.
     */
    private void setBottomButtonsVisible(boolean visible) {
        if (visible) {
            chatButton.setVisibility(View.INVISIBLE);
            socialButton.setVisibility(View.INVISIBLE);
            operatorButton.setVisibility(View.INVISIBLE);
        } else {
            chatButton.setVisibility(View.VISIBLE);
            startMPService();
            operatorButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The thumbnail and its cancel icon take the place of the attach and sticker buttons, and the
     * reverse when visible is false.
     */
    void setPostViewsVisible(boolean visible) {
        if (visible) {
            attachButton.setVisibility(View.GONE);
            stickerButton.setVisibility(View.GONE);
            postImage.setVisibility(View.VISIBLE);
            cancelImage.setVisibility(View.VISIBLE);
        } else {
            attachButton.setVisibility(View.VISIBLE);
            stickerButton.setVisibility(View.VISIBLE);
            postImage.setVisibility(View.GONE);
            cancelImage.setVisibility(View.GONE);
        }
    }
    /**
     * Only sets the social button's visibility from whether the account with id 6 exists. It does
     * nothing before initViews has assigned socialButton.
     */
    public static void startMPService() {
        if (socialButton != null) {
            if (AccountSyncManager.INSTANCE.getAccount((byte) 6) != null) {
                socialButton.setVisibility(View.VISIBLE);
            } else {
                socialButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * The favorites page is always first. The feed page is added when a social account exists, and
     * the unified contacts and conversations pages are added when a messenger account exists. With
     * both kinds the order is favorites 0, feed 1, contacts 2 and conversations 3. Fragments are
     * cached in fields, so repeated calls reuse the same instances.
     */
    final List buildPageList() {
        List<Fragment> fList = new ArrayList<Fragment>();
        if (contactsFragment == null) contactsFragment = Fragment.instantiate(CommonUtilFunctions.getContext(), FavoritesFragment.class.getName());
        fList.add(contactsFragment);


        if (AccountSyncManager.INSTANCE.hasAccountOfFilter(ChatFilter.ONLY_SOCIAL)) {
            if (feedFragment == null) feedFragment = Fragment.instantiate(CommonUtilFunctions.getContext(), FeedList.class.getName());
            fList.add(feedFragment);

        }
        if (AccountSyncManager.INSTANCE.hasAccountOfFilter(ChatFilter.ONLY_MESSENGER)) {
            if (unifiedContactsFragment== null) unifiedContactsFragment= Fragment.instantiate(CommonUtilFunctions.getContext(),UnifiedContactList2.class.getName());
                    if (conversationsFragment == null) conversationsFragment = Fragment.instantiate(CommonUtilFunctions.getContext(), ConversationsList.class.getName()) ;
            fList.add(unifiedContactsFragment);
            fList.add(conversationsFragment);
        }

        return fList;
    }
    /**
     * setupMenuView must run first because every lookup below goes through rootView. The social
     * button starts as GONE here, while startMPService later switches it between VISIBLE and
     * INVISIBLE.
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);
        setupMenuView();
        postButton = (ImageView) rootView.findViewById(R.id.postButton);
        cancelImage = (ImageView) rootView.findViewById(R.id.cancelImage);
        postButton.setOnClickListener(new ComposeToggleListener(this));
        publishButton = (Button) rootView.findViewById(R.id.publishButton);
        publishButton.setTextColor(getResources().getColor(R.color.date_grey));
        publishButton.setEnabled(false);
        publishButton.setOnClickListener(new SendPostListener(this));
        fbsPostIcon = (ImageView) rootView.findViewById(R.id.fbsPostIcon);
        fbsPostIcon.setOnClickListener(new FacebookToggleListener(this));
        twtPostIcon = (ImageView) rootView.findViewById(R.id.twtPostIcon);
        twtPostIcon.setOnClickListener(new TwitterToggleListener(this));
        postLayout = (RelativeLayout) rootView.findViewById(R.id.postLayout);
        wordCountView = (TextView) rootView.findViewById(R.id.wordCount);
        cancelImage.setOnClickListener(new DeleteImageClickListener(this));
        postImage = (ImageView) rootView.findViewById(R.id.postImage);
        postImage.setOnClickListener(new ClearImageClickListener(this));
        postContent = (EditText) rootView.findViewById(R.id.postContent);
        postContent.setOnEditorActionListener(new HideKeyboardEditorActionListener(this));
        postContent.addTextChangedListener(new CharCounterTextWatcher(this));
        postContent.setOnTouchListener(new TouchHideKeyboardListener(this));
        postContent.setOnKeyListener(new EnterKeyListener(this));
        chatButton = (ImageButton) rootView.findViewById(R.id.notChat);
        chatButton.setOnClickListener(attachClickListener);
        operatorButton = (ImageButton) rootView.findViewById(R.id.notOperator);
        operatorButton.setOnClickListener(attachClickListener);
        // The operator icon reflects SessionManager.newsChanged, as it does again in updateIcons.
        operatorButton.setImageResource(ThemeUtils.getOperatorIcon(SessionManager.newsChanged));
        socialButton = (ImageButton) rootView.findViewById(R.id.notSocial);
        if (AccountSyncManager.INSTANCE.getAccount((byte) 6) != null) {
            socialButton.setVisibility(View.VISIBLE);
        } else {
            socialButton.setVisibility(View.GONE);
        }
        socialButton.setOnClickListener(attachClickListener);
        soundOptionsView = (ImageView) rootView.findViewById(R.id.soundOptions);
        soundOptionsView.setImageDrawable(MenuHelper.getSoundIcon(false));
        soundOptionsView.setOnClickListener(new ImageResetClickListener(this));
    }
    ImageView soundOptionsView;
    /**
     * Refreshes the three bottom icons from the session state. The social icon is active when
     * sessionStatus is above 0. The chat icon reflects the connection only if a messenger account
     * exists, and is otherwise drawn inactive.
     */
    private void updateIcons() {
        operatorButton.setImageResource(ThemeUtils.getOperatorIcon(SessionManager.newsChanged));
        socialButton.setImageResource(ThemeUtils.getSocialIcon(SessionManager.sessionStatus > 0));
        if (AccountSyncManager.INSTANCE.hasAccountOfFilter(ChatFilter.ONLY_MESSENGER)) {
            chatButton.setImageResource(ThemeUtils.getChatIcon(SessionManager.connected));
        } else {
            chatButton.setImageResource(ThemeUtils.getChatIcon(false));
        }
    }
    /**
     * The runnable is run directly on the calling thread, not posted to a handler.
     */
    final void resetPostPanel() {
        HideLayoutRunnable postHider = new HideLayoutRunnable(this);
        postHider.run();
    }
    /**
     * Inflates the scroll container, the drawer menu and the main window, then joins the menu and
     * main views inside the scroll view. The scroll view becomes the content view and replaces
     * anything set before. postMode is reset and slideMenuReady marks the slide button as
     * available.
     */
    private void setupMenuView() {
        postMode = false;
        menuScrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_with_list_menu, null, false);
        menuView = inflater.inflate(R.layout.horz_scroll_menu, null); //Inflate the Menu
        rootView = inflater.inflate(R.layout.main_swipe_window, null); //Inflate main view
        menuView.setBackgroundResource(R.color.grouprowback);
        slideButton = (ImageButton) rootView.findViewById(R.id.BtnSlide);
        slideMenuReady = true;
        menuList = (ExpandableListView) menuView.findViewById(R.id.list);
        menuList.setScrollingCacheEnabled(false);
        menuList.setClickable(true);
        menuList.setVerticalFadingEdgeEnabled(false);
        menuList.setHorizontalFadingEdgeEnabled(true);
        menuList.setBackgroundResource(R.color.grouprowback);
        menuList.setGroupIndicator(null);
        View[] vArray = {menuView, rootView};
        menuScrollView.attachViews(vArray, 1, new ImageSizeAdjuster(slideButton));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setContentView(menuScrollView);
    }
    /**
     * Picks the drawer adapter that matches the class of the pager's current fragment: feed,
     * unified contacts, conversations, or the default menu for any other page. Each branch also
     * rebinds the slide button to a GroupScrollClickListener holding that adapter. viewPager and
     * pagerAdapter must already be set. Any throwable is caught and ignored, so the drawer keeps
     * its previous adapter and listener.
     */
    final void setupMenuAdapter() {
        try {
            int c = viewPager.getCurrentItem();
            String name = pagerAdapter.getItem(c).getClass().getName();
            if (name.equalsIgnoreCase(FeedList.class.getName())) {
                DrawerMenuAdapter fAdapter = new DrawerMenuAdapter();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                fAdapter.setup(inflater, this);
                menuList.setAdapter(fAdapter);
                fAdapter.setListView(menuList);
                slideButton.setOnClickListener(new GroupScrollClickListener(this, menuScrollView, menuView, fAdapter));
            } else if (name.equalsIgnoreCase(UnifiedContactList2.class.getName())) {
                ContactFilterAdapter off = new ContactFilterAdapter();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                off.setup(inflater, this);
                menuList.setAdapter(off);
                off.setExpandableListView(menuList);
                slideButton.setOnClickListener(new GroupScrollClickListener(this, menuScrollView, menuView, off));
            } else if (name.equalsIgnoreCase(ConversationsList.class.getName())) {
                ExpandableMenuAdapter chatAdapter = new ExpandableMenuAdapter();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                chatAdapter.setup(inflater, this);
                menuList.setAdapter(chatAdapter);
                chatAdapter.setListView(menuList);
                slideButton.setOnClickListener(new GroupScrollClickListener(this, menuScrollView, menuView, chatAdapter));
            } else {
                MenuExpandableAdapter cAdapter = new MenuExpandableAdapter();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cAdapter.setup(inflater, this);
                menuList.setAdapter(cAdapter);
                slideButton.setOnClickListener(new GroupScrollClickListener(this, menuScrollView, menuView, cAdapter));
            }
        } catch (Throwable th) {
        }
    }
    /**
     * A new ItemMenuDialog is created on every call; if creation throws, the trace is printed and
     * the code carries on. Without mounted external storage only a toast is shown. Otherwise the
     * launch runnable runs directly, and the result comes back through onActivityResult under
     * request code 14.
     */
    final void pickImage() {
        try {
            dataTransfer = new ItemMenuDialog(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (!CommonUtilFunctions.isExternalStorageMounted()) {
            Toast.makeText(this, R.string.PLEASE_INSERT_SD_CARD, Toast.LENGTH_SHORT).show();
        } else {
            LaunchSendImageRunnable ri = new LaunchSendImageRunnable(this);
            ri.run();
        }
    }
    /**
     * Works the same way as pickImage but shows a different message and uses the file runnable,
     * whose result comes back under request code 15.
     */
    final void pickFile() {
        try {
            dataTransfer = new ItemMenuDialog(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (!CommonUtilFunctions.isExternalStorageMounted()) {
            Toast.makeText(this, R.string.NO_SD_CARD_FOUND, Toast.LENGTH_SHORT).show();
        } else {
            LaunchSendFileRunnable rf = new LaunchSendFileRunnable(this);
            rf.run();
        }
    }
    /**
     * Enables publishing only when canPublish or limitWordCount is set, and then only if there is
     * an attachment or the trimmed text is non-empty. For example, with limitWordCount true, no
     * attachment and text "  ", the trimmed text is empty and the button stays disabled. The IME
     * action switches to Send whenever the button is enabled.
     */
    final void updatePublishButton() {
        String text = postContent.getText().toString().trim();
        if (!canPublish && !limitWordCount) {
            publishButton.setEnabled(false);
            postContent.setImeOptions(1073741824);
            publishButton.setTextColor(getResources().getColor(R.color.date_grey));
        } else {
            if (this.hasAttachment) {
                publishButton.setEnabled(true);
                publishButton.setTextColor(getResources().getColor(R.color.solid_black));
                postContent.setImeOptions(EditorInfo.IME_ACTION_SEND);
            } else {
                if (!text.equals("")) {
                    publishButton.setEnabled(true);
                    publishButton.setTextColor(getResources().getColor(R.color.solid_black));
                    postContent.setImeOptions(EditorInfo.IME_ACTION_SEND);
                } else {
                    publishButton.setEnabled(false);
                    postContent.setImeOptions(1073741824);
                    publishButton.setTextColor(getResources().getColor(R.color.date_grey));
                }
            }
        }
    }
    /**
     * Resolves a content URI to its MediaStore DATA column. It returns null when the cursor is
     * null, the column is missing or there are no rows. managedQuery hands the cursor's lifecycle
     * to the activity, so it is not closed here.
     */
    public String getPathFromUri(Uri contentUri) {
        final String field = MediaStore.Images.Media.DATA;
        String path = null;
        final Cursor cursor = managedQuery(contentUri, new String[]{field}, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(field);
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            }
        }
        return path;
    }
    /**
     * Resets one bottom icon to its inactive state by network id: 56 for chat, 55 for social and
     * 57 for operator. Any other id is ignored.
     */
    public void refreshIconState(int netID) {
        if (netID == 56) {
            chatButton.setImageResource(ThemeUtils.getChatIcon(false));
        } else if (netID == 55) {
            socialButton.setImageResource(ThemeUtils.getSocialIcon(false));
        } else if (netID == 57) {
            operatorButton.setImageResource(ThemeUtils.getOperatorIcon(false));
        }
    }
    /**
     * Looks up the platform's status_bar_height dimension and returns 0 when that resource is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Reports false until setupMenuView has assigned slideButton, and after that returns the
     * static menuOpen flag.
     */
    public boolean isMenuOpen(){
        if(slideButton == null){
            return false;
        }
        return menuOpen;
    }
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(reqCode, resultCode, resultIntent);
        switch (reqCode) {
            case 14: {
                if (resultCode == -1) {
                    onImageSelected(resultIntent, "");
                }
                break;
            }
            case 15: {
                if (resultCode == -1) {
                    Uri mediaFile = resultIntent.getData();
                    try {
                        String pathName = mediaFile.getPath();
                        String str = getPathFromUri(mediaFile);
                        // The MediaStore path is preferred and the raw URI path is the fallback.
                        // For example, a URI with no DATA row gives str as null, so its getPath()
                        // is used; if both are null, nothing happens.
                        String path = str != null ? str : (pathName != null ? pathName : null);
                        if (path != null) {
                            onImageSelected(resultIntent, path);
                        }
                    } catch (final Exception e) {
                        // This also catches a null getData(), since mediaFile.getPath() then
                        // throws inside the try block.
                        Toast.makeText(getApplicationContext(), "Internal error", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;
        MultichatApplication.getInstance().setBackgroundFor((LinearLayout) rootView, newConfig.orientation);
        previousPostMode = postMode;
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Device-specific rotation workaround
            if(CommonUtilFunctions.getDeviceName().equalsIgnoreCase("Samsung GT-S5830M")) {
                // On one device model, a pending rotation with no landscape lock forces portrait
                // and returns early. That skips the padding step and leaves samsungLandscapeLock
                // unchanged.
                if (rotationPending) {
                    if (!samsungLandscapeLock) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        rotationPending = false;
                        return;
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                samsungLandscapeLock = true;
            }
            samsungLandscapeLock = true;
            if(viewPager != null){
                switch(MenuHelper.getDensityDpi(CommonUtilFunctions.getContext())){
                    case 120:  viewPager.setPadding(0,0,0,16); break;
                    case 160: viewPager.setPadding(0,0,0,26); break;
                    case 240: viewPager.setPadding(0,0,0,35); break;
                    case 320: viewPager.setPadding(0,0,0,45); break;
                }
            }
        }else{
            samsungLandscapeLock = false;
            if(viewPager != null){
                switch(MenuHelper.getDensityDpi(CommonUtilFunctions.getContext())){
                    case 120:  viewPager.setPadding(0,0,0,14); break;
                    case 160: viewPager.setPadding(0,0,0,23); break;
                    case 240: viewPager.setPadding(0,0,0,30); break;
                    case 320: viewPager.setPadding(0, 0, 0, 40); break;
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            if (MPService.getInstance() == null || MPService.getInstance().getSession() == null) {
                finish();
            }
            super.onCreate(savedInstanceState);
            ThemeUtils.applyTheme(this);
            setContentView(R.layout.main_swipe_window);
            initViews();
            MultichatApplication.getInstance().setBackgroundFor((LinearLayout) rootView, getResources().getConfiguration().orientation);

            MPService.getInstance().getSession().setNotifyHandler(notifyHandler);
            List fragments = buildPageList();

            pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager = (CustomViewPager) rootView.findViewById(R.id.pager);
            // This takes a snapshot of the pager's state as soon as the pager is found, before it
            // has an adapter.
            if (viewPager != null && viewPager.onSaveInstanceState() != null) {
                savedPagerState = viewPager.onSaveInstanceState();
            }
            attachButton = (ImageButton) rootView.findViewById(R.id.attachIcon);
            attachButton.setOnClickListener(new AttachMenuClickListener(this));
            stickerButton = (ImageButton) findViewById(R.id.postSticker);
            stickerButton.setOnClickListener(new OpenStickerDialogListener(this));
            viewPager.setOnPageChangeListener(new PageChangeListener(this));
            // A limit of 3 keeps every page alive when all four pages exist.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(pagerAdapter);
            // Page 1 is the feed when a social account exists; otherwise it is whichever page
            // buildPageList put second.
            viewPager.setCurrentItem(1);
            setupMenuAdapter();
            int position = viewPager.getCurrentItem();
            updateToolbarForPage(pagerAdapter.getItem(position).getClass().getName());
            updateIcons();
        } catch (Exception ex) {
            CommonUtilFunctions.logDebug("PSV", "SW EXCEPTION " + ex);
        }
        catch(Throwable th) {
            CommonUtilFunctions.logDebug("PSV", "SW TH EXCEPTION " + th);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MultichatMainActivity.fromFragments = false;
            if (postMode) {
                slideButton.setVisibility(View.VISIBLE);
                postContent.setText("");
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(postContent.getWindowToken(), 0);
                postButton.setImageResource(MenuHelper.getPostNewIcon());
                setBottomButtonsVisible(false);
                postMode = false;
                // Closing the compose panel runs HideLayoutRunnable after the fields above have
                // been reset.
                resetPostPanel();
                return true;
            } else if (isMenuOpen()) {
                slideButton.performClick();
                return true;
            } else if (postMode) {
                return true;
            }
            moveTaskToBack(true);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            if (isMenuOpen()) {
                slideButton.performClick();
                return true;
            } else if (postMode) {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            slideButton.performClick();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (viewPager != null && viewPager.onSaveInstanceState() != null && savedPagerState != null) {
            viewPager.onRestoreInstanceState(savedPagerState);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MultichatApplication.getInstance().setBackgroundFor((LinearLayout) rootView, getResources().getConfiguration().orientation);
        View activityRootView = findViewById(R.id.main_swipe_window);
        ViewTreeObserver b = activityRootView.getViewTreeObserver();
        updateIcons();
        if (keyboardListener != null) {
            b.removeGlobalOnLayoutListener(keyboardListener);
        }
        keyboardListener = new KeyboardLayoutListener(this, activityRootView);
        b.addOnGlobalLayoutListener(keyboardListener);
        if (switchToPostPage) {
            switchToPostPage = false;
            viewPager.setCurrentItem(3);
            setupMenuAdapter();
            int position = viewPager.getCurrentItem();
            updateToolbarForPage(pagerAdapter.getItem(position).getClass().getName());
        }
        soundOptionsView.setImageDrawable(MenuHelper.getSoundIcon(false));
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (viewPager != null && viewPager.onSaveInstanceState() != null && savedPagerState != null) {
            savedPagerState = viewPager.onSaveInstanceState();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (isMenuOpen()) {
            slideButton.performClick();
        }
    }
}
