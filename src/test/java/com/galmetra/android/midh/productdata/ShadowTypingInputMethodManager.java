package com.galmetra.android.midh.productdata;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The input method as while the user types into a field: it is active (Robolectric's never is). */
@Implements(InputMethodManager.class)
public class ShadowTypingInputMethodManager extends ShadowInputMethodManager {

	@Implementation
	@Override
	protected boolean isActive() {
		return true;
	}
}
