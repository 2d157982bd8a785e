package cn.com.tordavia.joyenglish.core.exercise;

import java.io.Serializable;
import java.util.Date;

/**
 * Result of one item of an exercise: the answer text, the original text, the score (0-100) and
 * when the item was started and finished. index is the item's position in its exercise.
 */
public class BaseItemResult implements Serializable {

	private static final long serialVersionUID = 4127633609817503416L;

	// 题目序号
	private int index;
	// 作答内容
	private String text;
	// 原文
	private String originText;
	// 得分
	private float score;
	// 开始时间
	private Date beginTime;
	// 结束时间
	private Date endTime;

	public BaseItemResult(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getOriginText() {
		return originText;
	}

	public void setOriginText(String originText) {
		this.originText = originText;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Milliseconds from beginTime to endTime, 0 while either is unset.
	 */
	public int getDuration() {
		if (beginTime == null || endTime == null) {
			return 0;
		}
		return (int) (endTime.getTime() - beginTime.getTime());
	}

}
