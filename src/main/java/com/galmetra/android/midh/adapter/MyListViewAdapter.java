/*
 * Shows each string of the given list as one row of the product_listview_item layout. The list is
 * kept, not copied, so changes to it appear after notifyDataSetChanged.
 */
package com.galmetra.android.midh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.android.midh.R;

import java.util.List;

/**
 * A list of plain texts (series names, search words). Each row's tag is its ViewHolder, whose
 * textView the screens read back on a tap.
 */
public class MyListViewAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public MyListViewAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows have no stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. A recycled row reuses its
		// holder, and only its text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_listview_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.listview_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));
		return convertView;
	}

	public class ViewHolder {
		public TextView textView;
	}
}
