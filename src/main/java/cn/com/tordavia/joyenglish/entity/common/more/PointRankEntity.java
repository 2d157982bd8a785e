/*
 * Plain accessor holder for one rank-list row; no value is derived, so each row shows exactly what
 * was set on it.
 */
package cn.com.tordavia.joyenglish.entity.common.more;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A row of a rank list.
 */
public class PointRankEntity extends JoyEnglishEntity {

	private int id; // 用户编号
	/**
	 * Stored as given, not computed from the row's place in a list. Re-sorting rows leaves each
	 * rank unchanged, so it must be reset if it is to match the new order.
	 */
	private int rank; // 名次
	private String name; // 姓名
	private String avatar; // 头像
	private String className; // 班级
	private String gradeName; // 年级
	private String schoolName; // 学校
	/**
	 * An int that reads 0 when unset, while money and schoolMoney below are Integer and read null,
	 * so code showing them must handle null.
	 */
	private int points; // 描升
	private Integer money; // 学豆
	private Integer schoolMoney; // 校园币

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public Integer getMoney() {
		return money;
	}

	public void setMoney(Integer money) {
		this.money = money;
	}

	public Integer getSchoolMoney() {
		return schoolMoney;
	}

	public void setSchoolMoney(Integer schoolMoney) {
		this.schoolMoney = schoolMoney;
	}

}
