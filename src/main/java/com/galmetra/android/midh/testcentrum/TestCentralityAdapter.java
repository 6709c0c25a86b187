/*
 * Fills an exam list with one row per TestCentralityBeen and opens TestIntroduceActivity when a
 * row is tapped. getView checks the bean's score first: a negative score takes its icon and label
 * from the status tag, and any other score shows the score and the pass text. The state string
 * that getView chooses is stored as the row view's tag, and the click listener reads it back to
 * decide which extras to send. The strings set in getView and the strings compared in onClick must
 * therefore stay in step.
 */
package com.galmetra.android.midh.testcentrum;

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

public class TestCentralityAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Rows map one-to-one to this list by position; getCount, getItem and the click handlers all
	 * index it.
	 */
	private ArrayList<TestCentralityBeen> arr;
	
	public TestCentralityAdapter(Context context,ArrayList<TestCentralityBeen> arr)
	{
		this.context = context;
		this.arr     = arr;
	}
	
	/**
	 * Swaps the backing list without notifying; the list only redraws from it after
	 * notifyDataSetChanged is called.
	 */
	public void setarr(ArrayList<TestCentralityBeen> arr)
	{
		this.arr = arr;
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arr.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	class ViewHoder
	{
		TextView title,time,start,score,spare_time;
		ImageView  img;
	}
	@Override
	public View getView(final int position, View converview, ViewGroup parent) {
		// Each call inflates a new row and ignores converview, so every view and tag below is set
		// fresh.
		View view                               = LayoutInflater.from(context).inflate(R.layout.testcentrality_listitemlayout, null);
		TextView title                           = (TextView)view.findViewById(R.id.item_titletextid);
		TextView time                            = (TextView)view.findViewById(R.id.item_timetextid);
		// spare_time is only made visible for NOT_START rows; otherwise it keeps its layout
		// default.
		TextView spare_time                      = (TextView)view.findViewById(R.id.test_start_timeid);
		TextView score                           = (TextView)view.findViewById(R.id.test_frametextid);
		TextView start                           = (TextView)view.findViewById(R.id.test_itempasstextid);
		// img shows the status icon for pending rows and is hidden once a score exists.
		ImageView img                            = (ImageView)view.findViewById(R.id.test_frameimgid);
		


		// Title and time are shown on every row, whatever the score.
		title.setText(arr.get(position).getTitle());
		time.setText(arr.get(position).getTime());
		
		// A negative score means the exam has no result yet; the tag tells its state
		if(arr.get(position).getScore()<0)
		{
			
			// Each pending branch hides the score, sets its own icon and label, and stores the
			// status string as the view tag for the click handler. A tag that matches none of
			// these branches leaves the view tag unset.
			if(arr.get(position).getTag().equals("PROGRESSING"))
			{
				score.setVisibility(View.INVISIBLE);
				img.setBackgroundResource(R.drawable.test_itemstartimg);
				start.setText("开考");
				view.setTag("PROGRESSING");
			}else if(arr.get(position).getTag().equals("NOT_START"))
			{
				score.setVisibility(View.INVISIBLE);
				img.setBackgroundResource(R.drawable.test_itemwaiteimg);
				start.setText("等待");
				view.setTag("NOT_START");
				// Only NOT_START shows the remaining-start-time line, prefixed with its label.
				spare_time.setVisibility(View.VISIBLE);
				spare_time.setText("剩余开始时间:"+arr.get(position).getSparestart_time());
			}
			else if(arr.get(position).getTag().equals("ABSENT"))
			{
				score.setVisibility(View.INVISIBLE);
				img.setBackgroundResource(R.drawable.test_itemclokimg);
				start.setText("过期");
				view.setTag("ABSENT");
			}else if(arr.get(position).getTag().equals("CALCULATING"))
			{
				score.setVisibility(View.INVISIBLE);
				img.setBackgroundResource(R.drawable.test_reviewimg);
				start.setText("评卷中");
				view.setTag("CALCULATING");
			}else if(arr.get(position).getTag().equals("CLIENT_SUBMIT"))
			{
				score.setVisibility(View.INVISIBLE);
				img.setBackgroundResource(R.drawable.test_itemuploadimg);
				start.setText("待上传");
				view.setTag("CLIENT_SUBMIT");
			}
		}else{
					// Any score of 0 or more counts as marked, including 0, since only negatives
					// take the pending path. The icon is hidden, 分 is appended to the score, and
					// the ispass string becomes both the label and the view tag, so the click
					// branches for 通过 and 未过 match it.
					img.setVisibility(View.INVISIBLE);
					score.setText(String.valueOf(arr.get(position).getScore())+"分");
					start.setText(arr.get(position).getIspass());
					view.setTag(arr.get(position).getIspass());
		}
		
		// The handler dispatches on the view's tag, not on the bean. Every branch opens
		// TestIntroduceActivity with the same exam extras and differs only in three ways: type
		// repeats the label shown on the row, islookanser comes from a different source, and
		// NOT_START also sends sparetime. A tag that matches no branch opens nothing.
		view.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				if(v.getTag().toString().equals("PROGRESSING"))
				{
					Intent in = new Intent();
					in.putExtra("type", "开考");
					// Pending states send the fixed string 100 for islookanser instead of the
					// bean's value.
					in.putExtra("islookanser", "100");
					in.putExtra("passrate", arr.get(position).getPassrate());
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("examid", arr.get(position).getExamid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("timelegth", arr.get(position).getTimelegth());
					in.putExtra("total", arr.get(position).getTotal());
					in.putExtra("descreption", arr.get(position).getDescreption());
					
					in.setClass(context, TestIntroduceActivity.class);
					context.startActivity(in);
				}else if(v.getTag().toString().equals("NOT_START"))
				{
					Intent in = new Intent();
					in.putExtra("type", "等待");
					in.putExtra("islookanser", "100");
					in.putExtra("passrate", arr.get(position).getPassrate());
					// sparetime is sent only here, matching the countdown shown on NOT_START rows.
					in.putExtra("sparetime", arr.get(position).getSparestart_time());
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("examid", arr.get(position).getExamid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("timelegth", arr.get(position).getTimelegth());
					in.putExtra("total", arr.get(position).getTotal());
					in.putExtra("descreption", arr.get(position).getDescreption());
					
					in.setClass(context, TestIntroduceActivity.class);
					context.startActivity(in);
				}else if(v.getTag().toString().equals("CALCULATING"))
				{
					Intent in = new Intent();
					in.putExtra("type", "评卷中");
					in.putExtra("islookanser", "100");
					in.putExtra("passrate", arr.get(position).getPassrate());
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("examid", arr.get(position).getExamid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("timelegth", arr.get(position).getTimelegth());
					in.putExtra("total", arr.get(position).getTotal());
					in.putExtra("descreption", arr.get(position).getDescreption());
					
					in.setClass(context, TestIntroduceActivity.class);
					context.startActivity(in);
				}
				else if(v.getTag().toString().equals("ABSENT"))
				{
					Intent in = new Intent();
					in.putExtra("type", "过期");
					in.putExtra("islookanser", "100");
					in.putExtra("passrate", arr.get(position).getPassrate());
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("examid", arr.get(position).getExamid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("timelegth", arr.get(position).getTimelegth());
					in.putExtra("total", arr.get(position).getTotal());
					in.putExtra("descreption", arr.get(position).getDescreption());
					
					in.setClass(context, TestIntroduceActivity.class);
					context.startActivity(in);
				}
				else if(v.getTag().toString().equals("通过"))
				{
					Intent in = new Intent();
					in.putExtra("type", "通过");
					// Marked rows pass the bean's own islookanser through.
					in.putExtra("islookanser", arr.get(position).getIslookanser());
					in.putExtra("passrate", arr.get(position).getPassrate());
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("examid", arr.get(position).getExamid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("timelegth", arr.get(position).getTimelegth());
					in.putExtra("total", arr.get(position).getTotal());
					in.putExtra("descreption", arr.get(position).getDescreption());
					
					in.setClass(context, TestIntroduceActivity.class);
					context.startActivity(in);
				}else if(v.getTag().toString().equals("未过"))
				{
					Intent in = new Intent();
					in.putExtra("type", "未过");
					in.putExtra("islookanser", arr.get(position).getIslookanser());
					in.putExtra("passrate", arr.get(position).getPassrate());
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("examid", arr.get(position).getExamid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("timelegth", arr.get(position).getTimelegth());
					in.putExtra("total", arr.get(position).getTotal());
					in.putExtra("descreption", arr.get(position).getDescreption());
					
					in.setClass(context, TestIntroduceActivity.class);
					context.startActivity(in);
				}else if(v.getTag().toString().equals("CLIENT_SUBMIT"))
				{
					Intent in = new Intent();
					in.putExtra("type", "待上传");
					in.putExtra("islookanser", arr.get(position).getIslookanser());
					in.putExtra("passrate", arr.get(position).getPassrate());
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("examid", arr.get(position).getExamid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("timelegth", arr.get(position).getTimelegth());
					in.putExtra("total", arr.get(position).getTotal());
					in.putExtra("descreption", arr.get(position).getDescreption());
					
					in.setClass(context, TestIntroduceActivity.class);
					context.startActivity(in);
				}
				
			}
		});
		
		return view;
	}

}
