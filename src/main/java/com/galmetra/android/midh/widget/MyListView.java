package com.galmetra.android.midh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Only the inflation constructor exists, so creating one requires an AttributeSet.
 */
public class MyListView extends ListView {
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
