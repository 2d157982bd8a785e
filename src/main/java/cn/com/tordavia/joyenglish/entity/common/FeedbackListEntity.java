/*
 * Holds one feedback entry as plain fields with getters and setters; the feedback type is kept as
 * a string.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.util.List;

/**
 * One feedback the user sent, with the replies to it.
 */
public class FeedbackListEntity extends JoyEnglishEntity {

	private String type; // 反馈类型
	private String content; // 反馈内容
	private String feedbackTime; // 反馈时间
	/**
	 * Replay needs no import, so it resolves to a type in this package; the list stays null when
	 * no replies were set.
	 */
	private List<Replay> replay; // 回复

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFeedbackTime() {
		return feedbackTime;
	}

	public void setFeedbackTime(String feedbackTime) {
		this.feedbackTime = feedbackTime;
	}

	public List<Replay> getReplay() {
		return replay;
	}

	public void setReplay(List<Replay> replay) {
		this.replay = replay;
	}

}
