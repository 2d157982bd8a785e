/*
 * Mutable holder that pairs a PartyEntity with the values a story row displays. It has no logic,
 * so every field is written and read through plain accessors in any order. The int fields read 0
 * until set, passFlag and enabled read false, and the two reward flags are Boolean and read null
 * until set.
 */
package cn.com.tordavia.joyenglish.entity.common.levelread;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;

import java.io.File;

/**
 * One part of a level-reading story as the story screen shows it: the part itself plus its picture,
 * progress and reward flags.
 */
public class StoryDetailEntity extends JoyEnglishEntity {

	/**
	 * Written through setPartyEntity, not setParty, so code that sets properties by bean name must
	 * use partyEntity.
	 */
	private PartyEntity party; // 章节
	private int index; // 章节序号
	private int type; // 章节类型
	private String name; // 名称
	private int color; // 颜色
	/**
	 * A local File, unlike the URL strings the server entities carry.
	 */
	private File imageFile; // 图片
	/**
	 * Null until set, as is schoolMoneyRateFlag. Unboxing either one in a plain if test throws
	 * NullPointerException, so test them with Boolean.TRUE.equals.
	 */
	private Boolean rateFlag; // 描升加倍
	private Boolean schoolMoneyRateFlag; // 校园币加倍
	private boolean passFlag; // 已闯关
	private int progress; // 进度
	private boolean enabled; // 是否可用

	public PartyEntity getParty() {
		return party;
	}

	public void setPartyEntity(PartyEntity party) {
		this.party = party;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public File getImageFile() {
		return imageFile;
	}

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}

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

	public boolean getPassFlag() {
		return passFlag;
	}

	public void setPassFlag(boolean passFlag) {
		this.passFlag = passFlag;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
