/*
 * Shows one album picture inside the photo pager, with a description, tags, like count, comment
 * count and comment list built from the cached entry for its picture id. newInstance stores the id
 * and position as arguments. onCreate reads them back and records the hosting activity in a static
 * field that all instances share. onStart switches the album cache back if needed, then bindPhoto
 * fills the views. Only the fragment whose position equals the pager's current page drives the
 * pager's progress, action buttons and like state.
 */
package com.raltelin.multichat.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AlbumPictureLikesContract;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Feed;
import com.raltelin.multichat.session.Location;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Set;

public class PhotoFragment extends Fragment implements View.OnClickListener {
	ImageView photoImage;
	String description;
	TextView descriptionView;
	ListView commentList;
	String likesText;
	TextView infoView;
	Button seeCommentsButton;
	View headerView;
	/**
	 * Static and shared by all instances. It holds the picture id of the fragment that most
	 * recently bound as the pager's current page.
	 */
	public static String currentPictureId = "";
	ProgressBar loadingBar;
	FeedAdapter commentAdapter;
	String pictureId = "";
	/**
	 * Static, so every fragment uses the activity that most recently created one. bindPhoto and
	 * updateLikeState cast it to PhotoPager, and SavePictureClickListener shows its toasts through
	 * it.
	 */
	static BaseActivity pagerActivity;
	/**
	 * The album key that was current in the cache when the fragment was created.
	 */
	String currentUserId;
	/**
	 * Page index, compared with the pager's pagePosition to tell whether this fragment is the
	 * visible page.
	 */
	int position;

	/**
	 * args is the page position and imageId the picture id. Both go into the argument bundle so
	 * they survive when the fragment is re-created.
	 */
	public static PhotoFragment newInstance(int args, String imageId) {
		PhotoFragment pFragment = new PhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("image_id", imageId);
		bundle.putInt("image_pos", args);
		pFragment.setArguments(bundle);

		return pFragment;
	}

	/**
	 * A non-zero type flag means the cached entry has details, so text, likes and comments are
	 * filled. Otherwise only the image loads, and the current page shows a loading state.
	 */
	public void bindPhoto() {
		Feed contact = AlbumCacheManager.getInstance().findContact(pictureId);
		if (contact.type != 0) {
			// The current page enables the pager's actions, shows the text views and loads the
			// large image with the pager's progress bar. Other pages load the image without
			// progress.
			if (position == ((PhotoPager) pagerActivity).pagePosition) {
				((PhotoPager) pagerActivity).enableActions();
				descriptionView.setVisibility(View.VISIBLE);
				seeCommentsButton.setVisibility(View.VISIBLE);
				infoView.setVisibility(View.VISIBLE);
				currentPictureId = pictureId;
				ImageLoader.getInstance().displayWithProgress(pictureId,
						photoImage, Integer.MAX_VALUE, Integer.MAX_VALUE,
						"L", false, ImageKind.ALBUM,
						(byte) 6, ((PhotoPager) pagerActivity).imageProgress);
			} else {
				ImageLoader.getInstance().display(pictureId, photoImage,
						Integer.MAX_VALUE, Integer.MAX_VALUE,
						"L", false, ImageKind.ALBUM,
						(byte) 6);
			}

			// pictureId is reassigned from the entry's name, and that value is then used for the
			// like-state query.
			pictureId = contact.name;
			if (contact.label == null) {
				description = "";
			} else {
				description = contact.label;
			}

			// width carries the like count here, and height, further down, carries the comment
			// count.
			int likes = contact.width;

			// Example: 1 like gives the prefix, "1" and the singular string. 3 likes give the
			// prefix, "3" and the plural string. 0 likes give empty text.
			if (likes > 0) {
				descriptionView.setVisibility(View.VISIBLE);
				if (likes == 1)
					likesText = MultichatApplication.getInstance()
							.getResources()
							.getString(R.string.fbkPeopleLikesPrefix)
							+ " "
							+ likes
							+ " "
							+ MultichatApplication.getInstance().getResources()
									.getString(R.string.fbkOnePeopleLike);
				else
					likesText = MultichatApplication.getInstance()
							.getResources()
							.getString(R.string.fbkPeopleLikesPrefix)
							+ " "
							+ likes
							+ " "
							+ MultichatApplication.getInstance().getResources()
									.getString(R.string.fbkPeopleLikes);
			} else {
				likesText = "";
			}
			// With no likes, whatever listener the info view already has is left as it is.
			if (likes > 0) {
				infoView.setOnClickListener(new LikeListClickListener(this,
						likes));
			}

			int comments = contact.height;

			descriptionView.setText(description);
			infoView.setText(likesText);
			// Zero comments hide the button. 1 comment uses the singular label, and more use the
			// plural, for example "5 " followed by the plural string.
			if (comments == 0) {
				seeCommentsButton.setVisibility(View.GONE);

			} else if (comments == 1) {
				seeCommentsButton.setText(comments
						+ " "
						+ MultichatApplication.getInstance().getResources()
								.getString(R.string.fbkOneComments));
				seeCommentsButton.setVisibility(View.VISIBLE);
			} else {
				seeCommentsButton.setText(comments
						+ " "
						+ MultichatApplication.getInstance().getResources()
								.getString(R.string.fbkComments));
				seeCommentsButton.setVisibility(View.VISIBLE);
			}

			if (contact.photos != null) {

				// With the adapter from onCreateView, an adapter that already has items gets the
				// new list and the spinner is hidden. An empty adapter is replaced by a new
				// FeedAdapter over the list.
				if (commentAdapter == null || commentAdapter.getCount() != 0) {
					commentAdapter.setItems(contact.photos);
					loadingBar.setVisibility(View.GONE);
				} else {
					commentAdapter = new FeedAdapter(pagerActivity,
							(byte) 6, contact.photos);
					commentList.setAdapter(commentAdapter);
				}

			}

			updateLikeState(pictureId, false);
			// ListView counts the header as a row, so a count above 1 means comments are listed.
			// The button and the spinner are then hidden.
			if (commentList.getCount() > 1) {
				seeCommentsButton.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
			}

			// Example: description "Trip" with two tags becomes "Trip", then the tag word, then
			// each Location's email followed by ", ", leaving a trailing comma.
			if (contact.tags != null) {

				if (contact.tags.entries.size() > 0) {
					description += " " + getString(R.string.fbkTag) + " ";

				}

				for (String key : (Set<String>) contact.tags.entries.keySet()) {
					Location location = (Location) contact.tags.entries.get(key);
					description += location.email + ", ";
				}

				descriptionView.setText(description);

			}

			if (pagerActivity != null) {
				((PhotoPager) pagerActivity).contentProgress.setVisibility(View.GONE);
			}
		} else {
			// Without details, the current page shows the pager's loading state and disables its
			// actions, and only the image is loaded.
			if (pagerActivity != null
					&& position == ((PhotoPager) pagerActivity).pagePosition) {
				((PhotoPager) pagerActivity).showImageLoading();
				((PhotoPager) pagerActivity).disableActions();
				currentPictureId = pictureId;
			}

			ImageLoader.getInstance().display(pictureId, photoImage,
					Integer.MAX_VALUE, Integer.MAX_VALUE, "L",
					false, ImageKind.ALBUM, (byte) 6);
		}
	}

