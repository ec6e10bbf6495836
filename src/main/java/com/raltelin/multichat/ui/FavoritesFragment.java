/*
 * Shows three kinds of favourites: a row of contact thumbnails, a row of profile pictures and a
 * list of feeds, each read from its own content-provider query. onCreateView inflates the layout
 * and fills the feed list with a direct first query. onResume converts the thumbnail sizes to
 * pixels and starts loaders 14, 15 and 16, whose cursors arrive in onLoadFinished. Each cursor
 * gets an observer that restarts its loader when the provider reports a change, so the rows are
 * rebuilt from fresh data. Taps open chat, profile or post screens, and a long press on a feed
 * copies its text.
 */
package com.raltelin.multichat.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class FavoritesFragment extends Fragment implements LoaderCallbacks<Cursor>, OnItemClickListener{

	/**
	 * Both galleries are looked up again and emptied on every load, so a reload replaces their
	 * thumbnails instead of appending to them.
	 */
	LinearLayout contactGallery;
	LinearLayout profileGallery;
	private View rootView; 

	private FeedCursorAdapter feedAdapter;
	
	private final int defaultSize		= 50;
	/**
	 * Each cell is thumbSize+thumbGap wide and thumbSize tall. Before onResume converts the
	 * values, that is 60 by 50.
	 */
	private int thumbSize				= defaultSize;
	private int thumbGap				= 10;

	/**
	 * This handler is shared by all three observers, so their onChange calls run on the looper of
	 * the thread that created the fragment.
	 */
	Handler handler = new Handler();

	private FeedObserver feedObserver = new FeedObserver(this, handler);
	/**
	 * The numbers 15 and 14 are loader ids, so each observer restarts only the loader whose cursor
	 * it watches.
	 */
	private ProfileObserver profileObserver = new ProfileObserver(this, handler, 15);
	private ProfileObserver contactObserver = new ProfileObserver(this, handler, 14);
	
	/**
	 * Returns a CursorLoader for ids 14, 15 and 16. Id 14 reads favourite roster rows, 15 reads
	 * favourite profile rows, and 16 reads every column of favourite feeds, newest first. Any
	 * other id returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle params){

		CursorLoader cursorLoader = null;		
		String[] from = null;
		String[] where = null;
		String itemWhere = null;

		
		switch (loaderId) {
		case 14: //Favorite Contacts
			from = new String[] {"contactid", "userservice"};
		
			itemWhere = "isfavorite=1";
			cursorLoader = new CursorLoader(getActivity(),
					RosterContract.contentUri, 
					from,
					itemWhere, 
					where, 
					null);
			break;

		case 15: //Favorite Profile
			from = new String[] {"profilepichash", "profileservice", "profileuserid", "profileusertype"};
			itemWhere = "profileisfavorite=1";
			cursorLoader = new CursorLoader(getActivity(),
					ProfileInfoContract.contentUri, 
					from,
					itemWhere, 
					null, 
					null);
			break;

		case 16: //Favorite Feeds
			itemWhere = "feedisfavorite=1";
			String sortOrder = "feeddate desc";
			cursorLoader = new CursorLoader(getActivity(),
					FeedsContract.contentUri, 
					null,
					itemWhere, 
					null, 
					sortOrder);
			break; 

		default:
			break;
		}
		
		return cursorLoader;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.my_favorites_fragment, null);
		
		loadFavoriteFeeds();
		
	    return rootView;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is ignored and the views are left unchanged.
		if (cursor == null) 
			return;
		
		try{
			switch (loader.getId()) {
			case 14: //Favorite contacts
				// Registering the observer and setting the notification URI make later provider
				// changes restart this loader. Failures are swallowed so the rows are still shown.
				try {
					cursor.registerContentObserver(contactObserver);
					cursor.setNotificationUri(getActivity().getContentResolver(), RosterContract.contentUri);					
				} catch (Exception e1) {}

				showContacts(cursor);
				break; 
				
			case 15: //Favorite Profile
				try {
					cursor.registerContentObserver(profileObserver);
					cursor.setNotificationUri(getActivity().getContentResolver(), ProfileInfoContract.contentUri);		          
				} catch (Exception e) {}

				showProfiles(cursor);
				break;

			case 16: //Favorite Feeds
				try {
					cursor.registerContentObserver(feedObserver);
					cursor.setNotificationUri(getActivity().getContentResolver(), FeedsContract.contentUri);
				} catch(Exception e){}
						
				// swapCursor returns the cursor the adapter used before, which is then closed. On
				// the first load this is the cursor from loadFavoriteFeeds.
				Cursor oldCursor = feedAdapter.swapCursor(cursor);
				if (oldCursor != null)
					oldCursor.close();
				break;
				
			default:
				break;
			}
		}catch(Exception e){}
	}

	/**
	 * Hides the spinner, clears the gallery and adds one thumbnail per row in cursor order. If
	 * there are no rows, it shows the "no favourites" text instead.
	 */
	private void showContacts(Cursor cursor){

		((ProgressBar)rootView.findViewById(R.id.loadingContacts)).setVisibility(View.GONE);
		contactGallery = (LinearLayout)rootView.findViewById(R.id.contactGallery);	
		contactGallery.removeAllViews();
		
		if(cursor.getCount() > 0){
			((TextView)rootView.findViewById(R.id.noFavContacts)).setVisibility(View.GONE);
			
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				String prof_contactId = cursor.getString(cursor.getColumnIndex("contactid"));
				// The service is read as a short and narrowed to a byte, so only its low 8 bits
				// are kept.
				byte service = (byte) cursor.getShort(cursor.getColumnIndex("userservice"));
				
				contactGallery.addView(createContactView(prof_contactId, service));
			}
		} else
			((TextView)rootView.findViewById(R.id.noFavContacts)).setVisibility(View.VISIBLE);

	}

	/**
	 * Works like showContacts, but each cell comes from a profile's picture hash, user id and
	 * service. The user type is read but not used to build the cell.
	 */
	private void showProfiles(Cursor cursor){
		((ProgressBar)rootView.findViewById(R.id.loadingProfiles)).setVisibility(View.GONE);
		profileGallery = (LinearLayout)rootView.findViewById(R.id.profileGallery);	
		profileGallery.removeAllViews();
		
		if(cursor.getCount() > 0){
			((TextView)rootView.findViewById(R.id.noFavProfiles)).setVisibility(View.GONE);

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				String hash = cursor.getString(cursor.getColumnIndex("profilepichash"));
				String prof_contactId = cursor.getString(cursor.getColumnIndex("profileuserid"));
				String prof_userType = cursor.getString(cursor.getColumnIndex("profileusertype"));
				byte service = (byte) cursor.getShort(cursor.getColumnIndex("profileservice"));
	
				profileGallery.addView(createProfileView(hash, service, prof_contactId, prof_userType));
			}
		}else
			((TextView)rootView.findViewById(R.id.noFavProfiles)).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a fixed-size cell around a RecyclingImageView. ImageLoader fills it with the
	 * contact's image at thumbSize under the "S" size key. The ItemTag carries the id and service
	 * that ContactClickListener reads.
	 */
	private View createContactView(String contactId, byte service){

		LinearLayout itemLayout = new LinearLayout(getActivity().getApplicationContext());
		itemLayout.setLayoutParams(new LayoutParams(thumbSize+thumbGap, thumbSize));
		itemLayout.setGravity(Gravity.CENTER);
		ItemTag tag = new ItemTag(this);
		tag.service = service;
		tag.contactId = contactId;

		RecyclingImageView brickImg = new RecyclingImageView(getActivity().getApplicationContext());
		brickImg.setLayoutParams(new LayoutParams(thumbSize, thumbSize));
		brickImg.setMinimumHeight(thumbSize);
		brickImg.setMinimumWidth(thumbSize);
		brickImg.setScaleType(ScaleType.FIT_XY);		
		ImageLoader.getInstance().display(contactId, brickImg, thumbSize, thumbSize, "S", true, ImageKind.CONTACT, service);

		itemLayout.addView(brickImg);
		itemLayout.setTag(tag);
		itemLayout.setOnClickListener(new ContactClickListener(this));
		
		return itemLayout;
	}


	/**
	 * Builds the same kind of cell for a profile. A placeholder drawable is set before ImageLoader
	 * is given the picture hash, and the tag holds the profile's user id for
	 * ProfileClickListener2.
	 */
	private View createProfileView(String hash, byte service, String prof_contactId, String prof_userType) {

		LinearLayout itemLayout = new LinearLayout(getActivity().getApplicationContext());
		itemLayout.setLayoutParams(new LayoutParams(thumbSize+thumbGap, thumbSize));
		itemLayout.setGravity(Gravity.CENTER);
		ItemTag tag = new ItemTag(this);
		tag.service = service;
		tag.contactId = prof_contactId;

		ImageView brickImg = new ImageView(getActivity().getApplicationContext());
		brickImg.setLayoutParams(new LayoutParams(thumbSize, thumbSize));
		brickImg.setScaleType(ScaleType.CENTER_CROP);
		brickImg.setImageDrawable(getResources().getDrawable(CommonUtilFunctions.getNoImageDrawable(6)));
		ImageLoader.getInstance().display(hash, brickImg, thumbSize, thumbSize, "S", true, ImageKind.PROFILE, service);
		
		itemLayout.addView(brickImg);
		itemLayout.setTag(tag);
		itemLayout.setOnClickListener(new ProfileClickListener2(this));
		
		return itemLayout;
	}

	/**
	 * Runs the same query as loader 16, but calls loadInBackground directly on the calling thread.
	 * This gives the list rows before the loader delivers, and that later cursor replaces this one
	 * in onLoadFinished.
	 */
	private void loadFavoriteFeeds(){

        String itemWhere = "feedisfavorite=1";
        String sortOrder = "feeddate desc";

        Cursor cursor = null;
        CursorLoader cursorLoader;
        cursorLoader = new CursorLoader(getActivity(),
    			FeedsContract.contentUri,
    			null,
    			itemWhere,
    			null,
    			sortOrder);
       
        cursor = cursorLoader.loadInBackground();
    	
		ListView listView = (ListView) rootView.findViewById(R.id.favFeedListLayout);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new FeedLongClickListener2(this));
		feedAdapter = new FeedCursorAdapter(cursor, getActivity());
		listView.setAdapter(feedAdapter);

		// This touch listener is the only thing in this class that turns feed animations back on
		// after onPause clears the flag.
		listView.setOnTouchListener(new AnimationTouchListener2(this));
	}

	/**
	 * Copies the text of the pressed row's text view to the clipboard and shows a custom toast
	 * containing that text. From API 11 it uses ClipData; below that it uses the older text
	 * ClipboardManager. Returning true consumes the long press, so no item click follows.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected boolean onFeedLongPress(View view, int position, long id) { 
		FeedViewHolder2 holder = (FeedViewHolder2)view.getTag();
		String text = holder.textView.getText().toString();

		if (Build.VERSION.SDK_INT >= 11) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(getResources().getString(R.string.text_copy), text);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View layout = inflater.inflate(R.layout.custom_toast, null);

		TextView title = (TextView)layout.findViewById(R.id.toast_title);
		title.setText(R.string.text_copy);

		TextView toastText = (TextView)layout.findViewById(R.id.toast_text);
		toastText.setText(text);

		Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();		
		
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		ThemeUtils.applyTheme(getActivity());
		// The sizes are converted from dp to pixels here. For example, at a density of 2 thumbSize
		// becomes 100 and thumbGap becomes 20.
		thumbSize = (int) MenuHelper.dpToPx(defaultSize);
	    thumbGap = (int) MenuHelper.dpToPx(10);
	    // initLoader reuses an existing loader with the same id and delivers its cursor again. A
	    // fresh query happens only when an observer calls restartLoader.
	    getActivity().getSupportLoaderManager().initLoader(14, null, this); //Favorite contacts
	    getActivity().getSupportLoaderManager().initLoader(15, null, this); //Favorite profiles
	    getActivity().getSupportLoaderManager().initLoader(16, null, this); //Favorite feeds
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Animations are switched off when the fragment pauses.
		FeedCursorAdapter.animationsEnabled = false;
	}

	/**
	 * Fades the tapped row and evicts the poster's small cached bitmap so it is fetched again. It
	 * then opens PostActivity with the post id, the feed user id and the service.
	 */
	@Override
	public void onItemClick(AdapterView listView, View itemView, int position, long rowId) {

		CommonUtilFunctions.fadeIn(itemView,  1, 0.4F);
		FeedViewHolder2 holder = (FeedViewHolder2)itemView.getTag();

		// The cache key is the user's picture id plus "_S". For example, picIdUser "42" gives
		// "42_S".
		String cache_key = holder.picIdUser + "_" + "S";
		BitmapCache.getInstance().remove(cache_key);
    	String szPostId = holder.feedId;
		String szFeedTo = holder.userId;
    	String szService = holder.service;

		Intent postIntent = new Intent(CommonUtilFunctions.getContext(), PostActivity.class);
		postIntent.putExtra("szPostId", szPostId);
		postIntent.putExtra("szFeedUserId", szFeedTo);
		postIntent.putExtra("szUserService", szService);
		startActivity(postIntent);
	}
}
