package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.SyncResult;

import java.util.List;

/**
 * 移动端离线课程业务接口
 *<p Description:api>
 */
public interface CourseService {
	
	/**
	 * 
	 *@description: 同步产品知识课程
	 *@param courses
	 *@return 同步结果
	 */
	SyncResult syncProductCourse(List<Course> courses);
	
	/** 
	 *@description: 同步学习课程
	 *@param courses
	 *@return
	 */
	SyncResult<Course> syncStudyCourse(List<Course> courses);
	/** 
	 *@description: 课程下载完成后，调用字方法，Course important中，需更新download_count
	 *                          (会同时发出一条activity，并且加积分)
	 *@param courseId
	 */
	void addCourseDownloadCount(String courseId);
	
}
