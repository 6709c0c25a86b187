/*
 * Backs the pull-down list of the current user's asked, answered or collected questions, picking
 * the source from the string given to setType. loadPageDatas fetches each page through
 * QaOnlineCtrl, and getItemView binds one Question from the inherited itemList into a recycled
 * qa_list_item row. updateAnswerCount and deleteItem change itemList locally and redraw it without
 * a server call.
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
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.util.Utils;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListViewAdapter;
import com.galmetra.android.midh.util.Util;
import com.galmetra.android.midh.utils.OpenPage;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyListAdapter extends PullDownListViewAdapter<Question> {
	Resources resource;
	FinalBitmap finalBitmap;
	Bitmap defaultBmp;
	Question question;
	AbstractDAO abstractDAO;
	/**
	 * Must be set through setType before a page loads; null or an unmatched value makes
	 * loadPageDatas return null.
	 */
	String type;
	public MyListAdapter(PullDownListView listView) {
		super(listView);

		resource = listView.getContext().getResources();
		finalBitmap = FinalBitmap.create(listView.getContext());
		abstractDAO = new AbstractDAO(listView.getContext());
		defaultBmp = ((BitmapDrawable) resource
				.getDrawable(R.drawable.head_portrait_small)).getBitmap();
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a null convertView is inflated; its holder is kept in the tag so recycled rows skip
		// the findViewById lookups.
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
		return null;
	}

	@Override
	protected OpenPage<Question> loadPageDatas(OpenPage<Question> openPage) {
		OpenPage<Question> questions = null;
		// The first label queries questions created by the current user with no ordering; the
		// other two call the answered and collected loaders, which need only the page.
		if("我的提问".equals(type)){
			Question condition = initQuestion();
			questions = QaOnlineCtrl.loadQuestion(condition, null, openPage);
		}else if("我的回答".equals(type)){
			//我的回答
			questions = QaOnlineCtrl.loadMyAnsweredQuestion(openPage);
		}else if("我的收藏".equals(type)){
			//我的收藏
			questions = QaOnlineCtrl.loadMyCollectedQuestion(openPage);
		}
		return questions;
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

		// The qa_not_user text covers a missing creator or nickname, and a name is set either way
		// so recycled rows drop the old one.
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
		// A null count is shown as 0 in the qa_answer_count_text format.
		if (answerCount == null) {
			answerCount = 0;
		}

		// 回答数
		viewHolder.answerCount.setText(resource.getString(
				R.string.qa_answer_count_text, answerCount));

		// 标题
		viewHolder.title.setText(item.getTitle());

		// With a creator, FinalBitmap loads the avatar with defaultBmp as both placeholders;
		// without one, defaultBmp is set directly so a recycled row does not keep another picture.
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

	private Question initQuestion() {
		// Built once with the current user id as creator and then reused, so every later page uses
		// the id read on the first call.
		if (question == null) {
			question = new Question();
			question.setCreateBy(abstractDAO.getUserId());
		}

		return question;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * pos must be a valid index into itemList.
	 */
	public void updateAnswerCount(int pos, int answerCount) {
		itemList.get(pos).setAnswerCount(answerCount);
		notifyDataSetChanged();
	}
	
	public void deleteItem(int pos){
		itemList.remove(pos);
		notifyDataSetChanged();
	}

}
