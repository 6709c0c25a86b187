/*
 * Lists saved search keywords read once from SearchHistoryDAOImpl, with a delete icon on each row
 * that removes the keyword from both the shown list and storage. saveRecord writes a new keyword
 * to storage only; keywordsList is not reloaded, so the new keyword stays out of this adapter's
 * rows.
 */
package com.galmetra.android.midh.qa.ctrl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.impl.SearchHistoryDAOImpl;

import java.util.List;

public class SearchRecordAdapter extends BaseAdapter {
	
	SearchHistoryDAOImpl recordDao;
	List<String> keywordsList;
	
	public SearchRecordAdapter(Context ctx){
		this.recordDao = new SearchHistoryDAOImpl(ctx);
		this.keywordsList  = this.recordDao.queryAllKeyWords();
	}

	
	@Override
	public int getCount() {
		
		// A null list from the DAO counts as zero rows, so the list view asks for no rows.
		return keywordsList==null?0:keywordsList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return keywordsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = MainApplication.INFLATER.inflate(
					R.layout.search_record_list_item, null);
			viewHolder = initViewHolder(convertView);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (RecordViewHolder) convertView.getTag();
		}

		setItemComponent(position, viewHolder);

		return convertView;
	}
	
	static class RecordViewHolder {
		TextView keywords;
		ImageView deleteBtn;
	}

	private RecordViewHolder initViewHolder(View convertView) {
		RecordViewHolder viewHolder = new RecordViewHolder();
		viewHolder.keywords = (TextView)convertView.findViewById(R.id.keywords);
		viewHolder.deleteBtn = (ImageView)convertView.findViewById(R.id.deleteBtn);
		return viewHolder;
	}

	private void setItemComponent(int position, RecordViewHolder viewHolder) {
		final String keywords = keywordsList.get(position);
		// A null keyword shows as empty text so a recycled row does not keep the previous keyword.
		if (keywords == null) {
			viewHolder.keywords.setText("");
		} else {
			viewHolder.keywords.setText(keywords);
		}
		
		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeRecord(keywords);
			}
		});
	}
	
	public void saveRecord(String text) {
		recordDao.save(text);
	}
	
	private void removeRecord(String keywords) {
		// Removes the first equal keyword from the shown list, deletes it through the DAO, then
		// redraws.
		keywordsList.remove(keywords);
		recordDao.remove(keywords);
		notifyDataSetChanged();
	}
	

}