	public void requestComments() {

		// A count of 1 means the adapter holds only the header. Both branches send the same
		// request, and only the else branch also notifies the adapter.
		if (commentList.getAdapter().getCount() == 1) {
			MPService.getInstance().getSession().sendChatRequest(6, pictureId,
					AlbumCacheManager.largePageSize);
		} else {
			MPService.getInstance().getSession().sendChatRequest(6, pictureId,
					AlbumCacheManager.largePageSize);
			commentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header holding the image, text and button is added before setAdapter, as older
		// ListView versions require. Its text views stay hidden until bindPhoto runs.
		View view = inflater.inflate(R.layout.photo_list, container, false);

		commentList = (ListView) view.findViewById(R.id.photoCommentList);

		// Inflated with pagerActivity, which onCreate sets before this method runs in the fragment
		// lifecycle.
		headerView = View.inflate(pagerActivity, R.layout.photo_header, null);
		photoImage = (ImageView) headerView.findViewById(R.id.photo_img);
		photoImage.setOnLongClickListener(new PhotoLongClickListener(this));
		descriptionView = (TextView) headerView.findViewById(R.id.txtPhotoDesc);
		infoView = (TextView) headerView.findViewById(R.id.txtPhotoInfo);
		loadingBar = (ProgressBar) headerView.findViewById(R.id.seeCommLoading);
		seeCommentsButton = (Button) headerView
				.findViewById(R.id.btnSeeComments);

		descriptionView.setVisibility(View.GONE);
		seeCommentsButton.setVisibility(View.GONE);
		infoView.setVisibility(View.GONE);

		seeCommentsButton.setOnClickListener(this);

		commentList.addHeaderView(headerView);

		// The adapter starts empty, which is the case bindPhoto replaces with a new adapter.
		commentAdapter = new FeedAdapter(pagerActivity,
				(byte) 6, new ArrayList<>());
		commentList.setAdapter(commentAdapter);

		return view;
	}

	/**
	 * Only stores the values. The views change on the next bindPhoto.
	 */
	public void setPicture(String pictureId, int position) {
		this.pictureId = pictureId;
		this.position = position;
	}

	/**
	 * proceed is not read. The likes table is queried only for the current page, and any matching
	 * row marks the picture as liked in the pager.
	 */
	public void updateLikeState(String pictureId, boolean proceed) {
		if (position == ((PhotoPager) pagerActivity).pagePosition) {
			String selection = "pictureid = ?";
			Cursor cursor = pagerActivity.getContentResolver().query(
					AlbumPictureLikesContract.contentUri, null, selection,
					new String[] { pictureId }, null);
			boolean flag = cursor.getCount() > 0;
			if (pagerActivity != null) {
				((PhotoPager) pagerActivity).setLiked(flag);
			}

			cursor.close();
		}
	}
	
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Overwrites the static activity used by every fragment, then applies the theme to it.
	    pagerActivity = (BaseActivity) getActivity();
	    ThemeUtils.applyTheme(pagerActivity);
	    currentUserId = AlbumCacheManager.getInstance().currentAlbumKey;
	    // Without arguments, the id is null and the position is 0.
	    pictureId = getArguments() != null ? getArguments().getString("image_id") : null;
	    position = getArguments() != null ? getArguments().getInt("image_pos") : 0;
	  }

	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	  }

	  @Override
	  public void onStart() {
	    super.onStart();
	    // Keys are compared ignoring case. If a different album has become current, the cache is
	    // switched back before binding.
	    if (!currentUserId.equalsIgnoreCase(AlbumCacheManager.getInstance().currentAlbumKey)) {
	      AlbumCacheManager.getInstance().switchAlbum(currentUserId);
	    }
	    bindPhoto();
	  }

	  @Override
	  public void onClick(View clicked) {
	    // A click on the see-comments button requests comments and shows the spinner. bindPhoto
	    // hides the spinner once the list holds more than the header.
	    if (clicked.getId() == headerView.findViewById(R.id.btnSeeComments).getId()) {
	      requestComments();
	      loadingBar.setVisibility(View.VISIBLE);
	    }
	  }
}
