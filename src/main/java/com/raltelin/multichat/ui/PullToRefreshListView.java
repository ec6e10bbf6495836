package com.raltelin.multichat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelin.multichat.R;

/**
 * A ListView with a header that can be pulled down or tapped to request a
 * refresh.
 */
public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * AbsListView OnScrollListener, because this class uses its own.
	 */
	private OnScrollListener scrollListener;

	/**
	 * LayoutInflater to inflate the header image
	 */
	protected LayoutInflater inflater;

	/**
	 * RelativeLayout of the header view
	 */
	private RelativeLayout headerView;

	/**
	 * The TextView in the header view
	 */
	private TextView pullLabel;

	/**
	 * The TextView for the last refresh date
	 */
	private TextView lastUpdatedText;

	/**
	 * Temporary ImageView that has the animation for the refresh thing
	 */
	private ImageView arrowImage;

	/**
	 * The ProgressBar that is shown when needing loading
	 */
	private ProgressBar progressBar;

	/**
	 * Callback so we can notify the user when we've pulled to refresh
	 */
	private OnRefreshListener refreshListener;

	/**
	 * Whether a fling reached the top and the list is being kept below the
	 * header
	 */
	private boolean pendingRefresh;

	/**
	 * Animation that flips the arrow
	 */
	private RotateAnimation flipAnimation;

	/**
	 * Animation that flips the arrow, reversed
	 */
	private RotateAnimation reverseFlipAnimation;

	/**
	 * The Y position of the original touch
	 */
	private int touchStartY;

	/**
	 * The state of the scrolling
	 */
	protected int scrollState;

	/**
	 * The state of the pull view: 1 idle, 2 pulling, 3 release to refresh,
	 * 4 refreshing
	 */
	protected int pullState;

	/**
	 * The original top padding of the header
	 */
	private int headerPaddingTop;

	/**
	 * The height of the top header view
	 */
	private int headerHeight;

	/**
	 * Sets the header padding back to original position
	 */
	private void setHeaderPadding() {
		// Restores only the top padding captured in init. Left, right and bottom keep their
		// current values, so this undoes moveHeader's padding changes.
		headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop,
				headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	/**
	 * Measures the header so its height is known
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();

		if (params == null) {
			// A view inflated without attaching may have no layout params. Fall back to full width
			// and wrap-content height so it can still be measured.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The width spec comes from a zero-size parent with no padding, so the header's own width
		// request decides it.
		int w = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int h;
		int tempHeight = params.height;

		// A fixed positive height is measured exactly. Wrap-content or fill-parent are negative
		// constants and get an unconstrained spec, which yields the natural height.
		if (tempHeight > 0) {
			h = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
		} else {
			h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		view.measure(w, h);
	}

	/**
	 * Resets the header to the original view
	 */
	private void resetHeader() {
		// Skipped when already idle, so repeated calls leave the header untouched.
		if (pullState != 1) {
			pullState = 1;
			setHeaderPadding();
			pullLabel.setText(R.string.pull_to_refresh_tap_label);
			arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the header view and calculates height and animations
	 */
	protected void init(Context context) {
		// Init the flip for when you need to pull to refresh
		flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);

		// Init the flip for when you need to ignore pull to refresh
		reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);

		// Inflate the header view
		inflater = LayoutInflater.from(context);

		// The list is passed only to resolve layout params, with false so the header is not
		// attached here. addHeaderView adds it below.
		headerView = (RelativeLayout) inflater.inflate(R.layout.pull_to_refresh_header, this, false);

		// Get the views for later use and so we can save handles to the correct
		// views for the header
		pullLabel = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		lastUpdatedText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);

		arrowImage.setMinimumHeight(50);

		// Set the onClick listener for the header
		headerView.setOnClickListener(new HeaderClickListener(this));
		// Captured before any pull changes the padding. setHeaderPadding and resetHeader return to
		// this value.
		this.headerPaddingTop = headerView.getPaddingTop();

		// Set the state
		pullState = 1;

		// Add the header view to this
		addHeaderView(headerView);

		// Divider it
		setHeaderDividersEnabled(true);

		// Scroll listeners, one inherited by AbsListView and one by our
		// extension
		super.setOnScrollListener(this);

		// Measure our header and get its height so we can show/hide the header
		// later
		measureView(headerView);
		// Measured once. The thresholds in onScroll and onTouchEvent and the pull amount in
		// moveHeader all compare against this height.
		headerHeight = headerView.getMeasuredHeight();
	}

	/**
	 * Constructor from android.widget.ListView.
	 * 
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Constructor from android.widget.ListView.
	 * 
	 * @param context
	 * @param attrs
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * General default constructor
	 * 
	 * @param context
	 */
	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Sets the layout header to the refreshing state
	 */
	public void setRefreshing() {
		// Enters state 4. onScroll, onTouchEvent and the header click all skip while in it, so no
		// second refresh starts until onRefreshComplete resets the header.
		setHeaderPadding();
		arrowImage.setVisibility(View.GONE);
		arrowImage.setImageDrawable(null);
		progressBar.setVisibility(View.VISIBLE);
		pullLabel.setText(R.string.pull_to_refresh_refreshing_label);
		pullState = 4;
	}

	/**
	 * Notifies the listener that a refresh was requested
	 */
	public void callRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Call this when the refresh has finished
	 */
	public void onRefreshComplete() {
		resetHeader();

		// A positive bottom means part of the header is on screen, so the list is moved back below
		// it.
		if (headerView.getBottom() > 0) {
			invalidateViews();
			scrollBelowHeader();
		}
	}

	/**
	 * Set the selection to immediately below header. Good for loading the list
	 * in starting at below the refresher view
	 */
	protected void scrollBelowHeader() {
		try {
			// Position 1 is the first adapter row, because position 0 is the header. Exceptions
			// are swallowed.
			setSelection(1);
		} catch (Exception e) {
		}
	}

	/**
	 * Scrolls below the header once the view is attached.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scrollBelowHeader();
	}

	/**
	 * Figures out if the user is scrolling down and if they have release the
	 * view
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		// Only a finger-driven scroll moves through states 2 and 3; a fling never arms a refresh.
		if (this.scrollState == SCROLL_STATE_TOUCH_SCROLL && pullState != 4) {
			if (firstVisibleItem == 0) {

				pullLabel.setVisibility(View.VISIBLE);
				arrowImage.setVisibility(View.VISIBLE);

				// Arms the release state once the header bottom is 20 px past its height or its
				// top reaches the list top. E.g. with a 60 px header, a bottom of 80 or more arms
				// it.
				if ((headerView.getBottom() >= headerHeight + 20 || headerView.getTop() >= 0)
						&& pullState != 3) {
					pullLabel.setText(R.string.pull_to_refresh_release_label);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(flipAnimation);
					pullState = 3;
				} else if (headerView.getBottom() < headerHeight + 20 && pullState != 2) {
					pullLabel.setText(R.string.pull_to_refresh_pull_label);
					// Coming back from state 3 reverses the arrow; from idle there is no flip to
					// undo.
					if (pullState != 1) {
						arrowImage.clearAnimation();
						arrowImage.startAnimation(reverseFlipAnimation);
					}
					pullState = 2;
				}
			}

			// Reset the top view
			else {
				this.arrowImage.setVisibility(View.GONE);
				resetHeader();
			}
		}

		else if (this.scrollState == SCROLL_STATE_FLING && firstVisibleItem == 0
				&& pullState != 4) {
			// A fling that reaches the top is pushed back below the header instead of revealing
			// it.
			scrollBelowHeader();
			pendingRefresh = true;
		}

		else if (pendingRefresh == true && scrollState == SCROLL_STATE_FLING) {
			// The rest of the fling is held below the header until the scroll goes idle or the
			// next touch.
			scrollBelowHeader();
		}

		if (this.scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Tracks the scroll state for {@link #onScroll(AbsListView, int, int, int)}
	 * and forwards it to the attached listener.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored for onScroll, which uses it to tell pulling from flinging.
		this.scrollState = scrollState;
		if (this.scrollState == SCROLL_STATE_IDLE) {
			this.pendingRefresh = false;
		}

		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Records where a touch starts, moves the header while dragging, and on release either
	 * refreshes or hides the header.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int y = (int) event.getY();

		// Any touch ends the hold set by a fling.
		this.pendingRefresh = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = y;
			break;
		case MotionEvent.ACTION_UP:

			// Turns back on the scroll bar that moveHeader hides while pulling.
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}

			if (getFirstVisiblePosition() == 0 && pullState != 4) {

				// Refreshes only if armed in state 3. This check uses headerHeight without the 20
				// px margin needed to arm.
				if ((headerView.getBottom() >= headerHeight || headerView.getTop() >= 0)
						&& pullState == 3) {
					pullState = 4;
					setRefreshing();
					callRefresh();
				}

				else if (headerView.getBottom() < headerHeight || headerView.getTop() <= 0) {
					// Not armed, so the header is hidden again.
					resetHeader();
					scrollBelowHeader();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveHeader(event);
			break;
		}
		// Always passed on so ListView still scrolls normally.
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the header while the user pulls in the release state. The header is
	 * shown by changing its top padding, based on the historical events of the
	 * most recent touches and how they relate to the original Y position.
	 * 
	 * @param ev
	 *            - The MotionEvent that has most recent list touches in its
	 *            history object.
	 */
	private void moveHeader(MotionEvent ev) {
		// Only history samples are applied, and only in state 3; the event's current position is
		// not used.
		int historicalLength = ev.getHistorySize();
		for (int i = 0; i < historicalLength; i++) {
			if (pullState == 3) {

				if (this.isVerticalFadingEdgeEnabled()) {
					this.setVerticalScrollBarEnabled(false);
				}

				int historicalY = (int) ev.getHistoricalY(i);
				// Finger travel minus header height, damped by 1.7. E.g. 230 px travel with a 60
				// px header gives (230 - 60) / 1.7 = 100 px. Short travel gives a negative
				// padding.
				int pullAmount = (int) (((historicalY - touchStartY) - headerHeight) / 1.7);
				headerView.setPadding(headerView.getPaddingLeft(), pullAmount,
						headerView.getPaddingRight(), headerView.getPaddingBottom());
			}
		}
	}

	/**
	 * Sets the adapter and scrolls below the header
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Each new adapter starts with the header scrolled out of view.
		scrollBelowHeader();
	}

	/**
	 * Sets the last updated time that the user will see under the header pull
	 * to refresh area
	 * 
	 * @param text
	 *            - The date to show them
	 */
	public void setLastUpdated(CharSequence text) {
		// Null hides the line; any non-null text, even empty, shows it.
		if (text != null) {
			lastUpdatedText.setVisibility(View.VISIBLE);
			lastUpdatedText.setText(text);
		} else {
			lastUpdatedText.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the callback to let the user know the list is pending a refresh
	 * 
	 * @param onRefreshListener
	 *            - The OnRefreshListener handle which gets called back on
	 *            refresh
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		refreshListener = onRefreshListener;
	}

	/**
	 * Stores the listener that scroll events are forwarded to; this class
	 * stays registered as the ListView's own scroll listener.
	 * 
	 * @param l
	 *            - Listener receiving the forwarded scroll events.
	 * @see android.widget.AbsListView#setOnScrollListener
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Not passed to super, so ListView keeps this class as its listener and forwards events to
		// l.
		scrollListener = l;
	}
}
