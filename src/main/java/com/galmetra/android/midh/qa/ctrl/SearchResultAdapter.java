/*
 * Binds a list of Question objects to qa_list_item rows, one row per question. getView reuses
 * recycled rows through a ViewHolder kept as the view's tag, then fills the row in
 * setItemComponent. The list can be swapped with updateDatas or patched in place with
 * updateAnswerCount, and each is followed by notifyDataSetChanged so the list redraws.
 */
package com.galmetra.android.midh.qa.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.util.Utils;
import com.galmetra.android.midh.util.Util;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SearchResultAdapter extends BaseAdapter {
	
	Context context;
	List<Question> questionList;
	FinalBitmap finalBitmap;
	Bitmap defaultBmp;
	public SearchResultAdapter(Context context, List<Question> questionList) {
		
		this.context = context;
		this.questionList = questionList; 
		finalBitmap = FinalBitmap.create(context);
		// Decoded once per adapter and shared by every row as the avatar placeholder; the cast
		// requires the resource to be a bitmap drawable.
		defaultBmp=((BitmapDrawable)context.getResources().getDrawable(R.drawable.head_portrait_small)).getBitmap();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never asks for an item from it.
		return questionList == null ? 0 : questionList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated without a parent. The holder is built once for each new row and kept as the
			// tag, so recycled rows skip findViewById.
			convertView = MainApplication.INFLATER.inflate(R.layout.qa_list_item,null);
			viewHolder = initViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		setItemComponent(position, viewHolder);
		return convertView;
	}
	
	private ViewHolder initViewHolder(View convertView){
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.headPortrait=(ImageView) convertView.findViewById(R.id.headPortrait);
		viewHolder.quizzer=(TextView) convertView.findViewById(R.id.quizzer);
		viewHolder.createTime=(TextView) convertView.findViewById(R.id.createTime);
		viewHolder.answerCount=(TextView) convertView.findViewById(R.id.answerCount);
		viewHolder.title=(TextView) convertView.findViewById(R.id.title);
		return viewHolder;
	}
	private void setItemComponent(int position, ViewHolder viewHolder){
		Question question=questionList.get(position);
		if(question.getCreateUser()!=null&&question.getCreateUser().getNickName()!=null){
			viewHolder.quizzer.setText(question.getCreateUser().getNickName());
		}else{
			viewHolder.quizzer.setText(context.getResources().getString(R.string.qa_not_user));
		}
		viewHolder.createTime.setText(Util.getFormateDate(question.getCreateTime()));
		Integer ansCount=question.getAnswerCount();
		// A null count is formatted as 0.
		if(ansCount==null) ansCount=0;
		viewHolder.answerCount.setText(context.getResources().getString(R.string.qa_answer_count_text,ansCount));
		viewHolder.title.setText(question.getTitle());
		
		// Rows without a creator set the default image directly, because a recycled row may still
		// show the previous row's avatar. Otherwise FinalBitmap loads the URL from
		// Utils.getHeadPortrait, with defaultBmp in both bitmap arguments.
		if(question.getCreateUser()!=null){
			finalBitmap.display(viewHolder.headPortrait, Utils.getHeadPortrait(question.getCreateUser().getAvatar()),defaultBmp,defaultBmp);
		}else{
			viewHolder.headPortrait.setImageBitmap(defaultBmp);
		}
	}
	class ViewHolder{
		
		ImageView headPortrait;
		TextView quizzer;
		TextView createTime;
		TextView answerCount;
		TextView title;
		
	}
	
	/***
	 * 更新数据，不用重新创建适配器
	 * @param datas
	 */
	public void updateDatas(List<Question> datas){
		// The reference is kept rather than copied, so later changes to the passed list show on
		// the next notify.
		this.questionList = datas;
		this.notifyDataSetChanged();
		
	}
	/**
	 * 前台更新评论条数
	 * @param pos
	 */
	public void updateAnswerCount(int pos,int answerCount){
		// pos must index the current list. The Question object itself is changed, so any other
		// holder of that list sees the new count.
		questionList.get(pos).setAnswerCount(answerCount);
		this.notifyDataSetChanged();
	}
	
}
