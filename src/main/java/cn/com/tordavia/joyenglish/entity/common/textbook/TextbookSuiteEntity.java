/*
 * Plain accessor holder for a textbook suite, with nothing derived.
 */
package cn.com.tordavia.joyenglish.entity.common.textbook;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A textbook suite (series).
 */
public class TextbookSuiteEntity extends JoyEnglishEntity {

	/**
	 * A String id, the same kind of value that TextbookEntity.suiteId holds.
	 */
	private String id; // 系列编号
	private String name; // 名称
	private String simpleName; // 简称
	/**
	 * Boolean and null until set; test it with Boolean.TRUE.equals rather than unboxing it, which
	 * throws NullPointerException.
	 */
	private Boolean matchFlag; // 与用户的学校匹配

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	public Boolean getMatchFlag() {
		return matchFlag;
	}

	public void setMatchFlag(Boolean matchFlag) {
		this.matchFlag = matchFlag;
	}

}
