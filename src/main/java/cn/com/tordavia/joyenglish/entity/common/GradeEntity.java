package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A grade (or a class name cell) to pick from. progress is the school-year stage; checkFlag marks
 * the picked cell.
 */
public class GradeEntity extends JoyEnglishEntity {

	private Integer id; // 年级编号
	private String name; // 名称
	private Integer progress; // 学段
	private boolean checkFlag; // 是否选中

	public GradeEntity() {
	}

	public GradeEntity(Integer id, String name, Integer progress, boolean checkFlag) {
		this.id = id;
		this.name = name;
		this.progress = progress;
		this.checkFlag = checkFlag;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public boolean getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

}
