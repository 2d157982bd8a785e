/*
 * Describes one classmate offered as a PK opponent, as a bean of ten fields read and written only
 * through plain getters and setters. Primitive fields (id, sex, passFlag, pkFlag) read 0 or false
 * when the input leaves them out, while points is an Integer and can stay null.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A classmate who can be challenged to a PK on the current part.
 */
public class PkOppEntity extends JoyEnglishEntity {

	private int id; // 用户编号
	private String name; // 姓名
	private String code; // 学号
	private String avatar; // 头像
	private int sex; // 性别
	private String gradeName; // 年级
	private String className; // 班级
	/**
	 * points is the only boxed number here, so callers must check it for null before unboxing it
	 * into an int; id and sex fall back to 0 instead.
	 */
	private Integer points; // 描升
	private boolean passFlag; // 已闯关
	/**
	 * pkFlag and passFlag are set independently; nothing in this class ties one to the other.
	 */
	private boolean pkFlag; // 可以PK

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public boolean isPassFlag() {
		return passFlag;
	}

	public void setPassFlag(boolean passFlag) {
		this.passFlag = passFlag;
	}

	public boolean isPkFlag() {
		return pkFlag;
	}

	public void setPkFlag(boolean pkFlag) {
		this.pkFlag = pkFlag;
	}

}
