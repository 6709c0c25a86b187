/*
 * A horizontal LinearLayout base that keeps its context and records the default display height in
 * pixels. The context must be an Activity, and every new instance overwrites the static
 * screenHeight.
 */
package com.galmetra.android.midh.qa.util.comp;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.widget.LinearLayout;

import com.galmetra.android.midh.qa.ctrl.QaListAdapter;

public class QaBaseView extends LinearLayout {

	protected Context context;
	public QaListAdapter adapter;
	public static int screenHeight;
	public QaBaseView(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
	}
	
}
