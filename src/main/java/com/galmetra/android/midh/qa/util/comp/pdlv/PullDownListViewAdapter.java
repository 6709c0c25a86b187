/*
 * An abstract adapter for PullDownListView that loads rows on background threads and hands them to
 * the main thread through mHandler. Subclasses supply the rows and the row views: either one whole
 * list from loadListDatas, or page by page from loadPageDatas when pageEnable is set. loading()
 * shows a placeholder row, runs refresh on a new thread and then calls loadingAfter. onRefresh and
 * onLoadMore are called by the list view and wait 500 ms before loading. Each load ends with a
 * refreshFinishFlag message that stops the list's pull animations.
 */
package com.galmetra.android.midh.qa.util.comp.pdlv;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.utils.OpenPage;

import java.util.ArrayList;
import java.util.List;

public abstract class PullDownListViewAdapter<T> extends BaseAdapter implements PullDownListView.PullDownListViewListener {
	
	public List<T> itemList;
	protected PullDownListView listView;
	private OpenPage<T> page;
	boolean pageEnable = false;
	View loadingView;
	View emptyView;
	boolean loadingFlag = false;
	AbsListView.LayoutParams centerLp;
	boolean emptyViewEnable = true;
	public boolean hasLoad = false;
	private boolean emptyEnable = true;
	
	public PullDownListViewAdapter(PullDownListView listView) {
		this.listView = listView;
		init();
	}

	private void init() {
		page = new OpenPage<T>();
		itemList = new ArrayList<T>();

	}

	@Override
	public int getCount() {
		// An empty or null list still gives one row, the loading or empty placeholder, unless
		// setEmptyEnable(false) makes it 0 rows.
		return itemList == null||itemList.size()==0 ? (emptyEnable?1:0) : itemList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return itemList == null || itemList.size() == 0 ? null: itemList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View view = null;
		if (itemList == null || itemList.size() == 0) {
			if(loadingFlag){
				view = getLoadingView();
			} else{
				view =getEmptyView();
			}
		} else {
			// The shared placeholder views are never handed to getItemView for reuse, since they
			// are not item rows.
			view = getItemView(position,getLoadingView().equals(convertView)||getEmptyView().equals(convertView)?null:convertView, parent);
		}
		return view;
	}
	
	private View getEmptyView(){
		if(emptyView==null){
			emptyView = MainApplication.INFLATER.inflate( R.layout.empty_list_view, null);
		}
		if(emptyViewEnable){
			emptyView.setLayoutParams(getCenterLp());
			emptyView.setVisibility(View.VISIBLE);
		}else{
			// When disabled, the placeholder row stays in the list but is GONE.
			emptyView.setVisibility(View.GONE);
		}
		return emptyView;
	}
	
	private View getLoadingView(){
		if(loadingView==null){
			loadingView = MainApplication.INFLATER.inflate(R.layout.load_datas, null);
		}
		loadingView.setLayoutParams(getCenterLp());
		return loadingView;
	}
	
	public void loading(){
		// Clears the rows and calls loadingBefore on the calling thread, so the loading
		// placeholder shows at once. loadingAfterFlag is sent after refresh has queued its own
		// messages, so loadingAfter runs once the new rows are in place.
		loadingFlag = true;
		hasLoad = true;
		itemList.clear();
		this.notifyDataSetChanged();
		loadingBefore();
		new Thread(new Runnable() {
			@Override
			public void run() {
				refresh();
				mHandler.sendEmptyMessage(loadingAfterFlag);
			}
		}).start();
	}
	
	protected abstract List<T> loadListDatas();
	protected abstract OpenPage<T> loadPageDatas(OpenPage<T> page);

	protected abstract View getItemView(int position, View convertView,ViewGroup parent);

