package cn.com.tordavia.joyenglish.entity.net;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * One row of the server configuration lists: a tip or common comment (content only), or a banner
 * (typeId, url, titleImg, targetUrl, share texts, bannerType, appVersion). Unused fields stay null.
 */
public class ConfigDataEntity extends JoyEnglishEntity {

	private String content; // 提示语/常用评语内容
	private int typeId; // 101 应用内网页, 102 外部浏览器, 2/5 打开课程
	private String url; // 链接，课程链接带 id/type/viewType/imageUrl 等参数
	private String targetUrl; // 点击统计地址，客户端追加 position/token/bannerType
	private String titleImg; // banner 图片
	private String shareTitle; // 分享标题
	private String shareDescp; // 分享描述
	private boolean needShare; // 是否可分享
	private int bannerType; // banner 类型
	private String appVersion; // 最低 app 版本

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDescp() {
		return shareDescp;
	}

	public void setShareDescp(String shareDescp) {
		this.shareDescp = shareDescp;
	}

	public boolean isNeedShare() {
		return needShare;
	}

	public void setNeedShare(boolean needShare) {
		this.needShare = needShare;
	}

	public int getBannerType() {
		return bannerType;
	}

	public void setBannerType(int bannerType) {
		this.bannerType = bannerType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

}
