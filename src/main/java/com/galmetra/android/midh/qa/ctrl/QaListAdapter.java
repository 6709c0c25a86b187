/*
 * Backs the main pull-down question list, loading pages of Question objects through
 * QaOnlineCtrl.loadQuestion with the filter and sort given by setCondition and setOrderBy.
 * getItemView binds each Question into a recycled qa_list_item row, and addItemInHead and
 * updateAnswerCount change the loaded itemList and redraw it in place.
 */
package com.galmetra.android.midh.qa.ctrl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.util.Utils;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListViewAdapter;
import com.galmetra.android.midh.util.Util;
import com.galmetra.android.midh.utils.OpenPage;
import com.galmetra.android.midh.utils.OrderBy;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class QaListAdapter extends PullDownListViewAdapter<Question> {
	Resources resource;
	FinalBitmap finalBitmap;
	Bitmap defaultBmp;
	/**
	 * orderBy and condition stay null until their setters run; loadPageDatas passes them through
	 * unchanged, so set them before the first page loads to filter or sort.
	 */
	OrderBy orderBy;
	Question condition;
	public QaListAdapter(PullDownListView listView) {
		super(listView);

		resource = listView.getContext().getResources();
		finalBitmap = FinalBitmap.create(listView.getContext());
		defaultBmp = ((BitmapDrawable) resource
				.getDrawable(R.drawable.head_portrait_small)).getBitmap();
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a null convertView is inflated; its ViewHolder is kept in the tag so recycled rows
		// skip the findViewById lookups.
		if (convertView == null) {
			convertView = MainApplication.INFLATER.inflate(R.layout.qa_list_item,
					null);
			viewHolder = initViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		setItemComponent(position, viewHolder);

		return convertView;
	}

	@Override
	protected List<Question> loadListDatas() {

		// This adapter provides no whole-list data; only loadPageDatas returns questions.
		return null;
	}

	@Override
	protected OpenPage<Question> loadPageDatas(OpenPage<Question> openPage) {
		return QaOnlineCtrl.loadQuestion(condition, orderBy, openPage);
	}

	@Override
	protected void loadingAfter() {
		
	}

	@Override
	protected void loadingBefore() {
		
	}

	static class ViewHolder {
		ImageView headPortrait;
		TextView quizzer;
		TextView createTime;
		TextView answerCount;
		TextView title;
	}

	private ViewHolder initViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.headPortrait = (ImageView) convertView
				.findViewById(R.id.headPortrait);
		viewHolder.quizzer = (TextView) convertView.findViewById(R.id.quizzer);
		viewHolder.createTime = (TextView) convertView
				.findViewById(R.id.createTime);
		viewHolder.answerCount = (TextView) convertView
				.findViewById(R.id.answerCount);
		viewHolder.title = (TextView) convertView.findViewById(R.id.title);

		return viewHolder;
	}

	private void setItemComponent(int position, ViewHolder viewHolder) {
		Question item = itemList.get(position);

		// Uses the qa_not_user text when the creator or nickname is missing, and sets a name
		// either way so a recycled row drops the old one.
		if (item.getCreateUser() == null || item.getCreateUser().getNickName() == null) {
			viewHolder.quizzer
					.setText(resource.getString(R.string.qa_not_user));
		} else {
			viewHolder.quizzer.setText(item.getCreateUser().getNickName());
		}

		// 日期格式化
		String createDate = Util.getFormateDate(item
				.getCreateTime());
		viewHolder.createTime.setText(createDate);

		Integer answerCount = item.getAnswerCount();
		// A null answer count is shown as 0, so the format string receives 0 rather than null.
		if (answerCount == null) {
			answerCount = 0;
		}

		// 回答数
		viewHolder.answerCount.setText(resource.getString(
				R.string.qa_answer_count_text, answerCount));

		// 标题
		viewHolder.title.setText(item.getTitle());

		// With a creator, FinalBitmap loads the avatar with defaultBmp as both placeholders;
		// without one, defaultBmp is set directly so a recycled row does not keep another user's
		// picture.
		if (item.getCreateUser() != null) {
			String userImg = item.getCreateUser().getAvatar();
			// 获取用户头像
			finalBitmap.display(viewHolder.headPortrait,
					Utils.getHeadPortrait(userImg), defaultBmp,
					defaultBmp);
		} else {
			viewHolder.headPortrait.setImageBitmap(defaultBmp);
		}
	}

	/**
	 * Puts a new question at index 0 so it appears at the top; null is ignored and nothing is
	 * redrawn.
	 */
	public void addItemInHead(Question question) {
		if (question != null) {
			itemList.add(0, question);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * pos must be a valid index into itemList; only the local copy changes before the redraw.
	 */
	public void updateAnswerCount(int pos,int answerCount) {
		itemList.get(pos).setAnswerCount(answerCount);
		notifyDataSetChanged();
	}

	public void setCondition(Question condition) {
		this.condition = condition;
	}

	public void setOrderBy(OrderBy orderBy) {
		this.orderBy = orderBy;
	}

}
