/*
 * Holds the sender name and text of a teacher notice carried in a pushed message; both are plain
 * strings with no checks, so either may be null or empty.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Teacher notice fields of a pushed message.
 */
public class JsonMsgNoticeEntity extends JoyEnglishEntity {

	private String senderName; // 发送人
	private String content; // 内容

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
