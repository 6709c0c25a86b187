package com.galmetra.android.midh.utils;

import java.util.List;

/**
 * 分页：页码、每页大小、是否有下一页和返回结果。Sent to the server as JSON and read back with
 * the rows of the page filled in.
 */
public class OpenPage<T> {

	/**页码，从1开始*/
	private int pageNo = 1;

	/**每页大小*/
	private int pageSize = 10;

	/**是否有下一页*/
	private boolean hasNext;

	/**为false时服务器不分页，一次返回全部结果*/
	private boolean autoPaging = true;

	/**返回结果*/
	private List<T> rows;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public boolean isAutoPaging() {
		return autoPaging;
	}

	public void setAutoPaging(boolean autoPaging) {
		this.autoPaging = autoPaging;
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}
}
