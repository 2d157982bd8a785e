/*
 * Models a school with two id fields, its name, the pinyin of that name, a type code and a
 * pre-middle flag, all reached through plain accessors. id and schoolId are separate Integers, so
 * either may be null depending on which answer filled the object.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A school. typeId is a String ("1" primary, "2" junior ...) because it is shown as text.
 */
public class SchoolEntity extends JoyEnglishEntity {

	private Integer id; // 学校编号
	private Integer schoolId; // 学校编号(新建学校时返回)
	private String name; // 学校名称
	private String namePy; // 名称拼音
	private String typeId; // 学校类型
	/**
	 * Primitive boolean, so it reads false whenever the input leaves it out, which cannot be told
	 * apart from an explicit false.
	 */
	private boolean preMiddleFlag; // 是否有预初

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Integer schoolId) {
		this.schoolId = schoolId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamePy() {
		return namePy;
	}

	public void setNamePy(String namePy) {
		this.namePy = namePy;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public boolean isPreMiddleFlag() {
		return preMiddleFlag;
	}

	public void setPreMiddleFlag(boolean preMiddleFlag) {
		this.preMiddleFlag = preMiddleFlag;
	}

}
