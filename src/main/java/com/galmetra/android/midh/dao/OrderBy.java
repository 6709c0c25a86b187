package com.galmetra.android.midh.dao;

/**
 * 排序方式：热度|最新
 * 
 *
 */
public enum OrderBy {
	/**
	 * Sort order for the ProductDAO search methods: by popularity or by newest.
	 */
	HOT,//热度
	NEW//最新
}
