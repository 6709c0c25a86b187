package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.User;

/**
 * @brief:登录逻辑层 接口
 */
public interface LoginService {
	
	/**
	* @description: 登录
	* @param username
	* @param password
	* @param period 登录时长
	* @return
	 */
	User login(String username, String password, long period);
	
	/**
	* @description: 修改密码
	*@param userId 用户ID
	*@param oldPassword 旧密码
	*@param newPassword 新密码
	 */
	void updatePassword(String userId, String oldPassword, String newPassword);
	
	
	/**
	 * @description: 请求短信验证码
	 * @param userName 用户名
	 * @param email 邮箱
	 * @return 用户ID
	 */
	String requestForAuthCode(String userName,String email);
	
	/**
	 * @description: 重置密码
	 * @param userId 用户ID
	 * @param authCode 手机验证码
	 * @param newPassword 新密码
	 */
	void resetPassword(String userId,String authCode,String newPassword);
	
}
