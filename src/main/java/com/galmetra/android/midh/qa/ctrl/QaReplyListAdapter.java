/*
 * Backs the pull-down list of answers to one question, fetching the full question by id through
 * QaOnlineCtrl.get and showing its answers in qa_reply_list_item rows. Each row shows the
 * answerer, avatar, content, upvote count and time, and its button toggles the upvote in a
 * background AsyncTask that updates the Answer and redraws the list. Avatars need setFinalBmp to
 * run before rows are bound, since finalBmp and defaultHeadPortrait start null.
 */
package com.galmetra.android.midh.qa.ctrl;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.Answer;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.util.Utils;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListViewAdapter;
import com.galmetra.android.midh.util.Util;
import com.galmetra.android.midh.utils.OpenPage;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class QaReplyListAdapter extends PullDownListViewAdapter<Answer> {
	FinalBitmap finalBmp;
	Bitmap defaultHeadPortrait;
	/**
	 * Id of the question whose answers are shown; fixed at construction and used by every
	 * loadListDatas call.
	 */
	String questionId;

	public QaReplyListAdapter(PullDownListView listView, String questionId) {
		super(listView);

		this.questionId = questionId;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = MainApplication.INFLATER.inflate(
					R.layout.qa_reply_list_item, null);
			viewHolder = initViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		setItemComponent(position, viewHolder);

		return convertView;
	}

	static class ViewHolder {
		ImageView headPortrait;
		TextView answerer;
		Button praiseBtn;
		TextView praiseCount;
		TextView replyContent;
		TextView createTime;
	}

	private ViewHolder initViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.headPortrait = (ImageView) convertView
				.findViewById(R.id.headPortrait);
		viewHolder.answerer = (TextView) convertView.findViewById(R.id.answerer);
		viewHolder.createTime = (TextView) convertView
				.findViewById(R.id.createTime);
		viewHolder.praiseBtn = (Button) convertView.findViewById(R.id.praiseBtn);
		viewHolder.praiseCount = (TextView) convertView
				.findViewById(R.id.praiseCount);
		viewHolder.replyContent = (TextView) convertView
				.findViewById(R.id.replyContent);
		return viewHolder;
	}

	private void setItemComponent(int position, final ViewHolder viewHolder) {
		final Answer answer = itemList.get(position);
		if (answer.getAnswerUser() == null || answer.getAnswerUser().getNickName() == null) {
			viewHolder.answerer.setText(listView.getContext().getResources()
					.getString(R.string.qa_not_answer_user));
		} else {
			viewHolder.answerer.setText(answer.getAnswerUser().getNickName());
		}

		// Only an answerer with an avatar goes through finalBmp; every other row gets
		// defaultHeadPortrait set directly, replacing any image left on a recycled view.
		if (answer.getAnswerUser() == null || answer.getAnswerUser().getAvatar() == null) {
			viewHolder.headPortrait.setImageBitmap(defaultHeadPortrait);
		} else {
			// 获取用户头像
			String userImg =  answer.getAnswerUser().getAvatar();
			finalBmp.display(viewHolder.headPortrait,
					Utils.getHeadPortrait(userImg), defaultHeadPortrait,
					defaultHeadPortrait);
		}

		String replyContent = answer.getContent();
		if (replyContent == null) {
			replyContent = "";
		}
		viewHolder.replyContent.setText(replyContent);

		// An already upvoted answer gets a disabled button with the praised_bg background; others
		// are enabled with praise_btn_bg, so a recycled row always matches its answer.
		if (answer.isUp()) {
			viewHolder.praiseBtn.setEnabled(false);
			viewHolder.praiseBtn.setBackgroundResource(R.drawable.praised_bg);
		} else {
			viewHolder.praiseBtn.setEnabled(true);
			viewHolder.praiseBtn.setBackgroundResource(R.drawable.praise_btn_bg);
		}

		// The listener is set on each bind so that a recycled button acts on the answer now in
		// this row, not the one bound before.
		viewHolder.praiseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praise(answer, viewHolder.praiseBtn);
			}
		});

		Integer praiseCount = answer.getUpCount();
		if (praiseCount == null) {
			praiseCount = 0;
		}

		viewHolder.praiseCount.setText(listView.getContext().getResources()
				.getString(R.string.qa_praise_count, praiseCount));

		// 日期格式化
		String createDate = Util
				.getFormateDate(answer.getCreateTime());
		viewHolder.createTime.setText(createDate);
	}

	@Override
	protected List<Answer> loadListDatas() {
		// Loads the whole question and returns its answers; a failed fetch returns null.
		Question question = QaOnlineCtrl.get(questionId);
		return question == null ? null : question.getAnswers();
	}

	@Override
	protected OpenPage<Answer> loadPageDatas(OpenPage<Answer> openPage) {
		
		return null;
	}

	@Override
	protected void loadingAfter() {
		
	}

	@Override
	protected void loadingBefore() {
		
	}

	/**
	 * Disables the button before the request so a second tap cannot send another toggle while one
	 * is in flight.
	 */
	private void praise(final Answer answer, final Button praiseBtn) {
		praiseBtn.setEnabled(false);
		// The state is captured before the task runs and !up is sent; an answer not upvoted with 3
		// upvotes sends true and, on success, gets a count of 4.
		final boolean up = answer.isUp();
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				return QaOnlineCtrl.up(answer.getAnswerId(), !up);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					answer.setUp(!up);
					Integer upCount = answer.getUpCount();
					if (upCount == null) {
						upCount = 0;
					}

					if (answer.isUp()) {
						answer.setUpCount(upCount + 1);
					} else {
						answer.setUpCount(upCount - 1);
					}
				}

				if (answer.isUp()) {
					praiseBtn.setBackgroundResource(R.drawable.collected);
				} else {
					praiseBtn.setBackgroundResource(R.drawable.collection_bg);
				}
				praiseBtn.setEnabled(true);

				// Redraws rows, which runs setItemComponent again and reapplies the button state
				// and count from the answer.
				notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * Appends to the end of itemList, unlike the question list's head insert; null is ignored.
	 */
	public void addItem(Answer answer) {
		if (answer != null) {
			itemList.add(answer);
			notifyDataSetChanged();
		}
	}

	public void setFinalBmp(FinalBitmap finalBmp, Bitmap defaultHeadPortrait) {
		this.finalBmp = finalBmp;
		this.defaultHeadPortrait = defaultHeadPortrait;
	}

}
