/*
 * Feeds six fixed menu tiles to a grid, each with a drawable, a label and an optional count from a
 * Badge model. Position indexes the parallel arrays bgcolorid and classname and the count array
 * built in getView, so all three must keep the same tile order. setBadge only stores new counts
 * and does not notify the grid.
 */
package com.galmetra.android.midh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.Badge;

public class MainGridViewAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder _vh;


	private Badge badge;
	/**
	 * getCount uses this length, so classname and the counts must also have six entries in the
	 * same order.
	 */
	private int[] bgcolorid = { R.drawable.production_select,
			R.drawable.anwser_select, R.drawable.exam_select,
			R.drawable.inquire_select, R.drawable.study_select,
			R.drawable.forum_select, };
	private String[] classname = { "产品资料", "问答", "考试中心", "调查问卷", "学习资料", "论坛" };

	public MainGridViewAdapter(Context context) {
		this.context = context;
	}
	
	public MainGridViewAdapter(Context context,Badge badge) {
		this.context = context;
		this.badge = badge;
	}

	public void setBadge(Badge badge) {
		this.badge = badge;
	}

	@Override
	public int getCount() {
		return bgcolorid.length;
	}

	@Override
	public Object getItem(int position) {
		return classname[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		_vh = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_main_gridview, null);
			
			_vh.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			_vh.textView = (TextView) convertView.findViewById(R.id.textview);
			_vh.numTextView = (TextView)convertView.findViewById(R.id.numtext);
			convertView.setTag(_vh);
		} else {
			_vh = (ViewHolder) convertView.getTag();
		}
		
		// With no badge set, the count view keeps its inflated state or whatever a recycled tile
		// last set on it.
		if(badge != null){
			int[] num = new int[] { badge.getProductCount(),
					badge.getQuestionCount(), badge.getExamCount(),
					badge.getSurveyCount(), badge.getStudyCount(),
					badge.getDiscussCount(), };
			// Counts from 1 to 99 show as written and 0 hides the view; any other value, e.g. 150,
			// shows "99+".
			if(num[position] > 0 && num[position] <= 99){
				_vh.numTextView.setVisibility(View.VISIBLE);
				_vh.numTextView.setText(num[position] + "");
			}else if(num[position] == 0){
				_vh.numTextView.setVisibility(View.GONE);
			}else{
				_vh.numTextView.setVisibility(View.VISIBLE);
				_vh.numTextView.setText("99+");
			}
		}

		_vh.imageView.setBackgroundResource(bgcolorid[position]);
		_vh.textView.setText(classname[position] + "");
		return convertView;
	}
	

	/**
	 * Looked up once per inflated tile and stored as its tag, so recycled tiles skip findViewById.
	 */
	class ViewHolder {
		TextView textView;
		ImageView imageView;
		TextView numTextView;
	}
}
