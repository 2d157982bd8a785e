package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A part of a unit as listed by the statistics screens.
 */
public class UnitPartSimpleEntity extends JoyEnglishEntity {

	private String id; // 章节编号
	private String name; // 章节名称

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

}
