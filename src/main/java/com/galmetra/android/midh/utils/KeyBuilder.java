/*
 * Gives each element the string identity that CollectionUtils matches by.
 */
package com.galmetra.android.midh.utils;

public interface KeyBuilder<T> {
	String key(T t);
}
