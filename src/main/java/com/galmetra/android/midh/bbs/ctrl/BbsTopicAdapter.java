/*
 * Feeds a paged pull-down list of forum topics, choosing the server query by the view sign passed
 * to the constructor. loadPageDatas maps that sign to a BbsServiceCtrl page loader, and
 * getItemView renders each topic with its author, time and counts, reusing a cached ViewHolder on
 * recycled rows.
 */
package com.galmetra.android.midh.bbs.ctrl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.model.TopicModule;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListViewAdapter;
import com.galmetra.android.midh.util.Util;
import com.galmetra.android.midh.utils.OpenPage;

import java.util.List;

/**
 * @brief:帖子帖子列表的listView适配器
 */
public class BbsTopicAdapter extends PullDownListViewAdapter<Topic> {

	/**
	 * View signs accepted by the constructors; loadPageDatas compares viewSign to these with
	 * equals, so viewSign must be non-null.
	 */
	public static final String HOME_VIEW = "HOME_VIEW";
	public static final String MY_TOPIC = "MY_TOPIC";
	public static final String MY_TOPIC_ANSWER = "MY_TOPIC_ANSWER";
	public static final String GET_TOPIC_BY_MODULE = "GET_TOPIC_BY_MODULE";
	
	PullDownListView listView;
	private String viewSign;//标识查询和展现的信息 [我的回答，我的提问]
	
	/**
	 * Read only for GET_TOPIC_BY_MODULE, so that sign needs the three-argument constructor.
	 */
	TopicModule topicModule;
	
	public BbsTopicAdapter(PullDownListView pdListView ,String viewSign) {
		super(pdListView);
		this.listView = pdListView;
		this.viewSign = viewSign;
	}
	
	public BbsTopicAdapter(PullDownListView pdListView, String viewSign, TopicModule topicModule) {
		super(pdListView);
		this.listView = pdListView;
		this.viewSign = viewSign;
		this.topicModule = topicModule;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = MainApplication.INFLATER.inflate(R.layout.bbs_topic_item, null);
			// Views are looked up once, for a new row, and stored as its tag; recycled rows reuse
			// that holder.
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		setItemComponent(position, holder);
		return convertView;
	}
	
	private void setItemComponent(int position, ViewHolder holder) {
		Topic cur = itemList.get(position);
		holder.topicTitle.setText(cur.getContent());
		// Each topic must carry its creating user, since its nick name is read without a check.
		holder.topicUsername.setText(cur.getCreateByUser().getNickName());
		holder.topicCreateTime.setText(Util.getFormateDateYYYYMMddHHmm(cur.getCreateTime()));
		// Builds the counts line; for example, replyCount 3 and browserCount 40 give "回复3/浏览40".
		holder.topicCount.setText("回复" + cur.getReplyCount() +"/浏览" + cur.getBrowserCount());
	}

	@Override
	protected OpenPage<Topic> loadPageDatas(OpenPage<Topic> page) {
		//加载首页推荐问答
		if(viewSign.equals(HOME_VIEW)) {
			return BbsServiceCtrl.loadRecommendTopic(page);
		} else if(viewSign.equals(HOME_VIEW)) {
			return BbsServiceCtrl.loadRecommendTopic(page);
		} else if(viewSign.equals(MY_TOPIC)){//我的动态
			// MY_TOPIC passes the user id that AbstractDAO returns for the list view's context.
			return BbsServiceCtrl.loadUserTopic(page, new AbstractDAO(super.listView.getContext()).getUserId());
		} else if(viewSign.equals(MY_TOPIC_ANSWER)){//回复过的
			return BbsServiceCtrl.loadUserAnswerTopic(page);
		} else if(viewSign.equals(GET_TOPIC_BY_MODULE)){
			return BbsServiceCtrl.loadTopicByModule(page, topicModule.getModuleId());
		}
		
		// Reached when the sign matches none of the constants.
		return null;
	}

	@Override
	protected List<Topic> loadListDatas() {
		// Returns null because this list is loaded page by page through loadPageDatas.
		return null;//分页
	}

	@Override
	protected void loadingBefore() {
	}

	@Override
	protected void loadingAfter() {		
	}

	//////////////////////////////////////////// inner class define //////////////////////////////////////////////////////////
	class ViewHolder {
		TextView topicTitle;
		TextView  topicUsername;
		TextView  topicCreateTime;
		TextView  topicCount;
	}
	
	private ViewHolder initViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.topicTitle = (TextView) v.findViewById(R.id.topic_title);
		holder.topicUsername = (TextView) v.findViewById(R.id.topic_username);
		holder.topicCreateTime = (TextView) v.findViewById(R.id.topic_create_time);
		holder.topicCount = (TextView) v.findViewById(R.id.topic_count);
		return holder;
	}
}
