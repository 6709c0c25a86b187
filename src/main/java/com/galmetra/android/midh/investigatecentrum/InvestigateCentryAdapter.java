/*
 * Renders a list of questionnaires, where each row's status tag picks a button label and icon, and
 * tapping the row opens InvestigateImtroduceActivity with the row's data. The click handler reads
 * back the label text that getView wrote to decide what to send. The label strings set in getView
 * must therefore match the strings compared in onClick. That label also travels as the "type"
 * extra, which the detail screen compares against the same strings. Rows are recycled through a
 * holder stored in each view's tag.
 */
package com.galmetra.android.midh.investigatecentrum;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.testcentrum.TestCentralityBeen;

import java.util.ArrayList;

/**问卷列表选项Adapter类*/
public class InvestigateCentryAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<TestCentralityBeen> arr;    //存放问卷对象列表集合
	
	/**
	 * Cached child views of one row, stored in the row's tag so findViewById runs only when a row
	 * is first inflated.
	 */
	class ViewHoder{
		TextView title;
		TextView time;
		TextView start;
		TextView score;
		TextView sparestart_time;
		ImageView img;
	}
	public InvestigateCentryAdapter(Context context,ArrayList<TestCentralityBeen> arr)
	{
		this.context=context;
		this.arr=arr;
	}
	/**
	 * Only swaps the backing list and does not call notifyDataSetChanged, so the caller must do
	 * that for the list to redraw.
	 */
	public void setarr(ArrayList<TestCentralityBeen> arr)
	{
		this.arr=arr;
	}
	@Override
	public int getCount() {
		// A null list here throws a NullPointerException as soon as the list view asks for the
		// count.
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list contents change.
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		ViewHoder holder=null;
		
		if(convertview==null)
		{
			holder=new ViewHoder();
			convertview=LayoutInflater.from(context).inflate(R.layout.testcentrality_listitemlayout, null);
			
			holder.title=(TextView)convertview.findViewById(R.id.item_titletextid);
			holder.time=(TextView)convertview.findViewById(R.id.item_timetextid);
			holder.start=(TextView)convertview.findViewById(R.id.test_itempasstextid);
			holder.sparestart_time=(TextView)convertview.findViewById(R.id.test_start_timeid);
			holder.img=(ImageView)convertview.findViewById(R.id.test_frameimgid);
			
			convertview.setTag(holder);
		}
		else
		{
			holder=(ViewHoder)convertview.getTag();
		}
		holder.title.setText(arr.get(position).getTitle());
		holder.time.setText(arr.get(position).getTime());
		// Hidden first because a recycled row may still show the start-time line from an earlier
		// NOT_START item; only the NOT_START branch turns it back on.
		holder.sparestart_time.setVisibility(View.GONE);
		// If the tag matches none of the five states, the label and icon keep whatever the
		// recycled row or the layout default held, and a click acts on that leftover label; a null
		// tag throws here.
		if(arr.get(position).getTag().equals("PROGRESSING"))  //如果问卷状态为进行中
		{
			holder.start.setText("进入");
			holder.img.setBackgroundResource(R.drawable.investigate_icon_survey);
		}
		else if(arr.get(position).getTag().equals("COMPLETE"))  //如果问卷状态为已完成
		{
			holder.start.setText("完成");  //显示为已完成
			holder.img.setBackgroundResource(R.drawable.investigate_icon_complete);
		}
		else if(arr.get(position).getTag().equals("ABSENT"))  //如果问卷状态为已过期
		{
			holder.start.setText("过期");
			holder.img.setBackgroundResource(R.drawable.test_itemclokimg);
		}
		else if(arr.get(position).getTag().equals("NOT_START")) //如果问卷状态为等待
		{
			holder.start.setText("等待");
			holder.img.setBackgroundResource(R.drawable.test_itemwaiteimg);
			holder.sparestart_time.setVisibility(View.VISIBLE);
			// Shows the prefix followed by the item's remaining start time, for example the prefix
			// plus "2h" when getSparestart_time returns "2h".
			holder.sparestart_time.setText("剩余开始时间:"+arr.get(position).getSparestart_time());
		}
		else if(arr.get(position).getTag().equals("CLIENT_SUBMIT"))  //如果问卷状态为待上传
		{
			holder.start.setText("待上传");
			holder.img.setBackgroundResource(R.drawable.test_itemuploadimg);
		}
		// Final copy so the anonymous listener can capture it; the listener is replaced on every
		// bind, so a recycled row always opens its current position.
		final ViewHoder viewholder=holder;
		convertview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dispatch is keyed on the displayed label rather than on the item's tag, so any
				// change to the label strings above must be mirrored here.
				if(viewholder.start.getText().toString().equals("进入"))
				{
					System.out.println("进入");
					Intent in=new Intent();
					in.putExtra("type", "进入");
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("serachid", arr.get(position).getReserachid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("introduce", arr.get(position).getDescreption());
					in.setClass(context, InvestigateImtroduceActivity.class);
					context.startActivity(in);
				}
				else if(viewholder.start.getText().toString().equals("完成"))
				{
					System.out.println("完成");
					Intent in=new Intent();
					in.putExtra("type", "完成");
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("serachid", arr.get(position).getReserachid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("introduce", arr.get(position).getDescreption());
					in.setClass(context, InvestigateImtroduceActivity.class);
					context.startActivity(in);
				}
				else if(viewholder.start.getText().toString().equals("过期"))
				{
					System.out.println("过期");
					Intent in=new Intent();
					in.putExtra("type", "过期");
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("serachid", arr.get(position).getReserachid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("introduce", arr.get(position).getDescreption());
					in.setClass(context, InvestigateImtroduceActivity.class);
					context.startActivity(in);
				}
				else if(viewholder.start.getText().toString().equals("等待"))
				{
					System.out.println("等待");
					Intent in=new Intent();
					in.putExtra("type", "等待");
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("serachid", arr.get(position).getReserachid());
					// Only the waiting case adds "sparetime", which the detail screen shows in its
					// extra layout.
					in.putExtra("sparetime", arr.get(position).getSparestart_time());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("introduce", arr.get(position).getDescreption());
					in.setClass(context, InvestigateImtroduceActivity.class);
					context.startActivity(in);
				}
				else if(viewholder.start.getText().toString().equals("待上传"))
				{
					Intent in=new Intent();
					in.putExtra("type", "待上传");
					in.putExtra("title", arr.get(position).getTitle());
					in.putExtra("serachid", arr.get(position).getReserachid());
					in.putExtra("time", arr.get(position).getTime());
					in.putExtra("introduce", arr.get(position).getDescreption());
					in.setClass(context, InvestigateImtroduceActivity.class);
					context.startActivity(in);
				}
			}
		});
		return convertview;
	}

}