	/***
	 * 刷新和加载更多的操作
	 * true 刷新
	 * false 加载更多
	 * @param refreshOrloadMore
	 */
	private void updatePageData(final boolean refreshOrloadMore){
		OpenPage<T> loaded = null;
		try {
			if(page==null)page = new OpenPage<T>();
			if(refreshOrloadMore){
				page.setPageNo(1);
			}else{
				// Example: on page 3, load-more asks for page 4, and a failed load sets it back to
				// 3 in finally.
				page.setPageNo(page.getPageNo()+1);
			}
			// Runs on the worker thread. The page it returns replaces the current one, so its page
			// number and hasNext drive the next load.
			loaded = loadPageDatas(page);
			final List<T> rows = loaded != null ? loaded.getRows() : null;
			if(loaded != null) page = loaded;
			// The rows change on the UI thread, together with the notification the list needs.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(refreshOrloadMore){
						itemList.clear();
					}
					if(rows != null ){
						itemList.addAll(rows);
					}
					notifyDataSetChanged();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// A failed load (null or an exception) keeps the page and the load-more switch as they
			// were; load-more steps back, so that trying again asks for the same page.
			if(loaded == null && !refreshOrloadMore) page.setPageNo(page.getPageNo()-1);
			if(loaded!=null )
				mHandler.sendEmptyMessage(loadMoreFlag);
		}
	}
	
	private void refresh(){
		if(pageEnable){
			updatePageData(true);
		} else {
			// Replaces the list with the subclass result, on the UI thread like the paged rows.
			final List<T> rows = loadListDatas();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The subclass may return null; getCount and getView treat a null list as
					// empty.
					itemList = rows;
					notifyDataSetChanged();
				}
			});
		}
		// Sent after the posted rows, on the same queue, so the animations stop and loadingFlag
		// clears only once the list has its new data.
		mHandler.sendEmptyMessage(refreshFinishFlag);
	}
	
	private void loadMore(){
		if(pageEnable){
			updatePageData(false);
		}
		// Without paging there is nothing more to load, so this only stops the pull animations.
		mHandler.sendEmptyMessage(refreshFinishFlag);
	}
	
	private static final int refreshFinishFlag=888;
	private static final int loadingAfterFlag=889;
	private static final int loadMoreFlag=890;
	private static final int duration=500;
	
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==refreshFinishFlag){
				listView.stopRefresh();
				listView.stopLoadMore();
				loadingFlag = false;
				PullDownListViewAdapter.this.notifyDataSetChanged();
			}else if(msg.what==loadingAfterFlag){
				loadingAfter();
			}else if(msg.what ==loadMoreFlag){
				listView.setPullLoadEnable(page.isHasNext());
			}
		}
	};
	
	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sleep(duration);
				refresh();
				// The callback runs on this worker thread and may run before the posted rows reach
				// itemList.
				if(onRefreshAfterListener !=null ){
					onRefreshAfterListener.onRefreshAfter();
				}
			}
		}).start();
	}
	
	
	/***
	 * 刷新完毕后的回调
	 */
	OnRefreshAfterListener onRefreshAfterListener;
	public interface OnRefreshAfterListener{
		public void onRefreshAfter();
	}

	
	@Override
	public void onLoadMore(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				sleep(duration);
				loadMore();
			}
		}).start();
	}
	
	
	
	private void sleep(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// An interruption only ends the wait early.
			e.printStackTrace();
		}
	}
	
	public PullDownListView.PullDownListViewListener getPullDownListViewListener(){
		return this;
	}
	
	/**
	 * 加载之前的回调
	 */
	protected abstract void loadingBefore();
	/**
	 * 加载之后的回调
	 */
	protected abstract void loadingAfter();

	public boolean isPageEnable() {
		return pageEnable;
	}

	public void setPageEnable(boolean pageEnable) {
		this.pageEnable = pageEnable;
	}

	public AbsListView.LayoutParams getCenterLp() {
		if(centerLp == null ){
			// Built from the list's height at the first call and then cached, so placeholders keep
			// that height unless setCenterLp replaces it.
			centerLp =  new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, listView.getHeight());
		}
		return centerLp;
	}

	public void setEmptyViewEnable(boolean emptyViewEnable) {
		this.emptyViewEnable = emptyViewEnable;
	}

	public void setItemList(List<T> itemList) {
		// A null argument is ignored and the current list is kept.
		if(itemList!=null) {
			this.itemList = itemList;
		}
	}

	public void setOnRefreshAfterListener(
			OnRefreshAfterListener onRefreshAfterListener) {
		this.onRefreshAfterListener = onRefreshAfterListener;
	}

	public void setCenterLp(AbsListView.LayoutParams centerLp) {
		this.centerLp = centerLp;
	}

	public void setHasLoad(boolean hasLoad) {
		this.hasLoad = hasLoad;
	}

	public void setLoadingFlag(boolean loadingFlag) {
		this.loadingFlag = loadingFlag;
	}

	public void setEmptyEnable(boolean emptyEnable) {
		this.emptyEnable = emptyEnable;
	}
	
}
