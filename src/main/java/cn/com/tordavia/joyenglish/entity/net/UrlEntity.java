package cn.com.tordavia.joyenglish.entity.net;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;

/**
 * Base addresses handed out at login: appUrl for the API, webUrl for web pages. Both end with "/",
 * since callers append relative paths.
 */
public class UrlEntity extends JoyEnglishEntity implements Serializable {

	private static final long serialVersionUID = 4016893742351784774L;

	private String appUrl; // 接口地址
	private String webUrl; // 网页地址

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

}
