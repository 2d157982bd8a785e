package cn.com.tordavia.joyenglish.entity.common.textbook;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A user who praised a work.
 */
public class PraiseUserEntity extends JoyEnglishEntity {

	private String name; // 姓名

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
