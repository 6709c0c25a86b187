/*
 * Backs a popup list with the same flattened module rows as BbsModuleAdapter, drawn from the same
 * item layout. The list is taken once, when the adapter is created, from BbsServiceCtrl's shared
 * cache, which goes to the server only while that cache is still empty.
 */
package com.galmetra.android.midh.bbs.ctrl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.TopicModule;

import java.util.List;

/**
 * @brief:帖子模块Pop列表的listView适配器
 */
public class BbsModulePopupAdapter extends BaseAdapter {
	/**
	 * Bound at construction; a later reload in BbsServiceCtrl assigns a new list object, so this
	 * adapter keeps the one it got.
	 */
	List<TopicModule> list = BbsServiceCtrl.loadTopicModuleList(false);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once, for a new row, and stored as its tag; recycled rows reuse that
		// holder.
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
		TopicModule cur = list.get(position);
		// Parents from the flattened list keep a non-null child list and render as headers;
		// children had theirs set to null and render as module rows.
		if (cur.getChildModules()!=null) {
			holder.moduleName.setVisibility(View.VISIBLE);
			holder.moduleName.setText(cur.getModuleName());
			holder.topicLayout.setVisibility(View.GONE);
		} else {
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

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Guards the empty list by returning null instead of indexing into it.
		return list.size() == 0 ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; an empty list reports 1.
		return list.size() == 0 ? 1 : position;
	}
}
