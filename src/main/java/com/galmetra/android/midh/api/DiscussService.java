package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.Reply;
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.model.TopicModule;
import com.galmetra.android.midh.utils.OpenPage;

import java.util.List;

/**
 * 
 *<p Description:api>
 */
public interface DiscussService {
	
	/** 
	 *@description: 加载所有模块列表
	 * @return 模块列表
	 */
	List<TopicModule> loadAllTopicModules();
	
	/** 
	 * @param moduleId 
	 * @param content 
	 * @param imageUrl 
	 * @param title 
	 *@description: 添加一个话题
	 */
	void addTopic(String moduleId,String content, String imageUrl, String title);
	
	/** 
	 *@description: 加载推荐话题页（专家分享和精华区（置顶贴））
	 *@return 
	 */
	OpenPage<Topic> loadRecommendTopic(OpenPage<Topic> page);
	
	/** 
	 *@description: 加载单个用户的参与话题
	* @param page
	* @param userId 
	 *@return 
	 */
	OpenPage<Topic> loadUserTopic(OpenPage<Topic> page, String userId);
	
	/** 
	 *@description: 加载我参与的讨论话题
	* @param page
	 *@return 
	 */
	OpenPage<Topic> loadMyReplyTopic(OpenPage<Topic> page);
	
	/** 
	 *@description: 加载某个模块的话题
	 * @param page 
	 */
	OpenPage<Topic> loadTopicByModule(OpenPage<Topic> page, String moduleId);
	
	/** 
	 *@description: 加载话题详情
	 */
	Topic loadTopicDetail(String topicId);
	/** 
	 *@description: 加载话题的回复
	* @param page
	* @param topicId 
	 *@return
	 */
	OpenPage<Reply> loadReply(OpenPage<Reply> page, String topicId);
	
	/** 
	 *@description: 回复一个话题
	 */
	void reply(String topicId,String content, String imageUrl);
	
	/** 
	 *@description: 顶一个回复或话题
	 */
	void agree(String topicId);
	
	/** 
	*@param topicId
	 */
	void disagree(String topicId);
	
	/** 
	 *@description: 删除评论
	*@param replyId
	 */
	void removeReply(String replyId);
	
	/** 
	 *@description: 删除话题
	*@param topicId
	 */
	void removeTopic(String topicId);
}
