package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * The part of a stored push message that says whom it is for: tag is a comma list such as
 * "class_12,class_34".
 */
public class MessageLocalDBJsonEntity extends JoyEnglishEntity {

	private String tag; // 推送标签

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
