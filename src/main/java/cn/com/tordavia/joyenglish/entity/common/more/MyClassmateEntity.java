/*
 * Plain accessor holder for one classmate row; nothing is computed, and every value comes in only
 * through its setter.
 */
package cn.com.tordavia.joyenglish.entity.common.more;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A classmate, with whether the user follows them (concernFlag) and they follow the user (fansFlag).
 */
public class MyClassmateEntity extends JoyEnglishEntity {

	/**
	 * An Integer, so compare two ids with equals; == compares the boxed objects and can fail for
	 * equal values.
	 */
	private Integer id; // 用户编号
	private String name; // 姓名
	private String code; // 学号
	private String avatar; // 头像
	private int sex; // 性别
	/**
	 * Integer, so null when unset, unlike the int points of a rank row.
	 */
	private Integer points; // 描升
	/**
	 * Both flags are Boolean and stay null until set; unboxing a null one into boolean throws
	 * NullPointerException.
	 */
	private Boolean concernFlag; // 已关注
	private Boolean fansFlag; // 是粉丝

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

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public Boolean getConcernFlag() {
		return concernFlag;
	}

	public void setConcernFlag(Boolean concernFlag) {
		this.concernFlag = concernFlag;
	}

	public Boolean getFansFlag() {
		return fansFlag;
	}

	public void setFansFlag(Boolean fansFlag) {
		this.fansFlag = fansFlag;
	}

}
