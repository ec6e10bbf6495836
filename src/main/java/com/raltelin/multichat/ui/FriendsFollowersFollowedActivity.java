package com.raltelin.multichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the friends (type 1, service 6), followers (type 2) or following (type 3, service 5) of
 * userId, page by page. Loaded lists are kept in SessionManager.friendListsByKey under listKey, which
 * names the list: its type, service and user.
 */
public class FriendsFollowersFollowedActivity extends BaseActivity {

	/**
	 * While set, the session posts list replies to this screen's handler.
	 */
	public static boolean isActive;
	/**
	 * The session parses followers replies only while showFriends is set, and following replies
	 * only while showFollowers is set.
	 */
	public static boolean showFriends, showFollowers;
	static boolean isLoaded, isLoading;

	TextView titleText;
	int listType;
	String listKey;
	String userId;
	String contactName;
	byte serviceId;
	FriendsAdapter adapter;
	LoadMoreListView listView;
	View loadingView;
	private Button backButton;
	private Handler updateHandler = new FriendsMessageHandler(this);

	private void readIntentExtras() {
		Intent intent = getIntent();
		listType = intent.getIntExtra("type", 1);
		userId = intent.getStringExtra("userId");
		contactName = String.valueOf(intent.getCharSequenceExtra("userName"));
		serviceId = listType == 1 ? (byte) 6 : (byte) 5;
		listKey = listType + "|" + serviceId + "|" + userId;
		showFriends = listType == 2;
		showFollowers = listType == 3;
	}

	private void setUpViews() {
		ThemeUtils.applyTheme(this);
		setContentView(ThemeUtils.getFriendsListLayout());
		loadingView = findViewById(R.id.loadingContent);
		listView = (LoadMoreListView) findViewById(R.id.fffsList);
		listView.setHandler(updateHandler);
		listView.setOnItemClickListener(new FriendsItemClickListener(this));
		listView.setOnScrollListener(new FriendsScrollListener(this));
		backButton = (Button) findViewById(R.id.go_back);
		backButton.setOnClickListener(new FriendsCloseListener(this));
		// The back button is the title: the list's name, once it has loaded.
		titleText = backButton;
	}

	/**
	 * A list cached for listKey is shown again and further pages are added to it; otherwise the
	 * session collects a new one.
	 */
	private void startMPService() {
		isLoaded = SessionManager.friendListsByKey.containsKey(listKey);
		if (isLoaded) {
			SessionManager.pendingItems = (List) SessionManager.friendListsByKey.get(listKey);
			loadingView.setVisibility(View.GONE);
		} else {
			SessionManager.pendingItems = new ArrayList();
		}
		MPService.getInstance().getSession().setMainHandler(updateHandler);
	}

	private void bindAdapter() {
		adapter = new FriendsAdapter(CommonUtilFunctions.getContext(), ThemeUtils.getFffsNodeLayout(), new ArrayList(SessionManager.pendingItems), serviceId);
		listView.setAdapter(adapter);
		if (SessionManager.friendListPositions.containsKey(listKey)) {
			listView.setSelection((Integer) SessionManager.friendListPositions.get(listKey));
		}
	}

	/**
	 * Asks for the next page of the list; the session continues where the last reply ended.
	 */
	void openDetailsPage() {
		isLoading = true;
		switch (listType) {
			case 1:
				MPService.getInstance().getSession().sendContactRequest(userId);
				break;
			case 2:
				MPService.getInstance().getSession().sendInviteRequest(userId, contactName);
				break;
			case 3:
				MPService.getInstance().getSession().sendGroupRequest(userId, contactName);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		setUpViews();
		startMPService();
		bindAdapter();
		if (!isLoaded) {
			openDetailsPage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		isActive = false;
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backButton.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
