/*
 * Shows who liked the feed or comment named in the launching intent. It reuses a cached list for
 * that feed when one exists and otherwise sends a request through the MPService session. onCreate
 * runs a fixed sequence: read the extras, build the views, pick the backing list, register
 * updateHandler with the session, bind LikeAdapter, and request likes only when nothing is cached.
 * Two static SessionManager maps keyed by feedId hold the shared state: likeListsByFeedId holds
 * cached rows and contactsById a saved list position. Each resume after the first repeats that
 * sequence, and the back key drops both entries for feedId.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.session.SortableItem;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shows the likes of one feed or comment. The rows come from SessionManager.likeListsByFeedId when it holds an
 * entry for feedId, otherwise from SessionManager.likers.
 */
public class LikeListActivity extends BaseActivity {

	private String commentId = "";
	private String userId = "";
	String feedId = "";
	private int likesCount = 0;
	/**
	 * Selects the request in requestLikes: 1 or 2 sends one, and any other value sends nothing.
	 * That includes 0 when the extra is absent, since Bundle.getInt then returns 0.
	 */
	private int type;
	private ListView feedListView;
    LikeAdapter adapter;
	/**
	 * Passed to the session by registerListener so that session messages are delivered to this
	 * screen.
	 */
	private Handler updateHandler = new LikeListMessageHandler(this);
	/**
	 * Stays true only until the first onResume, so the setup that onCreate has just done is not
	 * repeated on that resume.
	 */
	private boolean firstResume;
    ProgressBar likeProgressBar;
	private Button backButton;
    
    /**
     * Performs the base-class onCreate as well, so onCreate must call it. The theme is applied
     * before the layout is inflated. The progress bar starts visible, and startMPService hides it
     * when cached rows exist.
     */
    private void setUpViews(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ThemeUtils.applyTheme(this);
      setContentView(ThemeUtils.getLikeListLayout());
      feedListView = (ListView) findViewById(R.id.fffsList);
      likeProgressBar = (ProgressBar) findViewById(R.id.likeListProgressBar);
      feedListView.setOnItemClickListener(new LikeItemClickListener(this));
      feedListView.setOnScrollListener(new LikeScrollListener(this));
      likeProgressBar.setVisibility(View.VISIBLE);
      backButton = ((Button) findViewById(R.id.go_back));
		  backButton.setOnClickListener(new LikeCloseListener(this));
		  backButton.setText(getResources().getString(R.string.somePeopleLikes));
    }

    private void startMPService() {
       // With a cached list for feedId no request will be sent, so the progress bar is hidden at
       // once. Otherwise likers is replaced by a new empty list.
       if(SessionManager.likeListsByFeedId.containsKey(feedId)) {
        SessionManager.likers = (List) SessionManager.likeListsByFeedId.get(feedId);
        likeProgressBar.setVisibility(View.GONE);
      } else {
        SessionManager.likers = new ArrayList<>();
      }
    }
	
	/**
	 * Turns an empty commentId into null, which requestLikes then passes as the comment id.
	 */
	private void readIntentExtras() {
      Intent intent = getIntent();
      type = intent.getExtras().getInt("type");
      commentId = intent.getExtras().getString("commentId");
      if(commentId.equalsIgnoreCase("")) {
        commentId = null;
      }
      userId = intent.getExtras().getString("userId");
      feedId = intent.getExtras().getString("feedId");
      likesCount = intent.getExtras().getInt("likesCount");
	}

	private void registerListener() {
	    MPService.getInstance().getSession().setUiHandler(updateHandler);
	}

	/**
	 * Must run after startMPService. In the uncached branch the adapter wraps whatever list object
	 * SessionManager.likers points to at that moment, and startMPService has just replaced it.
	 */
	private void bindAdapter() {
		if(SessionManager.likeListsByFeedId.containsKey(feedId)) {
		  adapter = new LikeAdapter(CommonUtilFunctions.getContext(), ThemeUtils.getFffsNodeLayout(), 
				  (List) SessionManager.likeListsByFeedId.get(feedId));
		  feedListView.setAdapter(adapter);
		  // Restores the list position stored under feedId, but only when contactsById holds an
		  // entry for feedId.
		  if(SessionManager.contactsById.get(feedId) != null) {
		    feedListView.setSelection((Integer) SessionManager.contactsById.get(feedId));
		  }
		} else {
		  adapter = new LikeAdapter(CommonUtilFunctions.getContext(), 
				  ThemeUtils.getFffsNodeLayout(), SessionManager.likers);
      feedListView.setAdapter(adapter);
		}
	}

	private void requestLikes() {
        // Type 1 sends the ids through sendUserUpdate and type 2 through sendFeedSetting. Any
        // other type sends nothing.
        switch (this.type) {
            case 1:
                SortableItem sortableItem = new SortableItem(Objects.requireNonNull(new Scope()));
                sortableItem.title = feedId;
                sortableItem.summary = userId;
                sortableItem.key = commentId;
                MPService.getInstance().getSession().sendUserUpdate(sortableItem, (byte) 6, false, true);
                break;

            case 2:
                MPService.getInstance().getSession().sendFeedSetting(feedId, commentId, (byte) 6, false, true);
                break;

            default:
                break;
        }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first so that the onResume following creation skips its own copy of this setup.
        firstResume = true;
		// feedId has to be known before startMPService, bindAdapter and the cache check below look
		// it up.
		readIntentExtras();
		setUpViews(savedInstanceState);
		startMPService();
        registerListener();
        bindAdapter();
        
        if(!SessionManager.likeListsByFeedId.containsKey(feedId)) {
		  requestLikes();
        }
    }
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Removing the cached rows and saved position means the next opening of this feed starts
		// empty and sends a fresh request, because onCreate only requests when likeListsByFeedId
		// lacks the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SessionManager.likeListsByFeedId.remove(feedId);
			SessionManager.contactsById.remove(feedId);
		} 
		return super.onKeyDown(keyCode, event);
	 }
	      
	@Override
	protected void onResume() {
    super.onResume();
    // On later resumes the adapter is rebuilt from the current cache state, and updateHandler is
    // set on the session again.
    if(!firstResume) {
      startMPService();
      registerListener();
      bindAdapter();
      if(!SessionManager.likeListsByFeedId.containsKey(feedId)) {
        requestLikes();
      }
      // The progress bar is shown again only while no rows are present and a request was sent.
      if(SessionManager.likers.size() == 0 && !SessionManager.likeListsByFeedId.containsKey(feedId)) {
    	  likeProgressBar.setVisibility(View.VISIBLE);
      }
    }
    firstResume = false;
	}
}
