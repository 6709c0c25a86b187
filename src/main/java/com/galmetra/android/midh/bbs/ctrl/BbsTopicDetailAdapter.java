/*
 * Fills the reply rows of a topic from pages that PullDownListViewAdapter loads through
 * loadPageDatas, which asks BbsServiceCtrl for the next page of this topic's replies. Each row
 * binds one Reply from itemList. When the reply's creator is the current user, its delete control
 * opens a confirmation dialog and then runs a background removal. A successful removal drops the
 * reply from itemList, refreshes the list and calls the activity's deleteReply.
 */
package com.galmetra.android.midh.bbs.ctrl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.bbs.utils.ImageCache;
import com.galmetra.android.midh.bbs.view.BbsTopicDetailActivity;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.model.Reply;
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.model.User;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListViewAdapter;
import com.galmetra.android.midh.util.Util;
import com.galmetra.android.midh.utils.OpenPage;

import java.util.List;

/**
 * @brief:帖子详情下的回复列表, 分页加载; 自己的回复可以删除
 */
public class BbsTopicDetailAdapter extends PullDownListViewAdapter<Reply> {

	BbsTopicDetailActivity activity;
	Topic topic;

	public BbsTopicDetailAdapter(BbsTopicDetailActivity activity, PullDownListView listView, Topic topic) {
		super(listView);
		this.activity = activity;
		this.topic = topic;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated with its holder stored in the tag. Recycled rows reuse that
			// holder, so setItemComponent has to reset every field, the delete listener included.
			convertView = MainApplication.INFLATER.inflate(R.layout.bbs_topic_detail_item, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setItemComponent(position, holder);
		return convertView;
	}

	private void setItemComponent(int position, ViewHolder holder) {
		final Reply reply = itemList.get(position);
		// Like the topic rows, each reply must carry its creating user.
		User user = reply.getCreateByUser();
		// A blank avatar shows the default image, so a recycled row never keeps a stale avatar.
		ImageCache.loadImg(user.getAvatar(), holder.headPhoto, R.drawable.head_portrait_small);
		holder.username.setText(user.getNickName());
		holder.partition.setText(user.getDivision());
		holder.createTime.setText(Util.getFormateDateYYYYMMddHHmm(reply.getCreateTime()));
		holder.content.setText(reply.getContent());
		// Only the reply's creator sees the delete control.
		if (user.getUserId().equals(new AbstractDAO(activity).getUserId())) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemove(reply);
				}
			});
		} else {
			// INVISIBLE keeps the control's space, so every row has the same layout. The listener
			// is cleared so that a recycled row cannot delete the reply it showed before.
			holder.delete.setVisibility(View.INVISIBLE);
			holder.delete.setOnClickListener(null);
		}
	}

	/**
	 * Same dialog as deleting the topic: the negative button carries the confirm label.
	 */
	private void confirmRemove(final Reply reply) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("您确定要删除该条回复么？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				removeReply(reply);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void removeReply(final Reply reply) {
		// The removal call runs off the main thread in doInBackground. The list and the toasts are
		// touched only in onPostExecute, which runs on the main thread.
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				return BbsServiceCtrl.removeReply(reply.getReplyId());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// The reply is removed from the loaded items, so its row goes away without
					// loading pages from the server again.
					itemList.remove(reply);
					notifyDataSetChanged();
					activity.deleteReply();
					Toast.makeText(activity, "删除成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "删除失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	protected OpenPage<Reply> loadPageDatas(OpenPage<Reply> page) {
		// Each request is built from the paging state in page together with this adapter's topic.
		return BbsServiceCtrl.loadReply(page, topic);
	}

	@Override
	protected List<Reply> loadListDatas() {
		// Replies are always loaded page by page through loadPageDatas.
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
		ImageView headPhoto;
		TextView username;
		TextView partition;
		TextView createTime;
		TextView content;
		TextView delete;
	}

	/**
	 * Looks up the six row views once for each inflated row, so binding needs no further
	 * findViewById calls.
	 */
	private ViewHolder initViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.headPhoto = (ImageView) v.findViewById(R.id.topic_answer_head_photo);
		holder.username = (TextView) v.findViewById(R.id.topic_answer_username);
		holder.partition = (TextView) v.findViewById(R.id.topic_answer_partition);
		holder.createTime = (TextView) v.findViewById(R.id.topic_answer_create_time);
		holder.content = (TextView) v.findViewById(R.id.topic_answer_content);
		holder.delete = (TextView) v.findViewById(R.id.topic_answer_delete);
		return holder;
	}
}
