package com.galmetra.android.midh.util;

import android.view.View;

/**
 * A module page that FirstPageActivity hosts. init() builds its view; MyMoveView shows that view
 * beside the left menu, and the page's left button opens the menu through myMoveView.
 */
public class BaseView {

	protected View view;
	protected MyMoveView myMoveView;

	public void init() {
	}

	public View getView() {
		return view;
	}

	public void setMyMoveView(MyMoveView myMoveView) {
		this.myMoveView = myMoveView;
	}

}
