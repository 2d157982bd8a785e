/*
 * Holds the state of one course item: its id, sequence, type, listen and read counts, progress,
 * best score and several flags. It has no logic; the accessors only read or overwrite fields.
 */
package cn.com.tordavia.joyenglish.entity.common.textbook;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

public class PartApiEntity extends JoyEnglishEntity {
	private int id;// 课程Id
	/**
	 * Float, so null means no score was supplied, as opposed to 0.0.
	 */
	private Float maxScore;
	private int seq;// 课程序号
	private int typeId;// 1 视频 2 音频 3 G点 4 习题
	private int listenCount;// 听的遍数
	private int readCount;// 读的遍数
	private int progress;// 听读的进度
	/**
	 * A primitive boolean, read through isPassFlag and false until set. The two flags below are
	 * Boolean and may be null.
	 */
	private boolean passFlag;// 是否通过
	private Boolean rateFlag;
	private Boolean schoolMoneyRateFlag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Float getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(Float maxScore) {
		this.maxScore = maxScore;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getListenCount() {
		return listenCount;
	}

	public void setListenCount(int listenCount) {
		this.listenCount = listenCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isPassFlag() {
		return passFlag;
	}

	public void setPassFlag(boolean passFlag) {
		this.passFlag = passFlag;
	}

	/**
	 * Returns null when the flag was never set; unboxing it in an if statement would throw
	 * NullPointerException.
	 */
	public Boolean getRateFlag() {
		return rateFlag;
	}

	public void setRateFlag(Boolean rateFlag) {
		this.rateFlag = rateFlag;
	}

	public Boolean getSchoolMoneyRateFlag() {
		return schoolMoneyRateFlag;
	}

	public void setSchoolMoneyRateFlag(Boolean schoolMoneyRateFlag) {
		this.schoolMoneyRateFlag = schoolMoneyRateFlag;
	}
	
}
