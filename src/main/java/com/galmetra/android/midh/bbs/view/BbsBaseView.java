/*
 * Base for the forum tab pages: a horizontal LinearLayout that keeps the context and a list
 * adapter its subclasses assign, and records the screen height statically.
 */
package com.galmetra.android.midh.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.widget.LinearLayout;

import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListViewAdapter;

/**
 * 论坛精品帖,版块等View继承的基类
 *
 */
public class BbsBaseView extends LinearLayout {
	public static int screenHeight;
	protected Context context;
	public PullDownListViewAdapter adapter;

	public BbsBaseView(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		// The context must be an Activity or this cast fails. Each construction overwrites the
		// static screenHeight, which the subclasses read when sizing their list placeholder.
		Display display = ((Activity) context).getWindowManager()
									  .getDefaultDisplay();
		screenHeight = display.getHeight();
	}
}
