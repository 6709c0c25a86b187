/*
 * Wraps the discussion service for the forum screens: each static method gets a DiscussService
 * from ServiceFactory, makes one call, and logs failures under the "online" tag, turning them into
 * null or false. Module lists are flattened into headers followed by their children and cached in
 * a shared static field that both module adapters read. Page loaders run on the caller's thread,
 * while topic detail, voting and removal run the call in a new thread pool and block on its
 * result, so callers still wait for the network.
 */
package com.galmetra.android.midh.bbs.ctrl;

import android.util.Log;

import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.DiscussService;
import com.galmetra.android.midh.model.Reply;
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.model.TopicModule;
import com.galmetra.android.midh.utils.OpenPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * @brief:帖子列表
 */
public class BbsServiceCtrl {
	
	protected static final String TAG = "online";
	/**
	 * Shared cache of the flattened module list; replaced, not mutated, on each successful
	 * rebuild, and left as it was when a fetch fails or returns nothing.
	 */
	public static List<TopicModule> moduleList = new ArrayList<TopicModule>();

	/**
	* @method: loadTopicModuleList
	* @description: 加载帖子模块
	* @return
	 */
	public static List<TopicModule> loadTopicModuleList(boolean reload) {
		
		// Fetches when the cache is empty or reload is true; otherwise the cached list is returned
		// without a server call.
		if(moduleList.size()==0 || reload) {
			List<TopicModule> list = null;
			try {
				DiscussService service = ServiceFactory.getService(DiscussService.class);
				list = service.loadAllTopicModules();
			} catch (Exception e) {
				Log.e(TAG, "error load question", e);
			}
			// A null or empty result, including one left null by an exception, skips the rebuild.
			if(list!=null && list.size()>0) {
				moduleList = new ArrayList<TopicModule>();
				for(TopicModule moduleParent: list) {
					// Flattens two levels: for input [A{a1,a2}, B{}], the cache becomes [A, a1,
					// a2]; parents with no children, such as B, are dropped.
					if(moduleParent.getChildModules() != null && moduleParent.getChildModules().size()>0) {
						moduleList.add(moduleParent);
						for(TopicModule moduleChild: moduleParent.getChildModules()) {
							// Nulls each child's own children so the adapters' null test renders
							// it as a module row.
							moduleChild.setChildModules(null);
							moduleList.add(moduleChild);
						}
						// Clearing after the loop empties the parent's children without making
						// them null, so the parent stays a header row.
						moduleParent.getChildModules().clear();
					}
				}
			}
		}
		
		return moduleList;
	}
	
	/**
	 * @method: loadReply
	 * @description: 加载一个帖子所有回复
	 * @param page
	 * @param topic
	 * @return
	 */
	public static OpenPage<Reply> loadReply(OpenPage<Reply> page, Topic topic) {
		// On any exception, including a null topic, null is returned, as QaOnlineCtrl does, so the
		// list keeps its rows and its page. The following page loaders behave the same way.
		try {
			DiscussService service = ServiceFactory.getService(DiscussService.class);
			page = service.loadReply(page, topic.getTopicId());
		} catch (Exception e) {
			Log.e(TAG, "error load question", e);
			return null;
		}
		
		return page;
	}

	/**
	* @method: loadRecommendTopic
	* @description: 加载推荐帖子
	* @param page
	* @return
	 */
	public static OpenPage<Topic> loadRecommendTopic(OpenPage<Topic> page) {
		try {
			DiscussService service = ServiceFactory.getService(DiscussService.class);
			page = service.loadRecommendTopic(page);
		} catch (Exception e) {
			Log.e(TAG, "error load question", e);
			return null;
		}
		
		return page;
	}
	
	
	/**
	* @method: loadUserTopic
	* @description: 加载用户（我的）帖子
	* @param page
	* @param userId
	* @return
	 */
	public static OpenPage<Topic> loadUserTopic(OpenPage<Topic> page, String userId) {
		try {
			DiscussService service = ServiceFactory.getService(DiscussService.class);
			page = service.loadUserTopic(page, userId);
		} catch (Exception e) {
			Log.e(TAG, "error load question", e);
			return null;
		}
		
		return page;
	}
	
	
	/**
	* @method: loadUserAnswerTopic
	* @description: 加载我回复的帖子
	* @param page
	* @return
	 */
	public static OpenPage<Topic> loadUserAnswerTopic(OpenPage<Topic> page) {
		try {
			DiscussService service = ServiceFactory.getService(DiscussService.class);
			page = service.loadMyReplyTopic(page);
		} catch (Exception e) {
			Log.e(TAG, "error load question", e);
			return null;
		}
	
		return page;
	}
	
