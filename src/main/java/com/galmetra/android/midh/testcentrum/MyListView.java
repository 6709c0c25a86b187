/*
 * Adds a pull-to-refresh header to a ListView, with the header's look driven by a four-value state
 * field. Touch handling in onTouchEvent moves between states, and every change of state redraws
 * the header through changeHeaderView. The header's top padding slides it in and out of view. Once
 * a refresh starts, touches pass straight to the list until the caller invokes onRefreshComplete.
 */
package com.galmetra.android.midh.testcentrum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmetra.android.midh.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Only the inflation constructor exists, so creating one requires an AttributeSet.
 * A list with a pull-down header (layout head): pulling the first row down past the header's
 * height and releasing calls OnRefreshListener.onRefresh(); onRefreshComplete() hides the header.
 */
public class MyListView extends ListView {
	/**
	 * DONE hides the header, PULL_TO_REFRESH shows it below the threshold, RELEASE_TO_REFRESH is
	 * past the threshold, and REFRESHING waits for onRefreshComplete.
	 */
	private final static int DONE = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 2;
	private final static int REFRESHING = 3;
	// 手指移动距离与头部露出距离之比
	private final static int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView, lastUpdatedTextView;
	/**
	 * Measured once; it serves both as the negative padding that hides the header and as the pull
	 * threshold.
	 */
	private int headHeight;
	private int startY;
	/**
	 * Set once a start Y is captured while row 0 is visible; cleared on up or cancel.
	 */
	private boolean isRecored;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// An UNSPECIFIED measure gives the header its natural height before it is laid out, so the
		// padding can hide it exactly.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Ends a refresh: the header is hidden again and shows the time of this update. */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, or while refreshing, every event goes to the ListView unchanged.
		if (refreshListener != null && state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Captures the start mid-gesture, so a drag that scrolls the list back to the top
				// can continue into a pull.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = (int) event.getY();
				}
				if (isRecored) {
					// For example, a finger 300px below startY gives pull 150; with headHeight 100
					// the state becomes RELEASE_TO_REFRESH and the top padding is 50.
					int pull = ((int) event.getY() - startY) / RATIO;
					int old = state;
					if (pull <= 0) {
						state = DONE;
					} else if (pull < headHeight) {
						state = PULL_TO_REFRESH;
					} else {
						state = RELEASE_TO_REFRESH;
					}
					if (old != state) {
						changeHeaderView();
					}
					// Consuming the move stops the list from scrolling while the header is pulled,
					// and setSelection(0) keeps row 0 pinned; a pull of zero or less falls through
					// to normal scrolling.
					if (state != DONE) {
						headView.setPadding(0, pull - headHeight, 0, 0);
						setSelection(0);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecored = false;
				// Only a release past the threshold starts a refresh; a shorter pull collapses the
				// header back.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderView();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	// 根据状态更新头部
	private void changeHeaderView() {
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			// Crossing the threshold only starts the arrow animation; visibility stays as
			// PULL_TO_REFRESH left it.
			arrowImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			// Zero padding keeps the whole header visible for the duration of the refresh.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
