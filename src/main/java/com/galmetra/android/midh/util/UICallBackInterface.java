package com.galmetra.android.midh.util;

/**
 * Receives the result of a background request: the data, a message type and whether it
 * succeeded.
 */
public interface UICallBackInterface {

	void RequestCallBack(Object data, int msgType, boolean isTrue);

}
