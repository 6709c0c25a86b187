/*
 * Builds the server and file-server URLs the app uses. The host, context and path fields are read
 * once from host.properties when the class loads, and each helper joins them to the caller's path.
 * getUrl also appends SESSION_ID to every address as the elnUUID parameter.
 */
package com.galmetra.android.midh;

import com.galmetra.android.midh.utils.PropertiesUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Title: Constants.java 
 * @Description: 一些常用的常量 
 */
public class Constants {
	public static String SESSION_ID = "test";
	
	/**
	 * 服务器地址
	 */
    public static String HOST =  PropertiesUtil.getProperty("host.properties", "server.host");
    
    
    /**
     * 同教学的项目名
     */
    public static String CTX =  PropertiesUtil.getProperty("host.properties", "server.context");
    
    /**
     * 上传服务器地址
     */
   public static String FILE_SERVER_HOST =  PropertiesUtil.getProperty("host.properties", "file.server.host");
   
   /**
    * 上传服务器地址项目名
    */
  public static String FILE_SERVER_CONTEXT =  PropertiesUtil.getProperty("host.properties", "file.server.context");
  
  /**
   * 素材下载地址
   */
  public static String FILE_SERVER_PART_PATH =  PropertiesUtil.getProperty("host.properties", "file.server.part.path");
  
  /**
   * 课程封面了下载地址
   */
  public static String FILE_SERVER_COURSECOVER_PATH =  PropertiesUtil.getProperty("host.properties", "file.server.courseCover.path");
	
	/**
	 * Example: for action "/a.do" the result is HOST+CTX+"/a.do?elnUUID="+SESSION_ID; for
	 * "/a.do?id=1" the separator is "&" instead, so the existing query parameters are kept.
	 */
	public static String getUrl(String action){
		StringBuilder url = new StringBuilder(HOST);
		url.append(CTX).append(action);
		if(action.contains("?")){
			url.append("&");
		}else{
			url.append("?");
		}

		url.append("elnUUID="+SESSION_ID);
		return url.toString();
	}
	
	/**
	 * Unlike getUrl, this adds no session parameter.
	 */
	public static String getUploadUrl(String action){
		StringBuilder url = new StringBuilder(FILE_SERVER_HOST);
		url.append(FILE_SERVER_CONTEXT).append(action);
		return url.toString();
	}
	
	//返回相对链接的服务器完整地址，如果uri为别的域名，则直接返回该uri		
		public static String getFixedLink(String uri) {
			//不为空或者不是http://、https://资源地址，则进行转换
			if (StringUtils.isEmpty(uri)||uri.startsWith("http://")||uri.startsWith("https://")) {
				// Null, empty and absolute http/https links are returned unchanged.
				return uri;
			} else if(uri.startsWith(CTX)){
				// A path that already carries the context only needs the host in front.
				return HOST+uri;
			}else{
				return HOST+CTX+uri;
			}
		}
	
		
		/**
		 * 获取课程素材的文件服务地址 ，上传服务存在源文件
		 * 
		 * @param fileName
		 * @return
		 */
		public static String getFileDownloadUrl(String fileName) {
			// A blank name gives null, not a bare folder URL.
			if (StringUtils.isBlank(fileName))
				return null;

			return FILE_SERVER_HOST + FILE_SERVER_PART_PATH + fileName;
		}
		
		/**
		 * 课程封面路径
		 * 
		 * @param courseCoverName
		 * @return
		 */
		public static String getCourseCoverUrl(String courseCoverName) {
			if (StringUtils.isBlank(courseCoverName))
				return null;

			return FILE_SERVER_HOST + FILE_SERVER_COURSECOVER_PATH + courseCoverName;
		}
		
		
		/**
		 * A blank path gives null, and a path already starting with HOST is returned as it is; any
		 * other path is treated as relative to the host.
		 */
		public static String getAppVersionUrl(String path){
			String url = null;
			if (StringUtils.isBlank(path)){
				url = null;
			} else if (path.startsWith(HOST)) {
				url = path;
			} else {
				url = HOST + path;
			}
			return url;
		}
}
