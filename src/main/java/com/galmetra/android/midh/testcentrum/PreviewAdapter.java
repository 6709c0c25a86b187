/*
 * Grid adapter over a list of answer records. Each cell shows its 1-based position and turns grey
 * when the record's tag is "no".
 */
package com.galmetra.android.midh.testcentrum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.android.midh.R;

import java.util.ArrayList;

/**
 * The question grid of PreviewActivity: one numbered cell per question, grey when unanswered.
 */
public class PreviewAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<LookAnserBeen> arr;

	public PreviewAdapter(Context context, ArrayList<LookAnserBeen> arr){
		this.context = context;
		this.arr = arr;
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on each call, so a grey background set below never carries over
		// to another position.
		View v=LayoutInflater.from(context).inflate(R.layout.test_previewitemlayout, null);
		TextView text=(TextView)v.findViewById(R.id.item_textid);
		text.setText(String.valueOf(position+1));  //题目序号
		// tag must not be null here. Any value other than "no" keeps the layout's own background.
		if(arr.get(position).getTag().equals("no"))  //未回答的题目显示为灰色
		{
			v.setBackgroundResource(R.color.reviewgray);
		}
		return v;
	}

}
