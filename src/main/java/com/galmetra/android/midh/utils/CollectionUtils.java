/*
 * Extends Apache Commons Collections CollectionUtils with helpers for syncing records. contrast
 * splits a local list and a remote list into create, update, delete and ignore buckets stored
 * under the four key constants. It matches records by the string key a KeyBuilder gives, and
 * asHashMap indexes a collection by that key. filterEmpty removes nulls in place through the
 * inherited filter. join checks that both collections are non-empty and returns the second.
 */
package com.galmetra.android.midh.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.springframework.util.Assert;

public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
	/** 标识创建 */
	public static final String CREATE_ITEM_KEY = "create";
	/** 标识更新 */
	public static final String UPDATE_ITEM_KEY = "update";
	/** 标识删除 */
	public static final String DELETE_ITEM_KEY = "delete";
	/** 标识忽略 */
	public static final String IGNORE_ITEM_KEY = "ignore";
	
	/**
	 * 校验两个集合均非空，并用比较器逐一比较两个集合的元素
	 * @param c1  集合1
	 * @param c2  集合2
	 * @param comparetator  比较器
	 * @return  集合2
	 */
	public static <T> Collection<T>join(Collection<T> c1, Collection<T> c2, Comparator<T> comparetator) {
		// Spring's Assert.notEmpty throws IllegalArgumentException when either collection is null
		// or empty. The return value is c2 itself.
		Assert.notEmpty(c1);
		Assert.notEmpty(c2);
		for (T t1: c1) {
			for (T t2: c2) {
				if (comparetator.compare(t1, t2) == 0) {
					
				}
			}
		}
		
		return c2;
	}
	
	/**
	 * 过滤掉集合中元素为<code>null</code>的项
	 * @param coll
	 */
	public static <T>  void filterEmpty(Collection<T> coll) {
		// A null or empty collection is left untouched. Otherwise filter removes the nulls in
		// place, so coll must support removal.
		if (isNotEmpty(coll)) {
			filter(coll, new Predicate(){
				@Override
				public boolean evaluate(Object object) {
					return object != null;// 不包含null
				}
			});
		}
	}
	/**
	 * 对比两个集合，标识出需要创建、更新、删除和忽略的记录
	 * @param voList 要对比的集合元素
	 * @param poList
	 * @param comparator  对比器，返回0表示需要更新，返回1表示忽略
	 * @param builder  生成元素标识符的构造器
	 * @return 返回记录集操作标记集合
	 */
	public static <T> Map<String, List<T>> contrast(List<T> voList, List<T> poList,
			Comparator<T> comparator, KeyBuilder<T> builder) {
		// With both inputs empty, the map is empty. With only remote items, it holds just DELETE;
		// with only local items, just CREATE. With both, all four keys are present, possibly with
		// empty lists.
		Map<String, List<T>> result = new HashMap<String, List<T>>();
		// Copies go into LinkedLists so the iterator removals below never change the caller's
		// lists.
		List<T> _voList = new LinkedList<T>();  // 本地
		List<T> _poList = new LinkedList<T>(); // 远程
		
		if (isNotEmpty(voList)) {
			_voList.addAll(voList);
		}
		if (isNotEmpty(poList)) {
			_poList.addAll(poList);
		}
		
		if (isEmpty(_voList) && isNotEmpty(_poList)) {  // 若本地没有，远程有，说明需要删除原远程
			result.put(DELETE_ITEM_KEY, _poList);
		} else if (isNotEmpty(_voList) && isEmpty(_poList)) {  // 若远程没有，本地有，需要创建
			result.put(CREATE_ITEM_KEY, _voList);
		} else if (isNotEmpty(_voList) && isNotEmpty(_poList)) { // 若两个都有，则需要逐一判断哪些需要更新，哪些需要创建，哪些需要不变
			List<T> updateList = new ArrayList<T>();
			List<T> deleteList = new ArrayList<T>();
			List<T> createList = new ArrayList<T>();
			List<T> ignoreList = new ArrayList<T>();
			// If two items share a key, the later one wins in these maps, but the copied lists
			// still hold both.
			Map<String, T> voMap = asHashMap(voList, builder);
			Map<String, T> poMap = asHashMap(poList, builder);
			Set<String> voKeySet = voMap.keySet();
			Set<String> poKeySet = poMap.keySet();
			Set<String> allKeys = new HashSet<String>();
			allKeys.addAll(voKeySet);
			allKeys.addAll(poKeySet);
			// deleteKeys are the keys found only remotely and addKeys the keys found only locally.
			// For local keys {a,b} and remote keys {b,c}, this gives delete {c} and add {a}.
			Set<String> deleteKeys = new HashSet<String>(allKeys); // 需要删除
			deleteKeys.removeAll(voKeySet);
			Set<String> addKeys = new HashSet<String>(allKeys); // 需要创建
			addKeys.removeAll(poKeySet);
			
			// For each remote item, the remaining local items are scanned, and each one bucketed
			// is removed, so it lands in at most one list. The comparator sees pairs whatever
			// their keys, so it must return something other than 0 or 1 for different records. A
			// local item it never returns 0 or 1 for is in no list. Trace: local [a,b], remote
			// [b,c] gives create [a], update [b] if compare(b,b) is 0, and delete [c].
			for (Iterator<T> i = _poList.iterator(); i.hasNext(); ) {
				T poItem = i.next();
				for (Iterator<T> j = _voList.iterator(); j.hasNext(); ) {
					T voItem = j.next();
					if (isNotEmpty(addKeys) && addKeys.contains(builder.key(voItem))) { // 需要创建的对象先挑出来
						createList.add(voItem);
						j.remove();
						continue;
					} 
					int compareResult = comparator.compare(voItem, poItem);
					if (compareResult == 1) { // 不做操作
						ignoreList.add(voItem);
						j.remove();
					} else if (compareResult == 0){ // 需要更新
						updateList.add(voItem);
						j.remove();
					}
				}
				// The delete check depends only on this remote item's key, not on the inner loop.
				if (deleteKeys.contains(builder.key(poItem))) {
					deleteList.add(poItem);
				}
			}
			
			result.put(CREATE_ITEM_KEY, createList);
			result.put(DELETE_ITEM_KEY, deleteList);
			result.put(UPDATE_ITEM_KEY, updateList);
			result.put(IGNORE_ITEM_KEY, ignoreList);
			
		}
		return result;
	}
	
	/**
	 * 将一个数据类型为List<T>存储的集合元素以键值对为标识符的Map<String, T>存储
	 * @param collection
	 * @param builder
	 * @return
	 */
	public static <T> Map<String, T> asHashMap(Collection<T> collection, KeyBuilder<T> builder) {
		// A null collection or builder gives an empty map. For duplicate keys, the last element is
		// kept.
		Map<String, T> result = new HashMap<String, T>();
		if (collection != null && builder != null) {
			for(Iterator<T> it= collection.iterator(); it.hasNext(); ) {
				T t = it.next();
				result.put(builder.key(t), t);
			}
		}
		return result;
	}
	
	
}
