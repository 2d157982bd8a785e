package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A feedback category offered on the feedback screen.
 */
public class FeedbackTypeEntity extends JoyEnglishEntity {

	private int id; // 类型编号
	private String name; // 类型名称

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
