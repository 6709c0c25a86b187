/*
 * Enumerates question category kinds: product, study, or all categories.
 */
package com.galmetra.android.midh.qa.constant;

/**
 * 问答模块中问题分类类型
 */
public enum QaCategoryType {
	
	PRODUCT,
	STUDY,
	ALL
	
	
}
