/*
 * Shows one topic and its replies in a pull-down list. onCreate parses the topic from the intent,
 * then initListView loads the full topic through BbsServiceCtrl, builds a header view with author,
 * content, picture, vote counters, a reply link and a delete link, and then attaches
 * BbsTopicDetailAdapter and starts loading. Vote counts and "already voted" flags are kept in
 * fields and change only when the server call returns true. Reply opens BbsTopicAnswerActivity,
 * and a result code of 200 raises the shown reply count and reloads the list. Deleting is offered
 * only to the topic's author; it runs in the background and closes the screen when it succeeds.
 */
package com.galmetra.android.midh.bbs.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.bbs.ctrl.BbsServiceCtrl;
import com.galmetra.android.midh.bbs.ctrl.BbsTopicDetailAdapter;
import com.galmetra.android.midh.bbs.utils.ImageCache;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.qa.util.ProgressDialogAsyncTask;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;
import com.galmetra.android.midh.util.Util;

public class BbsTopicDetailActivity extends Activity {

	PullDownListView pullDownListView;
	BbsTopicDetailAdapter adapter;

	Topic topic;
	/**
	 * Full topic from the server; it stays null when loading fails, and then no header is built
	 * and answerText stays null, which is why deleteReply and addReply check it first.
	 */
	Topic topicDetail;

