package com.galmetra.android.midh.model;

import com.galmetra.android.midh.Constants;

import java.io.Serializable;

/**
 * 用户信息实体类
 * 
 */
public class User implements Serializable {

	/** 用户id */
	private String userId;
	
	/** 登录用户名 */
	private String userName;

	/** 昵称 */
	private String nickName;

	/** email地址 */
	private String email;
	
	/**头像url*/
	private String avatar;
	
	/** elnUUID */
	private String elnUUID;
	
	/** 积分 */
	private long credits;
	
	/** 工号*/
	private String workId;
	
	private String division;

	/**
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 获取用户ID
	 * 
	 * @return userId
	 */
	public String getUserId() {
		return this.userId;
	}

	/**
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 获取用户名称
	 * 
	 * @return userName
	 */
	public String getUserName() {
		return this.userName;
	}

	/**
	 * @param nickName
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * 获取昵称
	 * 
	 * @return nickName
	 */
	public String getNickName() {
		return this.nickName;
	}

	/**
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 获取E-mail
	 * 
	 * @return email
	 */
	public String getEmail() {
		return this.email;
	}

	
	
	/**
	 * @param avatar the avatar to set
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
	      // Avatars starting with Constants.CTX are relative paths: they get Constants.HOST in
	      // front and no random query. Any other avatar gets a new random query on every call,
	      // replacing whatever follows the last "?". For example, "a.png?v=1" becomes
	      // "a.png?0.42…".
	      if(avatar != null && avatar.startsWith(Constants.CTX)){ 
	         return Constants.HOST + avatar;
	       }else if(avatar == null){
	         return null;
	       }
		//Avatar需要随机数，防止图片始终从缓存中取，而去不到新的用户图片
		return avatar.indexOf("?") == -1 ? avatar + "?" + Math.random() : avatar.substring(0, avatar.lastIndexOf("?")) + "?" + Math.random();
	}


	/**
	 * @param elnUUID the elnUUID to set
	 */
	public void setElnUUID(String elnUUID) {
		this.elnUUID = elnUUID;
	}

	/**
	 * @return the elnUUID
	 */
	public String getElnUUID() {
		return elnUUID;
	}
	

	

	/**
	 * @param credits the credits to set
	 */
	public void setCredits(long credits) {
		this.credits = credits;
	}

	/**
	 * @return the credits
	 */
	public long getCredits() {
		return credits;
	}
	
	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
        this.workId = workId;
    }
	
	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
        this.division = division;
    }
}
