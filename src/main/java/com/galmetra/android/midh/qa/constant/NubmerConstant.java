/*
 * Holds a single shared request code constant with the value 100.
 */
package com.galmetra.android.midh.qa.constant;

public class NubmerConstant {
	/** 请求码 **/
	public final static int requestCode = 100;
}
