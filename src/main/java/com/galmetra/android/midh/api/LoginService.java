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
	* @param appCode 手机串号
	* @return
	 */
	User login(String username, String password, long appCode);
	
	/**
	* @description: 修改密码
	*@param oldPassword 旧密码
	*@param newPassword 新密码
	*@param confirmPassword 确认密码
	 */
	void updatePassword(String oldPassword, String newPassword, String confirmPassword);
	
	
	/**
	 * @description: 请求短信验证码
	 * @param regName 用户名
	 * @param phoneNum 手机号码
	 * @return 手机验证码
	 */
	String requestForAuthCode(String regName,String phoneNum);
	
	/**
	 * @description: 重置密码
	 * @param phoneNumber 手机号码
	 * @param authCode 手机验证码
	 * @param newPassword 新密码
	 */
	void resetPassword(String phoneNumber,String authCode,String newPassword);
	
}
