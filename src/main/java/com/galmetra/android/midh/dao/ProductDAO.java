package com.galmetra.android.midh.dao;

import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.SyncResult;

import java.util.Date;
import java.util.List;

/**
 * 产品
 * 
 *
 */
public interface ProductDAO {
	/**
	 * Type value for product courses. The product side has its own sync, latest-time and query
	 * methods.
	 */
	public static final String PRODUCT_TYPE = "PRODUCT";//产品类型
	/**
	 * Type value for study courses. It pairs with syncStudy, loadLatestStudyTime, queryAllStudy
	 * and searchStudy.
	 */
	public static final String STUDY_TYPE = "STUDY";//学习类型
	
	/**
	 * 获取存于本地数据中最新的产品更新时间
	 * @return
	 */
	public Date loadLatestProductTime();
	
	/**
	 * 获取存于本地数据中最新的学习同步更新时间
	 * @return
	 */
	public Date loadLatestStudyTime();
	
	/**
	 * 同步产品数据
	 * @param result course class
	 */
	public void sync(SyncResult<Course> result);
	
	
	/**
	 * 同步学习数据
	 * @param result course class
	 */
	public void syncStudy(SyncResult<Course> result);
    /**
     * 查找全部课程
     * @return
     */
	public List<Course> search(Course criteria,OrderBy orderBy,String keyword);

	/**
	 * 查找所有课程
	 * @return
	 */
	public List<Course> queryAllStudy();
	
	/**
	 * 按条件查找学习课程
	 * @return
	 */
	public List<Course> searchStudy(Course criteria,OrderBy orderBy);
	
	/**
	 * 更新下载状态
	 * @param courseId 课程id
	 * @param status 需修改的课程下载状态
	 */
	public void updateDownloadStatus(String courseId,DownloadStatus status); 
	
	/**
	 * 根据课程id查找课程
	 * @param courseId
	 * @return
	 */
	public Course queryById(String courseId);
	
	/**
	 * 查找所有产品上的课程
	 * @return
	 */
	public List<Course> queryAllProduct();
	
	/**
	 * 按条件查找产品上的课程
	 * @return
	 */
	public List<Course> searchProduct(Course criteria,OrderBy orderBy);
	
	/**
	 * 更新进度
	 */
	public void updateDownloadPercent(String courseId, float percent);
	
	/**
	 * 查找所有产品系列
	 * @return
	 */
	public List<String> queryAllProductSeries();

	/**
	 * 查找所有学习系列
	 * @return
	 */
	public List<String> queryAllStudySeries();
	
	/**
	 * 清理下载
	 * @param courseId
	 */
	public void clearDownload(String courseId);
}
