/*
 * Shows the user's favourites in three sections: contacts and profiles as rows of image tiles, and
 * favourite feeds in a list. Each section is fed by a support-library CursorLoader, all filtered
 * by a favourite flag and started from onCreate: id 14 reads roster contacts, 15 profile info and
 * 16 feeds. onLoadFinished attaches a content observer and a notification URI to each new cursor.
 * It then rebuilds the matching gallery or swaps the feed cursor into FeedCursorAdapter. Tapping a
 * feed opens PostActivity for it, and each image tile carries a FavoriteItemTag with its service
 * and id for its click listener.
 */
package com.raltelin.multichat.ui;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.ProfileInfoContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.util.BitmapCache;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

public class MyFavorites extends BaseActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

  LinearLayout profileGallery;
  LinearLayout contactGallery;
  private FeedCursorAdapter feedAdapter;
  Handler handler = new Handler();
  private FavoriteFeedsObserver feedObserver = new FavoriteFeedsObserver(this, handler);
  /**
   * Paired with loader 15 in onLoadFinished, as contactObserver is with 14.
   */
  private FavoriteProfilesObserver profileObserver = new FavoriteProfilesObserver(this, handler, 15);
  /**
   * Contacts get their own FavoriteProfilesObserver instance, which restarts their loader (14).
   */
  private FavoriteProfilesObserver contactObserver = new FavoriteProfilesObserver(this, handler, 14);
  /**
   * Tile size and gap in pixels. The 50 and 10 hold only until onCreate replaces them with 50 dp
   * and 10 dp converted for the device.
   */
  private final int defaultSize = 50;
  private int itemSize = defaultSize;
  private int itemSpacing = 10;

  /**
   * Builds one contact tile. The container is one gap wider than the image, which spaces the tiles
   * apart in the gallery. A placeholder is shown until ImageLoader fills the image, and the tag
   * holds the contact id and service for ChatClickListener. The contact id is also the image key.
   */
  private View createContactView(String profilePicId, byte userService) {
    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
    // For example, if itemSize were 150 and itemSpacing 30, the container would be 180 by 150 and
    // the image 150 by 150.
    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(itemSize + itemSpacing, itemSize));
    linearLayout.setGravity(Gravity.CENTER);
    FavoriteItemTag tag = new FavoriteItemTag(this);
    tag.serviceId = userService;
    tag.contactId = profilePicId;
    ImageView imageview = new ImageView(getApplicationContext());
    imageview.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
    imageview.setMinimumHeight(itemSize);
    imageview.setMinimumWidth(itemSize);
    imageview.setScaleType(ScaleType.FIT_XY);
    imageview.setImageDrawable(getResources().getDrawable(R.drawable.fbk_wo_image));
    ImageLoader.getInstance().display(profilePicId, imageview, itemSize, itemSize, "S", true, ImageKind.CONTACT, userService);
    linearLayout.addView(imageview);
    linearLayout.setTag(tag);
    linearLayout.setOnClickListener(new ChatClickListener(this));
    return linearLayout;
  }

  /**
   * Profile tiles crop to fill (CENTER_CROP) rather than stretch. Their image is looked up by the
   * picture hash, while the tag holds the profile user id for ProfileClickListener.
   */
  private View createProfileView(String profilePic, byte userService, String contactUserId, String contactType) {
    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(itemSize + itemSpacing, itemSize));
    linearLayout.setGravity(Gravity.CENTER);
    FavoriteItemTag tag = new FavoriteItemTag(this);
    tag.serviceId = userService;
    tag.contactId = contactUserId;
    ImageView imageview = new ImageView(getApplicationContext());
    imageview.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
    imageview.setScaleType(ScaleType.CENTER_CROP);

    imageview.setImageDrawable(
      getResources().getDrawable(CommonUtilFunctions.getNoImageDrawable(6))
    );

    ImageLoader.getInstance().display(profilePic, imageview, itemSize, itemSize, "S", true, ImageKind.PROFILE, userService);
    linearLayout.addView(imageview);
    linearLayout.setTag(tag);
    linearLayout.setOnClickListener(new ProfileClickListener(this));
    return linearLayout;
  }

  /**
   * Rebuilds the contact gallery on every cursor delivery. removeAllViews drops the old tiles so a
   * reload does not duplicate them. An empty cursor shows the no-favourites text instead.
   */
  private void populateContacts(Cursor cursor) {
    ((ProgressBar)findViewById(R.id.loadingContacts)).setVisibility(View.GONE);
    contactGallery = (LinearLayout)findViewById(R.id.contactGallery);
    contactGallery.removeAllViews();

    if (cursor.getCount() > 0) {
      ((TextView)findViewById(R.id.noFavContacts)).setVisibility(View.GONE);

      // Columns are read by name, so loader 14's projection must include contactid and
      // userservice. The service is read as a short and narrowed to a byte.
      for (int i = 0; i < cursor.getCount(); i++) {
        cursor.moveToPosition(i);
        String profilePicId = cursor.getString(cursor.getColumnIndex("contactid"));
        byte userService = (byte)cursor.getShort(cursor.getColumnIndex("userservice"));
        contactGallery.addView(createContactView(profilePicId, userService));
      }
    } else {
      ((TextView)findViewById(R.id.noFavContacts)).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Same rebuild as populateContacts, reading the four columns that loader 15 projects.
   */
  private void populateProfiles(Cursor cursor) {
    ((ProgressBar)findViewById(R.id.loadingProfiles)).setVisibility(View.GONE);
    profileGallery = (LinearLayout)findViewById(R.id.profileGallery);
    profileGallery.removeAllViews();

    if (cursor.getCount() > 0) {
      ((TextView)findViewById(R.id.noFavProfiles)).setVisibility(View.GONE);

      for (int j = 0; j < cursor.getCount(); j++) {
        cursor.moveToPosition(j);
        String profilePicId = cursor.getString(cursor.getColumnIndex("profilepichash"));
        String contactuserId = cursor.getString(cursor.getColumnIndex("profileuserid"));
        String contacttype = cursor.getString(cursor.getColumnIndex("profileusertype"));
        byte userService = (byte)cursor.getShort(cursor.getColumnIndex("profileservice"));
        profileGallery.addView(createProfileView(profilePicId, userService, contactuserId, contacttype));
      }
    } else {
      ((TextView)findViewById(R.id.noFavProfiles)).setVisibility(View.VISIBLE);
    }
  }

  private void startMPService() {
    // The list gets a cursor built here with the same query as id 16. The callback for id 16 later
    // passes its own cursor to feedAdapter.swapCursor.
    Cursor cursor = (new android.support.v4.content.CursorLoader(this, FeedsContract.contentUri, null, "feedisfavorite=1", null, "feeddate desc")).loadInBackground();
    ListView listview = (ListView)findViewById(R.id.feedlistlayout);
    listview.setOnItemClickListener(this);
    listview.setOnItemLongClickListener(new FavoriteLongClickListener(this));
    feedAdapter = new FeedCursorAdapter(cursor, this);
    listview.setAdapter(feedAdapter);
    listview.setOnTouchListener(new AnimationTouchListener(this));
    // initLoader reuses a registered loader 16 if there is one, and otherwise creates it through
    // onCreateLoader; either way its cursor reaches onLoadFinished.
    getSupportLoaderManager().initLoader(16, null, this);
  }

  @Override
  public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    android.support.v4.content.CursorLoader loader = null;
    switch(id) {
      case 14: {
        loader = new android.support.v4.content.CursorLoader(this, RosterContract.contentUri,
          new String[] {
            "contactid", "userservice"
          },
          "isfavorite=1", null, null
        );
        break;
      }

      case 15:
        loader = new android.support.v4.content.CursorLoader(this, ProfileInfoContract.contentUri,
          new String[] {
            "profilepichash", "profileservice", "profileuserid", "profileusertype"
          },
          "profileisfavorite=1", null, null
        );
        break;

      case 16:
        loader = new android.support.v4.content.CursorLoader(this, FeedsContract.contentUri,
          null,
          "feedisfavorite=1", null, "feeddate desc"
        );
        break;
    }

    return loader;
  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
  }

  public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
    // A null cursor is ignored, which leaves the rows already shown in place.
    if (cursor != null) {
      try {
        switch (loader.getId()) {
          case 14:
            // Failures while registering the observer are swallowed so the gallery is still
            // filled. The notification URI ties the cursor to changes in that table.
            try {
              cursor.registerContentObserver(contactObserver);
              cursor.setNotificationUri(getContentResolver(), RosterContract.contentUri);
            } catch (Exception exception) {
            }
            populateContacts(cursor);
            break;

          case 15:
            try {
              cursor.registerContentObserver(profileObserver);
              cursor.setNotificationUri(getContentResolver(), ProfileInfoContract.contentUri);
            } catch (Exception exception) {
            }
            populateProfiles(cursor);
            break;

          case 16:
            try {
              cursor.registerContentObserver(feedObserver);
              cursor.setNotificationUri(getContentResolver(), FeedsContract.contentUri);
            } catch (Exception exception) {
            }
            // swapCursor returns the adapter's previous cursor, which is closed unless it is the
            // same object. On the first delivery that previous cursor is the one built in
            // startMPService.
            Cursor oldCursor = feedAdapter.swapCursor(cursor);
            if (oldCursor != null && oldCursor != cursor) {
              oldCursor.close();
            }
            break;

          default:
            break;
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Copies a feed row's text to the clipboard and shows it in a custom toast. The view's tag must
   * be a FeedViewHolder2, or the cast throws. From API 11 the android.content clipboard is used,
   * and the android.text one below that. It always returns true.
   */
  @TargetApi(11)
  protected boolean copyToClipboard(View view, int position, long rowId) {
    FeedViewHolder2 viewHolder2 = (FeedViewHolder2)view.getTag();
    String feedText = viewHolder2.textView.getText().toString();
    if(Build.VERSION.SDK_INT >= 11){
      android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText(getResources().getString(R.string.text_copy), feedText);
      clipboard.setPrimaryClip(clip);
    } else{
      android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      clipboard.setText(feedText);
    }

    View toastView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_toast, null);
    TextView toastTitle = (TextView) toastView.findViewById(R.id.toast_title);
    toastTitle.setText(R.string.text_copy);
    TextView toastMessage = (TextView) toastView.findViewById(R.id.toast_text);
    toastMessage.setText(feedText);
    Toast toast = new Toast(getApplicationContext());
    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setView(toastView);
    toast.show();

    return true;
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    ThemeUtils.applyTheme(this);
    setContentView(R.layout.my_favorites);
    // Loaders 14 and 15 start before the feed list is set up; each gallery shows its spinner until
    // its loader delivers.
    getSupportLoaderManager().initLoader(14, null, this);
    getSupportLoaderManager().initLoader(15, null, this);
    startMPService();
    // Tiles take their size when they are built, so these converted values apply only to tiles
    // created after this point.
    itemSize = (int)MenuHelper.dpToPx(50);
    itemSpacing = (int)MenuHelper.dpToPx(10);
    Button closeButton = (Button)findViewById(R.id.go_back);
    closeButton.setOnClickListener(new CloseClickListener(this));
  }

  @Override
  public void onItemClick(AdapterView adapterView, View view, int position, long id) {
    // The fade gives feedback for the tap.
    CommonUtilFunctions.fadeIn(view, 1.0F, 0.4F);
    FeedViewHolder2 viewHolder2 = (FeedViewHolder2)view.getTag();
    // Removes the cache entry keyed as picIdUser plus "_S" (for example "abc_S" when picIdUser is
    // "abc"), matching the "S" size passed to ImageLoader, so the picture is loaded again next
    // time.
    BitmapCache.getInstance().remove((new StringBuilder(String.valueOf(viewHolder2.picIdUser))).append("_").append("S").toString());
    String feedId = viewHolder2.feedId;
    String userId = viewHolder2.userId;
    String userService = viewHolder2.service;
    Intent intent = new Intent(CommonUtilFunctions.getContext(), PostActivity.class);
    // The feed's id, user and service are passed to PostActivity under the extra keys szPostId,
    // szFeedUserId and szUserService.
    intent.putExtra("szPostId", feedId);
    intent.putExtra("szFeedUserId", userId);
    intent.putExtra("szUserService", userService);
    startActivity(intent);
  }
}
