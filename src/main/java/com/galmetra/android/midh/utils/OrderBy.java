package com.galmetra.android.midh.utils;

/**
 * Sort choice: HOT sorts by popularity and NEW by recency.
 */
public enum OrderBy {
	/**热门**/
	HOT,
	/**最新**/
	NEW
}