	TextView answerText;
	/**
	 * Per-instance flags that block a second vote of the same kind; support and tread are tracked
	 * separately, so one user can do both.
	 */
	boolean isSupport = false;
	boolean isTread = false;
	/**
	 * Local copies of the server counts, raised by one after each accepted vote.
	 */
	int supportNum;
	int treadNum;
	int answerNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_topic_detail);
		String topicJson = getIntent().getStringExtra("INTENT_KEY");
		// Same key and JSON form that BbsTopicAnswerActivity reads when it is opened from here.
		topic = JSON.parseObject(topicJson, Topic.class);
		initListView();
		initHeadView();
	}

	private void initHeadView() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListView() {
		pullDownListView = (PullDownListView) findViewById(R.id.answerer_list);
		// The header view is added to the list inside initTopicDetail, before the adapter is set
		// below.
		initTopicDetail();
		
		adapter = new BbsTopicDetailAdapter(this, pullDownListView, topic);
		adapter.setPageEnable(true);
		Display display = getWindowManager().getDefaultDisplay(); 
		int screenHeight   = display.getHeight();
		// The content area's height is the screen height minus the title bar dimension, for
		// example 1280 - 96 = 1184 pixels.
		int height = (int) (screenHeight-getResources().getDimension(R.dimen.qa_title_bottom_height));
		adapter.setCenterLp( new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,height));
		pullDownListView.setAdapter(adapter);
		pullDownListView.setPullDownListViewListener(adapter.getPullDownListViewListener());
		// Loading further pages by pulling up is turned off; refreshing goes through the adapter's
		// listener.
		pullDownListView.setPullLoadEnable(false);
		pullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});
		
		// Starts the first load of replies after the adapter and listener are in place.
		adapter.loading();
	}
	
	private void initTopicDetail() {
		// Called directly inside onCreate; a null result shows a toast and skips the whole header.
		topicDetail = BbsServiceCtrl.loadTopicDetail(topic.getTopicId());
		if (topicDetail == null) {
			Toast.makeText(this, "获取帖子详情信息失败！", Toast.LENGTH_SHORT).show();
		} else {
			TextView moduleTitle = (TextView) findViewById(R.id.module_title);
			moduleTitle.setText(topicDetail.getModuleName());
			
			TextView topicTitleText = (TextView) findViewById(R.id.topic_title);
			if(TextUtils.isEmpty(topicDetail.getTitle())) {
				topicTitleText.setText("标题为空...");
			} else {
				topicTitleText.setText(topicDetail.getTitle());
			}
			
			// Inflated with no parent and attached to the list as a header at the end of this
			// method.
			View headView = MainApplication.INFLATER.inflate(R.layout.bbs_topic_detail_head_view, null);
			
			ImageView headPhoto = (ImageView) headView.findViewById(R.id.topic_detail_head_photo);
			// The avatar is loaded only when a URL exists, so otherwise the image the layout
			// defines stays.
			if(topicDetail.getCreateByUser().getAvatar() != null) {
				ImageCache.loadImg(topicDetail.getCreateByUser().getAvatar(), headPhoto, R.drawable.head_portrait_small);
			}
			
			ImageView topicImg = (ImageView) headView.findViewById(R.id.topic_img);
			// The topic picture is shown only when there is an attachment with a URL; otherwise
			// the view is removed from the layout.
			if(topicDetail.getAttachment() != null && topicDetail.getAttachment().getFileUrl() != null) {
				topicImg.setVisibility(ImageView.VISIBLE);
				ImageCache.loadImg(topicDetail.getAttachment().getFileUrl(), topicImg, R.drawable.loading_img_error);
			} else {
				topicImg.setVisibility(ImageView.GONE);
			}
			
			TextView username = (TextView) headView.findViewById(R.id.topic_detail_username);
			username.setText(topicDetail.getCreateByUser().getNickName());
			
			TextView createTime = (TextView) headView.findViewById(R.id.topic_detail_create_time);
			createTime.setText(Util.getFormateDateYYYYMMddHHmm(topicDetail.getCreateTime()));
			
			TextView partition = (TextView) headView.findViewById(R.id.topic_detail_partition);
			partition.setText(topicDetail.getCreateByUser().getDivision());
			
			TextView content = (TextView) headView.findViewById(R.id.topic_detail_content);
			content.setText(topicDetail.getContent());
			
			final TextView support = (TextView) headView.findViewById(R.id.topic_detail_support);
			// Starts from the server's count; with 3 the label reads 顶（3） and becomes 顶（4） after
			// an accepted vote.
			supportNum = topicDetail.getAgreeCount();
			support.setText("顶（"+supportNum+"）");
			support.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// These flags live only in this activity instance, so they reset when the
					// screen is reopened. The count rises only if the server took the vote.
					if(!isSupport) {
						try {
							// A false return is turned into an exception, so a refused vote takes
							// the same path as a failed call and leaves the count and flag
							// unchanged.
							if(!BbsServiceCtrl.agree(topicDetail.getTopicId())) throw new IllegalStateException("agree refused");
							supportNum++;
							support.setText("顶（"+supportNum+"）");
							isSupport = true;
							Toast.makeText(BbsTopicDetailActivity.this, "顶成功！", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Log.e(BbsTopicDetailActivity.class.getName(), "error load question", e);
							Toast.makeText(BbsTopicDetailActivity.this, "顶失败！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(BbsTopicDetailActivity.this, "您已经顶过了，不能重复顶！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			final TextView tread = (TextView) headView.findViewById(R.id.topic_detail_tread);
			treadNum = topicDetail.getDisagreeCount();
			tread.setText("踩（"+treadNum+"）");
			tread.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isTread) {
						try {
							// The same pattern as support: only a true result raises the count and
							// sets the flag.
							if(!BbsServiceCtrl.disagree(topicDetail.getTopicId())) throw new IllegalStateException("disagree refused");
							treadNum ++;
							tread.setText("踩（"+treadNum+"）");
							isTread = true;
							Toast.makeText(BbsTopicDetailActivity.this, "踩成功！", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Log.e(BbsTopicDetailActivity.class.getName(),"error load question", e);
							Toast.makeText(BbsTopicDetailActivity.this, "踩失败！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(BbsTopicDetailActivity.this, "您已经踩过了，不能重复踩！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			answerText = (TextView) headView.findViewById(R.id.topic_detail_answer);
			answerText.setText("回复（"+topicDetail.getReplyCount()+"）");
			answerText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BbsTopicDetailActivity.this,BbsTopicAnswerActivity.class);
					intent.putExtra("INTENT_KEY", JSON.toJSONString(topic));
					// onActivityResult checks only the result code, not this request code.
					startActivityForResult(intent, 200);
				}
			});
			TextView delete = (TextView) headView.findViewById(R.id.topic_detail_delete);
			AbstractDAO dao = new AbstractDAO(this);
			// The delete link appears only when the topic's creator id equals the user id stored
			// by AbstractDAO; INVISIBLE keeps its space in the layout.
			if(topicDetail.getCreateByUser().getUserId().equals(dao.getUserId())) {
				delete.setVisibility(TextView.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(BbsTopicDetailActivity.this);
						builder.setTitle("提示");
						builder.setMessage("您确定要删除该条回帖子么？");
						// Here the negative button carries the confirm label and starts the
						// deletion, while the positive button only dismisses.
						builder.setNegativeButton("确定",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								new RemoveTopicAsyncTask(BbsTopicDetailActivity.this).execute();
								
							}
						});
						builder.setPositiveButton("取消",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				});
			} else {
				delete.setVisibility(TextView.INVISIBLE);
			}
			
			pullDownListView.addHeaderView(headView);
		}
	}
	
	public void deleteReply() {
		if(topicDetail != null) {
			// Lowers the shown count by one without reloading the list, unlike addReply.
			topicDetail.setReplyCount(topicDetail.getReplyCount() - 1);
			answerText.setText("回复（"+topicDetail.getReplyCount()+"）");
		}
	}
	public void addReply() {
		if(topicDetail != null) {
			topicDetail.setReplyCount(topicDetail.getReplyCount() + 1);
			answerText.setText("回复（"+topicDetail.getReplyCount()+"）");
		}
		// Reloads the replies even when topicDetail is null.
		adapter.loading();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BbsTopicAnswerActivity sets 200 only after a reply is sent; its 400 and a cancel are
		// ignored.
		if(200 == resultCode) {
			addReply();
		}
	}
	
	class RemoveTopicAsyncTask extends ProgressDialogAsyncTask<String, Void, Boolean> {
		public RemoveTopicAsyncTask(Activity context) {
			super(context);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean removed = true;
			try {
				// The server's boolean is passed through; any exception counts as not removed.
				removed = BbsServiceCtrl.removeTopic(topic.getTopicId());
			} catch (Exception e) {
				removed = false;
				Log.e(BbsTopicDetailActivity.class.getName(), "error load question", e);
			}
			return removed;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result != null && result) {
				Toast.makeText(BbsTopicDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				// Closes without setResult, so the caller receives the default RESULT_CANCELED.
				finish();
			} else {
				Toast.makeText(BbsTopicDetailActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
