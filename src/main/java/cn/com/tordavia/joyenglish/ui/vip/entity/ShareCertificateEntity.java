/*
 * A mutable holder of four string fields for sharing a certificate, each exposed through a plain
 * getter and setter with no checks, so an unset field reads as null.
 */
package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Texts and link for sharing a certificate.
 */
public class ShareCertificateEntity extends JoyEnglishEntity {

	private String title; // 标题
	private String desc; // 描述
	/**
	 * Stored as a String, like the url, not as image data.
	 */
	private String image; // 图片
	private String url; // 链接

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
