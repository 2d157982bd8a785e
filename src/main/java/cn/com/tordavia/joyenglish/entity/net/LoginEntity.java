/*
 * Holds a login response: the status and message kept by BaseApiEntity, plus a token, scores and
 * user-info strings, a UrlEntity, a ConfigEntity and a success flag, each with a plain getter and
 * setter.
 */
package cn.com.tordavia.joyenglish.entity.net;

public class LoginEntity extends BaseApiEntity {
	private UrlEntity url;
	private String token;
	private String scores;
	private String userinfo;
	private boolean isSuccess;
	private ConfigEntity config;
	/**
	 * Sets only status and message, so every payload field stays null and the success flag stays
	 * false.
	 */
	public LoginEntity(Integer status, String message) {
		super(status, message);
	}

	public LoginEntity() {
		super();
	}

	public UrlEntity getUrl() {
		return url;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUrl(UrlEntity url) {
		this.url = url;
	}

	public String getScores() {
		return scores;
	}

	public void setScores(String scores) {
		this.scores = scores;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	public boolean getIsSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public ConfigEntity getConfig() {
		return config;
	}

	public void setConfig(ConfigEntity config) {
		this.config = config;
	}

}
