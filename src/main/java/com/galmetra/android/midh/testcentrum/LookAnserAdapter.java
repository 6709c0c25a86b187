/*
 * Adapter for a grid of numbered answer cells, one per LookAnserBeen, where each cell's icon
 * follows the bean's tag and a tap opens TestLookanserInformationActivity for that question. The
 * exam id, the title and both string lists given to the constructor go unchanged to that screen on
 * every tap.
 */
package com.galmetra.android.midh.testcentrum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.midh.R;

import java.util.ArrayList;

public class LookAnserAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<LookAnserBeen> arr;
	private String exam_id,title;
	private ArrayList<String> arr_str,arr_orrect;
	
	public LookAnserAdapter(Context context,ArrayList<LookAnserBeen> arr,String exam_id,ArrayList<String> arr_str,ArrayList<String> arr_orrect,String title)
	{
		this.context   = context;
		this.arr       = arr;
		this.exam_id   = exam_id;
		this.arr_str   = arr_str;
		this.arr_orrect= arr_orrect;
		this.title     = title;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View converview, ViewGroup parent) {
		
		// A new view is inflated on every call and converview is ignored, so each cell is built
		// from scratch.
		View view        = LayoutInflater.from(context).inflate(R.layout.test_lookanser_itemlayout, null);
		ImageView img    = (ImageView)view.findViewById(R.id.item_imgid);
		TextView text    = (TextView)view.findViewById(R.id.item_textid);
		text.setText(String.valueOf(position+1));
		
		// Tag CORRECT and tag WRONG pick the matching icon, and any other tag clears the
		// background; the tag must be non-null or equals throws.
		if(arr.get(position).getTag().equals("CORRECT"))
		{
			img.setBackgroundResource(R.drawable.test_correctimg);
		}else if(arr.get(position).getTag().equals("WRONG"))
		{
				img.setBackgroundResource(R.drawable.test_wrongimg);
		}else
		{
				img.setBackground(null);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				
				Intent in = new Intent();
				// Numbers are 1-based: the cell at position 0 is shown and sent as question 1, and
				// sum is the total cell count.
				in.putExtra("subject_number",position+1);
				in.putExtra("title",title);
				in.putExtra("tag", 2);
				in.putExtra("sum",arr.size());
				in.putExtra("examid",exam_id);
				in.putStringArrayListExtra("arr_str", arr_str);
				in.putStringArrayListExtra("arr_orrect", arr_orrect);
				in.setClass(context, TestLookanserInformationActivity.class);
				context.startActivity(in);
				
			}
		});
		
		return view;
	}

}
