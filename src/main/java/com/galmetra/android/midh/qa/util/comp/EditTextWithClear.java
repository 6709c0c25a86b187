/*
 * An EditText whose right compound drawable works as a clear button: the drawable shows only while
 * there is text, and a touch released over it empties the field. init captures the drawables once,
 * at construction, and adds a watcher that toggles the drawable after each change. onTouchEvent
 * compares the release position with a limit taken from the view width.
 */
package com.galmetra.android.midh.qa.util.comp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextWithClear extends EditText {

	private Drawable[] drawable;

	private int drawableTouchRect = 0;
	private int touchLimit = 0;
	private int interval = 10;

	public EditTextWithClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		drawable = getCompoundDrawables();
		if (drawable[2] != null) {
			// The tap zone is the drawable's width plus 10 pixels. It stays 0 when there is no
			// right drawable, which turns the clear tap off.
			drawableTouchRect = drawable[2].getIntrinsicWidth() + interval;
			addTextChangedListener(new BaseTextWatcher());
			if (getText().toString() == null
					|| getText().toString().equals("")) {
				setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawable[2], null);
			}
		}
	}

	public void setClearDrawableState(Editable s) {
		if (TextUtils.isEmpty(s)) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(null, null, drawable[2],
					null);
		}
	}

	class BaseTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			setClearDrawableState(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Computed once, at the first touch, from the width at that moment. A 400 px view with a
		// 32 px drawable gives 400 - 42 = 358, so a release at x 370 clears the field.
		if (touchLimit == 0) {
			touchLimit = this.getWidth() - drawableTouchRect;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (drawableTouchRect != 0) {
				int curX = (int) event.getX();
				if (curX > touchLimit) {
					if (!TextUtils.isEmpty(getText())) {
						// Clearing fires afterTextChanged, which hides the drawable again.
						setText("");
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

}
