/*
 * Callback contract that receives a WheelView together with an old and a new int value.
 */
package com.galmetra.android.midh.listener;

import com.galmetra.android.midh.widget.WheelView;

//滚轮改变触发
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
