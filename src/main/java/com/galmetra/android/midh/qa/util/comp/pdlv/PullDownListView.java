/*
 * Pull-down refresh and load-more list. The constructor inflates a header and a footer and hides
 * both. onTouchEvent grows the header's content height with the finger and, on release past its
 * natural height, calls onRefresh. Reaching the last row when scrolling stops, or tapping the
 * footer, calls onLoadMore. mPullRefreshing and mPullLoading stop repeat calls until the owner
 * ends each with stopRefresh or stopLoadMore, and load-more does nothing until
 * setPullLoadEnable(true) has been called.
 */
package com.galmetra.android.midh.qa.util.comp.pdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmetra.android.midh.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list that reloads when pulled down past its header and loads more when it is scrolled to its
 * end or its footer is tapped. Its header (pulldown_listview_header) is the list's first header
 * view, so item positions are offset by getHeaderViewsCount(). The footer shows only while
 * setPullLoadEnable(true).
 */
public class PullDownListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states: NORMAL shows the pull hint, READY the release hint with the arrow turned 180
	 * degrees, and REFRESHING a spinner in place of the arrow.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** The header grows by the finger's travel divided by this. */
	private static final float OFFSET_RATIO = 1.8f;

	/**
	 * Raw Y of the last touch. -1 means no gesture is in progress, so the next move measures from
	 * itself with a delta of 0.
	 */
	private float mLastY = -1;
	private PullDownListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderViewContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeTextView;
	/**
	 * Natural height of the header content, measured once in the constructor. Pulling beyond it
	 * arms a refresh, and a running refresh holds the header at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private View mFooterViewContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintTextView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.pulldown_listview_header, null);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Measured unconstrained before the content is collapsed to 0, so the natural height is
		// known although the header starts hidden.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderViewContent.measure(spec, spec);
		mHeaderViewHeight = mHeaderViewContent.getMeasuredHeight();
		setVisibleHeight(0);
		addHeaderView(mHeaderView);

		View footerView = inflater.inflate(R.layout.pulldown_listview_footer, null);
		mFooterViewContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintTextView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer stays attached but its content is gone, so it takes no space until
		// setPullLoadEnable(true).
		mFooterViewContent.setVisibility(View.GONE);
		mFooterViewContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as not selectable, so the footer row gets no item clicks; taps reach the content's
		// own listener instead.
		addFooterView(footerView, null, false);
		// The list registers itself, so it receives its own scroll-state changes and can load more
		// at the end.
		super.setOnScrollListener(this);
	}

	public void setPullDownListViewListener(PullDownListViewListener listener) {
		mListViewListener = listener;
	}

	/** Shows or hides the "more" footer; while shown, reaching the end loads more. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling again clears any load in progress and puts the footer back to its idle
			// hint.
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintTextView.setVisibility(View.VISIBLE);
			mFooterHintTextView.setText(R.string.pull_down_listview_footer_hint_normal);
			mFooterViewContent.setVisibility(View.VISIBLE);
		} else {
			mFooterViewContent.setVisibility(View.GONE);
		}
	}

	/** Ends a pull-down refresh: the header closes and shows the time of this refresh. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTimeTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			setHeaderState(STATE_NORMAL);
			setVisibleHeight(0);
		}
	}

	/**
	 * Ends a load: the spinner gives way to the hint again, and the footer stays shown.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintTextView.setVisibility(View.VISIBLE);
		}
	}

	private void startLoadMore() {
		// Returns at once while disabled or while a load runs, so a tap together with an idle
		// scroll at the end gives only one onLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHintTextView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** The header's content takes this height; a ListView measures a header of height 0 at its natural height. */
	private int getVisibleHeight() {
		return mHeaderViewContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderViewContent.getLayoutParams();
		// Clamped at 0. With 10 px showing, a move up of 36 px gives 10 + (int)(-36 / 1.8) = -10,
		// which becomes 0.
		lp.height = Math.max(height, 0);
		mHeaderViewContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHintTextView.setText(R.string.pull_down_listview_header_hint_ready);
		} else if (state == STATE_REFRESHING) {
			mHeaderHintTextView.setText(R.string.pull_down_listview_header_hint_loading);
		} else {
			mHeaderHintTextView.setText(R.string.pull_down_listview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates, so the delta is not thrown off by the list moving under the
			// finger.
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only when at the top: a downward move opens the header, and once it is open any
			// move, up or down, resizes it. Example: 90 px down adds 90 / 1.8 = 50 px.
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
				if (!mPullRefreshing) {
					// While refreshing, the hint stays on loading. Otherwise it flips to ready
					// once the visible height exceeds the natural height.
					setHeaderState(getVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the first row, the header, pinned at the top while it grows.
				setSelection(0);
			}
			break;
		// Any other action, including up and cancel, ends the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release past the natural height starts one refresh. Releases during that
				// refresh do not call onRefresh again.
				if (!mPullRefreshing && getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Snaps the header to its natural height while refreshing; otherwise it closes.
				setVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			break;
		}
		// The list still handles every event, so it scrolls normally when no pull applies.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer. Example: 10 rows give positions 0 to 11, so
		// this holds when position 11, the footer, is visible.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** Called on a pull-down past the header, and when more rows are wanted. */
	public interface PullDownListViewListener {
		void onRefresh();

		void onLoadMore();
	}

}
