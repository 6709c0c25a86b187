/*
 * Groups the added, updated and deleted items of one sync for any item type T. Each list is null
 * until set, so a list that was never filled must be checked for null before iterating.
 */
package com.galmetra.android.midh.model;

import java.util.List;

/**同步结果：新增、更新、删除的列表*/
public class SyncResult<T> {

	/**新增*/
	private List<T> addList;

	/**更新*/
	private List<T> updateList;

	/**删除*/
	private List<T> deleteList;

	public List<T> getAddList() {
		return addList;
	}

	public void setAddList(List<T> addList) {
		this.addList = addList;
	}

	public List<T> getUpdateList() {
		return updateList;
	}

	public void setUpdateList(List<T> updateList) {
		this.updateList = updateList;
	}

	public List<T> getDeleteList() {
		return deleteList;
	}

	public void setDeleteList(List<T> deleteList) {
		this.deleteList = deleteList;
	}
}
