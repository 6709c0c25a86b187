package com.galmetra.android.midh.listener;

import com.galmetra.android.midh.widget.WheelView;

/**滚轴开始滚动和停止滚动时触发*/
public interface OnWheelScrollListener {

	/**开始滚动*/
	void onScrollingStarted(WheelView wheel);
	
	/**停止滚动*/
	void onScrollingFinished(WheelView wheel);
}
