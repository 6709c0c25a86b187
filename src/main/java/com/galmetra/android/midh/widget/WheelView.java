/*
 * Draws a vertical wheel of adapter items and turns it by touch. onDraw paints two grey lines
 * around the middle band, then the current item and up to three neighbours on each side, all
 * shifted by offset. onTouchEvent adds each drag to offset. Whenever offset passes half an item
 * height, it steps currentItem by one and removes a full item height from offset, so the text
 * keeps following the finger. onMeasure sizes the view from the text size alone: five rows tall,
 * and as wide as the longest item plus the label plus one row of padding.
 */
package com.galmetra.android.midh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmetra.android.midh.adapter.WheelAdapter;

/**
 * A vertical wheel of the adapter's items. The current item sits in the middle band with the
 * label after it; dragging up or down turns the wheel one item per item height, and on release
 * it settles on the item in the band.
 */
public class WheelView extends View {
	/**
	 * Sets the measured height only; onDraw paints one extra row above and below so that rows
	 * sliding in are already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private String label;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** How far the items are dragged from their places, in pixels. */
	private float offset;
	/**
	 * Y of the previous touch event, so each ACTION_MOVE adds only the distance moved since then.
	 */
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// Uses scaled pixels, so the default size follows the user's font scale.
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setTextSize(int size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamps the index into the adapter's range; with 5 items, 9 becomes 4 and -1 becomes 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		currentItem = index;
		invalidate();
	}

	private int itemHeight() {
		// A row is twice the text size; 18sp at a scaled density of 2 gives 36px text and 72px
		// rows.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		StringBuilder widest = new StringBuilder();
		// Builds a string of '0's as long as the adapter's longest item, so the width fits that
		// item.
		for (int i = adapter == null ? 0 : adapter.getMaximumLength(); i > 0; i--) {
			widest.append('0');
		}
		if (label != null) {
			widest.append(label);
		}
		// One row height is added as padding; with 72px rows and 100px of text, the width is 172px
		// before resolveSize.
		int width = (int) paint.measureText(widest.toString()) + itemHeight();
		int height = itemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		// ascent is negative, so subtracting half of (descent + ascent) puts the text's vertical
		// middle on centerY.
		float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
		// With VISIBLE_ITEMS at 5, i runs from -3 to 3.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text = text + label;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, centerX, baseline + i * itemHeight + offset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		int itemHeight = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// dragging down brings the earlier items into the band
			while (offset > itemHeight / 2f && currentItem > 0) {
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// Dragging up works the same way and brings later items into the band.
			while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At either end no step is possible, so offset stops at half a row; at item 0 with
			// 72px rows, an offset of 100 becomes 36.
			offset = Math.max(-itemHeight / 2f, Math.min(offset, itemHeight / 2f));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the rows snap back onto the current item.
			offset = 0;
			invalidate();
			break;
		}
		// Returns false when there are no items, so ACTION_DOWN is not consumed and no further
		// events arrive.
		return true;
	}
}
