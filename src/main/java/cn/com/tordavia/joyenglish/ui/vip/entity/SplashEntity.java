package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Splash configuration. type: 1 the two images then the advertisement, 2 the second image, 3 the
 * advertisement only, anything else none.
 */
public class SplashEntity extends JoyEnglishEntity {

	private int type; // 展示方式
	private String imgUrl1; // 图片一
	private String imgUrl2; // 图片二
	private String advertImgUrl; // 广告图片
	private String advertUrl; // 广告链接

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImgUrl1() {
		return imgUrl1;
	}

	public void setImgUrl1(String imgUrl1) {
		this.imgUrl1 = imgUrl1;
	}

	public String getImgUrl2() {
		return imgUrl2;
	}

	public void setImgUrl2(String imgUrl2) {
		this.imgUrl2 = imgUrl2;
	}

	public String getAdvertImgUrl() {
		return advertImgUrl;
	}

	public void setAdvertImgUrl(String advertImgUrl) {
		this.advertImgUrl = advertImgUrl;
	}

	public String getAdvertUrl() {
		return advertUrl;
	}

	public void setAdvertUrl(String advertUrl) {
		this.advertUrl = advertUrl;
	}

}
