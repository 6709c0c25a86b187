/*
 * Fills a pull-down list with discussion modules as one flat list, where parent modules show as
 * header rows followed by their children as module rows. getItemView reuses each recycled row's
 * cached ViewHolder, and setItemComponent picks the row kind per item. The data comes whole from
 * BbsServiceCtrl with a forced reload, not page by page.
 */
package com.galmetra.android.midh.bbs.ctrl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.TopicModule;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListViewAdapter;
import com.galmetra.android.midh.utils.OpenPage;

import java.util.List;

/**
 * @brief:帖子模块列表的listView适配器
 */
public class BbsModuleAdapter extends PullDownListViewAdapter<TopicModule> {

	public BbsModuleAdapter(PullDownListView pdListView) {
		super(pdListView);
	}  
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once, for a new row, and kept as its tag; a recycled row already
		// carries its holder.
		if (convertView == null) {
			convertView = MainApplication.INFLATER.inflate(R.layout.bbs_topic_module_item, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		setItemComponent(position, holder);
		return convertView;
	}
	
	private void setItemComponent(int position, ViewHolder holder) {
		TopicModule cur = itemList.get(position);
		// A non-null child list marks a parent from the flattened list, shown as a bare header;
		// children had theirs set to null and show name and description.
		if (cur.getChildModules()!=null) {
			holder.moduleName.setVisibility(View.VISIBLE);
			holder.moduleName.setText(cur.getModuleName());
			holder.topicLayout.setVisibility(View.GONE);
		} else {
			// Each branch sets the visibility of every toggled view, because a recycled row may
			// come from the other kind of item.
			holder.moduleName.setVisibility(View.GONE);
			holder.topicLayout.setVisibility(View.VISIBLE);
			holder.topicModuleName.setText(cur.getModuleName());
			if(cur.getDescription()!=null) {
				holder.topicModuleContent.setVisibility(View.VISIBLE);
				holder.topicModuleContent.setText(cur.getDescription());
			} else {
				holder.topicModuleContent.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected OpenPage<TopicModule> loadPageDatas(OpenPage<TopicModule> page) {
		// Returns null because this list is not paged; its rows come from loadListDatas.
		return null;//不分页
	}

	@Override
	protected List<TopicModule> loadListDatas() {
		// true forces a fresh server fetch on each load, replacing the shared cache that the popup
		// adapter reads without reloading.
		return BbsServiceCtrl.loadTopicModuleList(true);
	}

	@Override
	protected void loadingBefore() {
	}

	@Override
	protected void loadingAfter() {		
	}

	//////////////////////////////////////////// inner class define //////////////////////////////////////////////////////////
	class ViewHolder {
		TextView moduleName;
		RelativeLayout topicLayout;
		TextView  topicModuleName;
		TextView  topicModuleContent;
	}
	
	private ViewHolder initViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.moduleName = (TextView) v.findViewById(R.id.module_name);
		holder.topicLayout = (RelativeLayout) v.findViewById(R.id.topic_layout);
		holder.topicModuleName = (TextView) v.findViewById(R.id.topic_module_name);
		holder.topicModuleContent = (TextView) v.findViewById(R.id.topic_module_content);
		return holder;
	}
}
