/*
 * Shows the user's profile panel: name, credits and avatar from the locally cached user, plus
 * three buttons that open the user's question, answer and collection lists.
 * updateMyQuestionStatistics fetches the counts in a background task and passes them to
 * updateCount, which rewrites the button labels and the credits. This view never assigns the
 * inherited adapter, and QaActivity tells this tab from the list tabs by that null adapter.
 */
package com.galmetra.android.midh.qa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.model.MyQuestionStatistics;
import com.galmetra.android.midh.model.User;
import com.galmetra.android.midh.qa.ctrl.QaOnlineCtrl;
import com.galmetra.android.midh.qa.util.Utils;
import com.galmetra.android.midh.qa.util.comp.QaBaseView;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.core.AsyncTask;

public class MeView extends QaBaseView implements View.OnClickListener {
	Button myQuestion;
	Button myAnswer;
	Button myCollected;
	TextView integral;
	ProgressBar loadDataProgress;
	AbstractDAO abstractDAO;
	View parentView;
	
	public MeView(Context context) {
		super(context);
		// The DAO must exist before init(), because initComponent reads the cached user through it
		// straight away.
		abstractDAO = new AbstractDAO(context);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		parentView = MainApplication.INFLATER.inflate(R.layout.me, null);
		addView(parentView);
		initComponent();
	}

	/**
	 * 初始化组件
	 */
	private void initComponent() {
		// The name and credits come from the cache. The three buttons keep their layout text until
		// statistics arrive.
		User userCache = abstractDAO.getUser();
		TextView userName = (TextView) parentView.findViewById(R.id.userName);
		userName.setText(userCache.getUserName());
		integral = (TextView) parentView.findViewById(R.id.integral);
		integral.setText(String.valueOf(userCache.getCredits()));
		myQuestion = (Button) parentView.findViewById(R.id.myQuestion);
		myAnswer = (Button) parentView.findViewById(R.id.myAnswer);
		myCollected = (Button) parentView.findViewById(R.id.myCollected);
		myQuestion.setOnClickListener(this);
		myAnswer.setOnClickListener(this);
		myCollected.setOnClickListener(this);
		ImageView headPortrait = (ImageView) parentView.findViewById(R.id.headPortrait);
		FinalBitmap finalBmp = FinalBitmap.create(context);
		Bitmap defaultHeadPortrait = ((BitmapDrawable) context.getResources().getDrawable(
			R.drawable.head_portrait_normal)).getBitmap();
		// The same default portrait bitmap is passed for both of FinalBitmap's fallback bitmaps
		// (while loading and on failure). The avatar address is built by Utils.getHeadPortrait.
		finalBmp.display(headPortrait, Utils.getHeadPortrait(userCache.getAvatar()),
			defaultHeadPortrait, defaultHeadPortrait);
		// The bar is looked up from this view rather than parentView, which still works because
		// parentView was added as a child.
		loadDataProgress = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	/**
	 * 打开我的类别列表的页面
	 */
	private void openMyListActivity(String type) {
		Intent intent = new Intent(context, MyListActivity.class);
		// The label becomes MyListActivity's title and is compared there with the collection
		// label, so the strings in onClick must match that check. The result returns to the
		// hosting Activity under request code 102.
		intent.putExtra("MY_TYPE", type);
		((Activity)context).startActivityForResult(intent, 102);
	}

	/**
	 * 获取问题统计数据
	 */
	public void updateMyQuestionStatistics() {
		loadDataProgress.setVisibility(View.VISIBLE);
		new AsyncTask<Object, Object, MyQuestionStatistics>() {
			@Override
			protected MyQuestionStatistics doInBackground(Object... params) {
				return QaOnlineCtrl.loadQuestionStatistics();
			}
			@Override
			protected void onPostExecute(MyQuestionStatistics result) {
				// A null result leaves the shown counts as they were, but the progress bar is
				// hidden on both paths.
				if (result != null) {
					updateCount(result);
				}
				loadDataProgress.setVisibility(View.GONE);
			}
		}.execute();
	}

	/**
	 * 更新提问、回答、收藏次数及积分
	 * 
	 * @param questionStatistics
	 */
	private void updateCount(MyQuestionStatistics questionStatistics) {
		//提问、回答、收藏的颜色
		int color = getResources().getColor(R.color.qa_me_count_color);
		// Each label is built by Utils.getSpannableBuilder from the button's string, its count and
		// the shared color. The credits are replaced as well, superseding the cached value shown
		// at start.
		myQuestion.setText(Utils.getSpannableBuilder(getResources().getString(
			R.string.qa_my_question), questionStatistics.getQuestionCount(), color));
		myAnswer.setText(Utils.getSpannableBuilder(getResources().getString(
			R.string.qa_my_answer), questionStatistics.getAnswerCount(), color));
		myCollected.setText(Utils.getSpannableBuilder(getResources().getString(
			R.string.qa_my_collect), questionStatistics.getCollectCount(), color));
		integral.setText(String.valueOf(questionStatistics.getCredits()));
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, and any other id opens nothing.
		int id = v.getId();
		if (id == R.id.myQuestion) {
			openMyListActivity("我的提问");
		} else if (id == R.id.myAnswer) {
			openMyListActivity("我的回答");
		} else if (id == R.id.myCollected) {
			openMyListActivity("我的收藏");
		}
	}
}