	/**
	* @method: loadTopicByModule
	* @description: 加载某个模块的帖子
	* @param page
	* @param moduleId
	* @return
	 */
	public static OpenPage<Topic> loadTopicByModule(OpenPage<Topic> page, String moduleId) {
		try {
			DiscussService service = ServiceFactory.getService(DiscussService.class);
			page = service.loadTopicByModule(page, moduleId);
		} catch (Exception e) {
			Log.e(TAG, "error load question", e);
			return null;
		}
		
		return page;
	}

	/**
	 * @method: loadTopicDetail
	 * @description: 加载帖子详情
	 * @param topicId
	 */
	public static Topic loadTopicDetail(final String topicId) {
		Topic topic = null;
		try {
			// A new cached pool per call runs the request; task.get() then blocks this thread
			// until the result or the failure arrives.
			ExecutorService executorService = Executors.newCachedThreadPool(); 
	        FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					DiscussService service = ServiceFactory.getService(DiscussService.class);
					return service.loadTopicDetail(topicId);
				}
	        }); 
	        executorService.submit(task);
	        topic = (Topic) task.get();
		} catch (Exception e) {
			// An exception from the service arrives wrapped by task.get(), is logged here, and
			// leaves topic null.
			Log.e(TAG, "error load question", e);
		}
		
		return topic;
	}
	
	public static boolean agree(final String topicId) {
		try {
			ExecutorService executorService = Executors.newCachedThreadPool();
			FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// Service failures are caught inside the task and reported as false, so get()
					// normally returns this flag.
					boolean result = true;
					try {
						DiscussService service = ServiceFactory.getService(DiscussService.class);
						service.agree(topicId);
					} catch (Exception e) {
						result = false;
						Log.e(TAG, "error load question", e);
					}
					return result;
				}
			});
			executorService.submit(task);
			return task.get();
		} catch (Exception e) {
			// Handles interruption or execution failure of the wait itself, which also ends in
			// false.
			Log.e(TAG, "error load question", e);
		}
		return false;
	}
	
	/**
	 * Same blocking pattern as agree: true only when the service call returned without throwing.
	 */
	public static boolean disagree(final String topicId) {
		try {
			ExecutorService executorService = Executors.newCachedThreadPool();
			FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					boolean result = true;
					try {
						DiscussService service = ServiceFactory.getService(DiscussService.class);
						service.disagree(topicId);
					} catch (Exception e) {
						result = false;
						Log.e(TAG, "error load question", e);
					}
					return result;
				}
			});
			executorService.submit(task);
			return task.get();
		} catch (Exception e) {
			Log.e(TAG, "error load question", e);
		}
		return false;
	}
	
	/**
	 * Same blocking pattern as agree, returning true only when the reply removal did not throw.
	 */
	public static boolean removeReply(final String replyId) {
		try {
			ExecutorService executorService = Executors.newCachedThreadPool();
			FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					boolean result = true;
					try {
						DiscussService service = ServiceFactory.getService(DiscussService.class);
						service.removeReply(replyId);
					} catch (Exception e) {
						result = false;
						Log.e(TAG, "error load question", e);
					}
					return result;
				}
			});
			executorService.submit(task);
			return task.get();
		} catch (Exception e) {
			Log.e(TAG, "error load question", e);
		}
		return false;
	}
	
	/**
	 * Same blocking pattern as agree, returning true only when the topic removal did not throw.
	 */
	public static boolean removeTopic(final String topicId) {
		try {
			ExecutorService executorService = Executors.newCachedThreadPool();
			FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					boolean result = true;
					try {
						DiscussService service = ServiceFactory.getService(DiscussService.class);
						service.removeTopic(topicId);
					} catch (Exception e) {
						result = false;
						Log.e(TAG, "error load question", e);
					}
					return result;
				}
			});
			executorService.submit(task);
			return task.get();
		} catch (Exception e) {
			Log.e(TAG, "error load question", e);
		}
		return false;
	}
}
