/*
 * Stand-in for cn.sharesdk.tpl.UserInfo, the third-party login module shipped as source with the
 * share SDK (not served by any registry).
 */
package cn.sharesdk.tpl;

/**
 * A third-party user handed to OnLoginListener.onSignUp: its id and the platform name it signed in
 * with.
 */
public class UserInfo {
	private String userId;
	private String loginType;

	public UserInfo(String userId, String loginType) {
		this.userId = userId;
		this.loginType = loginType;
	}

	public String getUserId() {
		return userId;
	}

	public String getLoginType() {
		return loginType;
	}
}
