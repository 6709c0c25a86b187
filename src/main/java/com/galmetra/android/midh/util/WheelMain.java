package com.galmetra.android.midh.util;

import android.view.View;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.adapter.WheelAdapter;
import com.galmetra.android.midh.widget.WheelView;

/**
 * The year and month wheels of the timepicker layout, used to pick the month from which products
 * are shown.
 */
public class WheelMain {
	private static final int START_YEAR = 2000, END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	/** Height of the screen in pixels; the wheels' text size follows it when it is set. */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * month is 0-based, as Calendar gives it. The picker shows no day, since the filter is by year
	 * and month.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		if (screenheight > 0) {
			int textSize = screenheight / 100 * 3;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
		}
	}

	public int getYearTime() {
		return wv_year.getCurrentItem() + START_YEAR;
	}

	/** The picked month, 1 to 12. */
	public int getMonthTime() {
		return wv_month.getCurrentItem() + 1;
	}

	/** The whole numbers from min to max. */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int min, max;

		NumericWheelAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public int getItemsCount() {
			return max - min + 1;
		}

		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		public int getMaximumLength() {
			return String.valueOf(max).length();
		}
	}
}
