/*
 * Shows one question with its answers. The question passed in as JSON supplies the id, and a
 * background task fetches the full question before the title, header and answer list are built
 * from it. Replying opens QaNewAnswerActivity for a result; a returned answer is appended, the
 * count is raised, and a result carrying position and new count is set for the screen named by
 * "ENTER_DETAIL". The collect button toggles the flag on the server and, on success, locally. The
 * question field is shared by all these paths and is replaced by the loaded copy before any view
 * built from it exists.
 */
package com.galmetra.android.midh.qa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.model.Answer;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.constant.EnterDetail;
import com.galmetra.android.midh.qa.constant.ExtraStringKey;
import com.galmetra.android.midh.qa.ctrl.QaOnlineCtrl;
import com.galmetra.android.midh.qa.ctrl.QaReplyListAdapter;
import com.galmetra.android.midh.qa.util.ProgressDialogAsyncTask;
import com.galmetra.android.midh.qa.util.QaConstants;
import com.galmetra.android.midh.qa.util.Utils;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;
import com.galmetra.android.midh.util.Util;

import net.tsz.afinal.FinalBitmap;

public class QaDetailActivity extends Activity {

	Question question;
	QaReplyListAdapter replyAdapter;
	/**
	 * Position of the question in the caller's list, defaulting to 0. It is echoed back in every
	 * result intent.
	 */
	int questionPos;
	/**
	 * Which screen opened this one. addAnswer uses it to pick the class set on the result intent.
	 */
	EnterDetail enter;
	AbstractDAO abstractDAO;
	/**
	 * Assigned in initHeaderView and updated by addAnswer.
	 */
	TextView replyCountView;
	Bitmap defaultHeadPortrait;
	FinalBitmap finalBmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qa_detail);
		abstractDAO = new AbstractDAO(QaDetailActivity.this);
		init();
	}

	private void init() {
		initDatas();
		initComponent();
	}

	private void initDatas() {
		String questionStr = this.getIntent().getStringExtra("QUESTION");
		// This copy only supplies the question id. loadReplyList replaces it with the server's
		// version.
		question = JSON.parseObject(questionStr,Question.class);
		finalBmp = FinalBitmap.create(this);
		defaultHeadPortrait = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.head_portrait_normal)).getBitmap();
		questionPos = getIntent().getIntExtra("QUESTION_POS", 0);
		// The extra must name an EnterDetail constant. valueOf throws IllegalArgumentException for
		// any other string and NullPointerException if the extra is absent.
		enter = EnterDetail.valueOf(getIntent().getStringExtra("ENTER_DETAIL"));
	}

	private void initComponent() {
		initBackBtn();
		// The reply button works before loading ends, using the id from the passed-in copy.
		initReplyBtn();
		loadReplyList();
	}
	
	private void initTitle() {
		TextView title = (TextView) this.findViewById(R.id.title);
		String categoryName = question.getCategoryName();
		if (categoryName == null) {
			categoryName = this.getResources().getString(R.string.qa_not_category);
		}
		title.setText(categoryName);

	}

	private void initBackBtn() {
		Button backBtn = (Button) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QaDetailActivity.this.finish();
			}
		});
	}

	private void initReplyBtn() {
		Button replyBtn = (Button) this.findViewById(R.id.replyBtn);
		replyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QaDetailActivity.this,
						QaNewAnswerActivity.class);
				intent.putExtra(ExtraStringKey.QUESTION_ID,
						question.getQuestionId());
				startActivityForResult(intent, QaConstants.OPEN_NEW_ANSWER);
			}
		});
	}

	private void loadReplyList() {
		new ProgressDialogAsyncTask<Object, Object, Question>(QaDetailActivity.this) {
			@Override
			protected Question doInBackground(Object... params) {
				return (QaOnlineCtrl.get(question.getQuestionId()));
			}

			@Override
			protected void onPostExecute(Question result) {
				super.onPostExecute(result);
				// On a null result the title, reply list and header are never built, so
				// replyAdapter and replyCountView stay unset, and there is no question to reply to.
				question = result;
				if (question != null) {
					initTitle();
					initReplyList();
				} else {
					Toast.makeText(QaDetailActivity.this, "无法获取问答详情", Toast.LENGTH_SHORT).show();
					findViewById(R.id.replyBtn).setEnabled(false);
				}

			}
		}.execute();
	}

	/**
	 * Builds the list header and, as a side effect, sets replyCountView. Missing values fall back:
	 * no nickname gives the qa_not_user text, a null title gives "", and null counts show 0. The
	 * avatar is only requested when the creator has one.
	 */
	private View initHeaderView() {
		View headerView = MainApplication.INFLATER.inflate(R.layout.qa_reply_list_head, null);
		TextView quizzer = (TextView) headerView.findViewById(R.id.quizzer);
		TextView createTime = (TextView) headerView.findViewById(R.id.createTime);
		TextView title = (TextView) headerView.findViewById(R.id.title);
		TextView browseCount = (TextView) headerView.findViewById(R.id.browseCount);
		replyCountView = (TextView) headerView.findViewById(R.id.replyCount);
		final Button collectBtn = (Button) headerView.findViewById(R.id.collectBtn);
		ImageView headPortrait = (ImageView) headerView.findViewById(R.id.headPortrait);

		String question_user = QaDetailActivity.this.getResources().getString(R.string.qa_not_user);
		if (question.getCreateUser() != null && question.getCreateUser().getNickName() != null) {
			question_user = question.getCreateUser().getNickName();
		}
		quizzer.setText(question_user);

		createTime.setText(Util.getFormateDate(question.getCreateTime()));
		String titleStr = question.getTitle();
		if (titleStr == null) {
			titleStr = "";
		}
		title.setText(titleStr);

		Integer replyCountInt = question.getAnswerCount();
		if (replyCountInt == null) {
			replyCountInt = 0;
		}
		replyCountView.setText(QaDetailActivity.this.getResources().getString(R.string.qa_reply_count, replyCountInt));

		Integer browseCountInt = question.getBrowseCount();
		if (browseCountInt == null) {
			browseCountInt = 0;
		}
		browseCount.setText(QaDetailActivity.this.getResources().getString(R.string.qa_browse_count, browseCountInt));

		if (question.isCollected()) {
			collectBtn.setBackgroundResource(R.drawable.collected);
		} else {
			collectBtn.setBackgroundResource(R.drawable.collection_bg);
		}
		collectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collect(collectBtn);
			}
		});

		if(question.getCreateUser()!=null&&question.getCreateUser().getAvatar()!=null){
		finalBmp.display(headPortrait, Utils.getHeadPortrait(question.getCreateUser().getAvatar()), defaultHeadPortrait, defaultHeadPortrait);
		}
		return headerView;
	}


	private void initReplyList() {
		PullDownListView replyList = (PullDownListView) findViewById(R.id.replyList);
		// The adapter gets the question id and starts with question.getAnswers().
		// Pull-to-load-more is turned off, so later answers come only through the adapter's
		// pull-down listener or addAnswer.
		replyAdapter = new QaReplyListAdapter(replyList, question.getQuestionId());
		replyAdapter.setFinalBmp(finalBmp, defaultHeadPortrait);
		replyAdapter.setEmptyEnable(false);
		replyAdapter.setItemList(question.getAnswers());
		replyList.addHeaderView(initHeaderView());
		replyList.setAdapter(replyAdapter);
		replyList.setPullLoadEnable(false);
		replyList.setPullDownListViewListener(replyAdapter.getPullDownListViewListener());
	}

	private void collect(final Button collectBtn) {
		// Disabled until onPostExecute, so a second tap cannot start an overlapping toggle.
		collectBtn.setEnabled(false);
		// The flag is captured before the request, so the server call and the local toggle use the
		// same value. Example: when collected is true, the request asks for false, and on success
		// the flag becomes false.
		final boolean isCollected= question.isCollected();
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				return QaOnlineCtrl.collect(question.getQuestionId(),!isCollected);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On failure the flag stays as it was, and the button below is redrawn in its old
				// state.
				if(result){
					question.setCollected(!isCollected);
					Intent intent=null;
					// Un-collecting returns position, flag and answer count so the caller can react.
					// Collecting returns RESULT_OK with no data.
					if(!question.isCollected()){
						intent = new Intent();
						intent.putExtra("CANCEL_COLLECT", false);
						intent.putExtra("QUESTION_POS", questionPos);
						intent.putExtra("ANSWER_COUNT", question.getAnswerCount());
					}
					// setResult only records the result, which reaches the caller when this
					// activity finishes. A later call, as in addAnswer, replaces it.
					QaDetailActivity.this.setResult(RESULT_OK,intent);
				}
				if (question.isCollected()) {
					collectBtn.setBackgroundResource(R.drawable.collected);
				} else {
					collectBtn.setBackgroundResource(R.drawable.collection_bg);
				}
				collectBtn.setEnabled(true);
			}
		}.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a new-answer request that returns RESULT_OK with data adds an answer.
		if (requestCode == QaConstants.OPEN_NEW_ANSWER && resultCode == RESULT_OK) {
			if (data != null) {
				String newAnswerStr = data.getStringExtra(ExtraStringKey.ANSWER);
				addAnswer(newAnswerStr);
			}
		}
	}

	/**
	 * Example: a null count becomes 0 and then 1, and both the header text and the question are
	 * updated before the parsed answer is appended with the user from abstractDAO.
	 */
	private void addAnswer(String newAnswerStr) {
		if (newAnswerStr != null) {
			Integer replyCountInt = question.getAnswerCount();
			if (replyCountInt == null) {
				replyCountInt = 0;
			}
			replyCountInt = replyCountInt + 1;
			question.setAnswerCount(replyCountInt);
			replyCountView.setText(QaDetailActivity.this.getResources().getString(R.string.qa_reply_count, replyCountInt));

			Answer answer = JSON.parseObject(newAnswerStr, Answer.class);
			answer.setAnswerUser(abstractDAO.getUser());
			replyAdapter.addItem(answer);

			// The class on this result intent names the opening screen but launches nothing. Any
			// EnterDetail value other than the three handled leaves no class set.
			Intent intent = new Intent();
			if (enter.equals(EnterDetail.INDEX)) {
				intent.setClass(this, FirstPageActivity.class);
			} else if (enter.equals(EnterDetail.ME)) {
				intent.setClass(this, MyListActivity.class);
				// For the ME entry, an un-collected question still carries CANCEL_COLLECT, since
				// this result replaces any one set earlier by collect.
				if(!question.isCollected()){
					intent.putExtra("CANCEL_COLLECT", false);
				}
			} else if (enter.equals(EnterDetail.SEARCH)) {
				intent.setClass(this, QaSearchActivity.class);
			}
			intent.putExtra("QUESTION_POS", questionPos);
			intent.putExtra("ANSWER_COUNT", replyCountInt);
			QaDetailActivity.this.setResult(RESULT_OK, intent);
		}
	}

}
