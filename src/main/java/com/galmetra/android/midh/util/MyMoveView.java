package com.galmetra.android.midh.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The content view of FirstPageActivity: the left menu lies behind the left edge and the module
 * page fills the screen. Opening the menu slides the page to the right, so the menu shows beside
 * the page's remaining strip; a tap on that strip closes the menu again.
 */
public class MyMoveView extends ViewGroup {

	/** Share of the width that the open menu takes. */
	private static final float MENU_SHARE = 0.8f;
	private static final int DURATION = 300;

	private LeftMenuView left_show_view;
	private View leftView;
	private View mainView;
	private ObjectAnimator slide;
	/** 0: the menu is closed; 1: the menu is open. */
	private int nowState = 0;

	public MyMoveView(Context context) {
		super(context);
	}

	/**
	 * Shows main's view as the page. A non-null left becomes the menu, null keeps the menu set
	 * before. x == 1 shows the page at once with the menu closed.
	 */
	public void setMainView(BaseView main, LeftMenuView left, int x) {
		if (left != null && left != left_show_view) {
			if (leftView != null) {
				removeView(leftView);
			}
			left_show_view = left;
			leftView = left.getView();
			addView(leftView, 0);
		}
		View page = main.getView();
		if (page != null && page != mainView) {
			if (mainView != null) {
				removeView(mainView);
			}
			mainView = page;
			addView(mainView);
		}
		if (x == 1) {
			moveToMain(false);
		}
	}

	public LeftMenuView getLeft_show_view() {
		return left_show_view;
	}

	public int getNowState() {
		return nowState;
	}

	/** Opens the left menu. */
	public void moveToLeft(boolean animate) {
		nowState = 1;
		scrollToX(-getMenuWidth(), animate);
	}

	/** Closes the left menu, showing the whole page. */
	public void moveToMain(boolean animate) {
		nowState = 0;
		scrollToX(0, animate);
	}

	public void showHideLeftMenu() {
		if (nowState == 0) {
			moveToLeft(true);
		} else {
			moveToMain(true);
		}
	}

	private int getMenuWidth() {
		return (int) (getMeasuredWidth() * MENU_SHARE);
	}

	private void scrollToX(int x, boolean animate) {
		if (slide != null) {
			slide.cancel();
		}
		if (animate) {
			slide = ObjectAnimator.ofInt(this, "scrollX", x).setDuration(DURATION);
			slide.start();
		} else {
			scrollTo(x, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (leftView != null) {
			leftView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY), heightSpec);
		}
		if (mainView != null) {
			mainView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (leftView != null) {
			leftView.layout(-leftView.getMeasuredWidth(), 0, 0, leftView.getMeasuredHeight());
		}
		if (mainView != null) {
			mainView.layout(0, 0, mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
		}
		// a menu opened before the first layout had no width yet
		if (nowState == 1 && (slide == null || !slide.isRunning())) {
			scrollTo(-getMenuWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isOnPageStrip(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isOnPageStrip(event)) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			moveToMain(true);
		}
		return true;
	}

	private boolean isOnPageStrip(MotionEvent event) {
		return nowState == 1 && event.getX() >= getMenuWidth();
	}

}
