package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A work on a CD of the user's works; audioUrls are the recordings played as its track.
 */
public class WorksListItemEntity extends JoyEnglishEntity {

	private int id; // 作品编号
	private String bookName; // 教材名称
	private String title; // 标题
	private String audioUrls; // 录音地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAudioUrls() {
		return audioUrls;
	}

	public void setAudioUrls(String audioUrls) {
		this.audioUrls = audioUrls;
	}

}
