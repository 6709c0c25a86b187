/*
 * Shows each question as a numbered cell, grayed out when its item's tag is "no". Tapping a cell
 * opens InvestigateLookanserActivity for that question with tag 1, its 1-based number, the
 * research id, the title and the total count. The list, id and title are fixed at construction.
 */
package com.galmetra.android.midh.investigatecentrum;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.testcentrum.LookAnserBeen;

import java.util.ArrayList;

public class InvestigatePreviewAdapter extends BaseAdapter{

	private Context context;
	public InvestigatePreviewAdapter(Context context, ArrayList<LookAnserBeen> arr, String researchId, 
			String title){
		this.context = context;
		this.arr = arr;
		this.title = title;
		this.researchId = researchId;
	}
	private ArrayList<LookAnserBeen> arr;
	private String title;
	private String researchId;
	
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so the gray background
		// set for one unanswered item never carries over to an answered one.
		View v=LayoutInflater.from(context).inflate(R.layout.test_previewitemlayout, null);
		TextView text=(TextView)v.findViewById(R.id.item_textid);
		text.setText(String.valueOf(position+1));  //选项文字内容为问题序号
		if(arr.get(position).getTag().equals("no"))  //如果该问题没有回答
		{
			v.setBackgroundResource(R.color.reviewgray);  //将ListItem显示为灰色
		}
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {   //打开用户点击题目的答案查看界面
				Intent in=new Intent();
				in.putExtra("tag", 1);
				// Positions are 0-based, so the first cell (position 0) sends subjectnumber 1.
				in.putExtra("subjectnumber", position+1);
				in.putExtra("serachid", researchId);
				in.putExtra("title", title);
				in.putExtra("sum", arr.size());
				in.setClass(context, InvestigateLookanserActivity.class);
				context.startActivity(in);
			}
		});
		return v;
	}

}
