/*
 * Shows question-count rows for product and study categories in one flat list, product entries
 * first, each row naming a category and its question count.
 */
package com.galmetra.android.midh.qa.ctrl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.CategoryStatistics;
import com.galmetra.android.midh.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class QaCategoryAdapter extends BaseAdapter {

	/**
	 * Holds product and study entries in order; positions passed to getItem and getView index it
	 * directly.
	 */
	List<CategoryStatistics> totalList = new ArrayList<CategoryStatistics>();
	
	LayoutInflater inflater;

	public QaCategoryAdapter(
			List<CategoryStatistics> productStatisticsList,
			List<CategoryStatistics> studyStatisticsList, Context context) {

		// Lists that CollectionUtils reports as empty are skipped, so totalList may end up with
		// zero entries and the list shows no rows.
		if (!CollectionUtils.isEmpty(productStatisticsList)) {
			totalList.addAll(productStatisticsList);
		}

		if (!CollectionUtils.isEmpty(studyStatisticsList)) {
			totalList.addAll(studyStatisticsList);
		}

		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		
		return totalList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return totalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String itemName;
		String itemCount;
		// Inflates a new row on every call instead of reusing convertView.
		View view = inflater.inflate(R.layout.qa_category_item, null);
		TextView categoryName = (TextView)view.findViewById(R.id.tv_qa_category_item_name);
		TextView questionCount = (TextView)view.findViewById(R.id.tv_qa_category_item_count); 
		CategoryStatistics categoryStatistics = totalList.get(position);
		
		itemName = categoryStatistics.getCategoryName();
		// Appends the fixed suffix to the count; a count of 5 gives "5个问题".
		itemCount =  categoryStatistics.getQuestionCount()+"个问题";
		
		categoryName.setText(itemName);
		questionCount.setText(itemCount);
		
		return view;
	}

}
