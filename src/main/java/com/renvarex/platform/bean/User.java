/*
 * Mutable account record. Screens build it from a name and password, and
 * PlatformInternal.loginVerify adds the session id and the whole reply. It moves between screens
 * in Intent extras and Handler bundles, hence Serializable.
 */
package com.renvarex.platform.bean;

import java.io.Serializable;

/**
 * A platform account, as kept on this device and as answered by the server's login.
 */
public class User implements Serializable {
	private String userName;
	private String userPwd;
	private String sessionId;
	/**
	 * Null for users built locally, such as those read from SQLiteManager.
	 */
	private Result validate;

	public User(String userName, String userPwd) {
		this.userName = userName;
		this.userPwd = userPwd;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}
}
