/*
 * Opens and closes the sliding menu by scrolling the container's horizontal scroll view. Each
 * constructor binds one of four menu adapter types and sets the matching kind flag. The static
 * SwipeFragmentsContainer.menuOpen flag holds the state and is flipped after each scroll. Clicks
 * are ignored while postMode is set. Before one direction of scrolling, the group expanded in the
 * bound adapter is collapsed in menuList and the keyboard is hidden.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;

public class GroupScrollClickListener implements View.OnClickListener {
	final SwipeFragmentsContainer container;
	HorizontalScrollView scrollView;
	View anchorView;
	/**
	 * Only the adapter passed to the chosen constructor is set; the other three stay null. onClick
	 * reads only the one selected by the kind flags below.
	 */
	ExpandableMenuAdapter conversationGroup;
	MenuExpandableAdapter contactGroup;
	DrawerMenuAdapter feedGroup;
	ContactFilterAdapter favoriteGroup;
	
	/**
	 * At most one of these is true; all three false means contactGroup is the bound adapter.
	 */
	boolean isFeed;
	boolean isFavorite;
	boolean isConversation;
	
	public GroupScrollClickListener(SwipeFragmentsContainer layoutContainer, HorizontalScrollView mainLayout, View menuCover, ExpandableMenuAdapter group) {
		this.container = layoutContainer;
		this.scrollView = mainLayout;
		this.anchorView = menuCover;
		this.conversationGroup = group;
		isFeed = false;
		isFavorite = false;
		isConversation = true;
	}
	
	public GroupScrollClickListener(SwipeFragmentsContainer layoutContainer, HorizontalScrollView mainLayout, View menuCover, MenuExpandableAdapter group) {
		this.container = layoutContainer;
		this.scrollView = mainLayout;
		this.anchorView = menuCover;
		this.contactGroup = group;
		isFeed = false;
		isFavorite = false;
		isConversation = false;
	}
	
	public GroupScrollClickListener(SwipeFragmentsContainer layoutContainer, HorizontalScrollView mainLayout, View menuCover, DrawerMenuAdapter group) {
		this.container = layoutContainer;
		this.scrollView = mainLayout;
		this.anchorView = menuCover;
		this.feedGroup = group;
		isFeed = true;
		isFavorite = false;
		isConversation = false;
	}
	
	public GroupScrollClickListener(SwipeFragmentsContainer layoutContainer, HorizontalScrollView mainLayout, View menuCover, ContactFilterAdapter group) {
		this.container = layoutContainer;
		this.scrollView = mainLayout;
		this.anchorView = menuCover;
		this.favoriteGroup = group;
		isFeed = false;
		isFavorite = true;
		isConversation = false;
	}
	
	/**
	 * Sets a shared static flag; onClick calls this on a click made while the flag is still false.
	 */
	public void markPanelOpened() {
		SwipeFragmentsContainer.slideMenuReady = true;
	}
	
	@Override
	public void onClick(View v) {
		if (!SwipeFragmentsContainer.slideMenuReady) {
			markPanelOpened();
		}
		
		if (SwipeFragmentsContainer.postMode) {
			return;
		}
		
		anchorView.setVisibility(View.VISIBLE);
		
		if (!SwipeFragmentsContainer.menuOpen) {
			// For a feed menu, the notification icon is refreshed before the scroll to the left
			// edge.
			if (isFeed) {
				feedGroup.updateNotificationIcon();
			}
			
			scrollView.smoothScrollTo(0, 0);
		} else {
			// The anchor view's width is the scroll distance; for example, a width of 320 px
			// scrolls to x = 320.
			int measuredLength = anchorView.getWidth();
			
			// The view is not laid out yet
			if (measuredLength == 0 || measuredLength == 1) {
				// A width of 0 or 1 means the view has no usable size yet. The state is flipped
				// without scrolling, and the early return skips the toggle below.
				SwipeFragmentsContainer.menuOpen = !SwipeFragmentsContainer.menuOpen;
				return;
			}
			
			InputMethodManager imm = (InputMethodManager)container.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(container.postContent.getWindowToken(), 0);
			
			if (isFeed) {
				// Only indices above 0 are collapsed; group 0 is never collapsed here.
				if (feedGroup.selectedGroup > 0) {
					container.menuList.collapseGroup(feedGroup.selectedGroup);
				}
			} else if (isFavorite) {
				if (favoriteGroup.currentGroup > 0) {
					container.menuList.collapseGroup(favoriteGroup.currentGroup);
				}
			} else if (isConversation) {
				if (conversationGroup.expandedGroup > 0) {
					container.menuList.collapseGroup(conversationGroup.expandedGroup);
				}
			} else {
				if (contactGroup.groupIndex > 0) {
					container.menuList.collapseGroup(contactGroup.groupIndex);
				}
			}
			
			scrollView.smoothScrollTo(measuredLength, 0);
		}
		
		// The flip comes after the scroll, so the next click runs the opposite branch.
		SwipeFragmentsContainer.menuOpen = (SwipeFragmentsContainer.menuOpen) ? false : true;
		
		// Any pending configuration-change flag is cleared once a click has been handled.
		if (SwipeFragmentsContainer.configChanged) {
			SwipeFragmentsContainer.configChanged = false;
		}
	}
}
