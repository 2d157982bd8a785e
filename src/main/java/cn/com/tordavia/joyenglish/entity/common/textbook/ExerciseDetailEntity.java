package cn.com.tordavia.joyenglish.entity.common.textbook;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;

import java.io.File;

/**
 * One part of a textbook unit as the unit screen shows it: the part itself plus its picture, best
 * score, counts, progress and reward flag.
 */
public class ExerciseDetailEntity extends JoyEnglishEntity {

	private PartyEntity party; // 章节
	private File imageFile; // 图片
	private Float score; // 最高分
	private int listenCount; // 听的次数
	private int readCount; // 读的次数
	private int progress; // 进度
	private Boolean rateFlag; // 描升加倍

	public PartyEntity getParty() {
		return party;
	}

	public void setPartyEntity(PartyEntity party) {
		this.party = party;
	}

	public File getImageFile() {
		return imageFile;
	}

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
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

	public Boolean getRateFlag() {
		return rateFlag;
	}

	public void setRateFlag(Boolean rateFlag) {
		this.rateFlag = rateFlag;
	}

}
