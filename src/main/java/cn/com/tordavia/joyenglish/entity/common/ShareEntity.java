/*
 * Gathers what a share needs: title, description, link, image, author, book name, sex, duration
 * and score. Each field has its own accessor and none depends on another. Sex and duration stay
 * strings, so callers parse them themselves; score is a primitive float and reads 0 when absent.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Texts and links of a share. duration is the recording length in ms as a String.
 */
public class ShareEntity extends JoyEnglishEntity {

	private String title; // 标题
	private String descp; // 描述
	private String url; // 分享链接
	private String imageUrl; // 图片
	private String name; // 作者
	private String bookName; // 教材名称
	private String sex; // "1" 男, "2" 女
	/**
	 * A value of "65000" stands for 65 seconds; an empty or non-numeric string is not rejected
	 * here, so a caller's number parse can fail.
	 */
	private String duration; // 时长(毫秒)
	private float score; // 成绩

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescp() {
		return descp;
	}

	public void setDescp(String descp) {
		this.descp = descp;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

}
