/*
 * Carries one class-join request as plain fields with getters and setters; no method checks or
 * derives anything, so every value is exactly what was set.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A request to join a teacher's class. isHistory marks a request already handled.
 */
public class ApplyEntity extends JoyEnglishEntity {

	/**
	 * id is an Integer, so it stays null when a request arrives without one, unlike the three
	 * boolean flags, which default to false.
	 */
	private Integer id; // 申请编号
	private String name; // 姓名
	private String nickName; // 昵称
	private String avatar; // 头像
	private String sex; // "1" 男, "2" 女
	private String descp; // 学校 年级班级
	private boolean isHistory; // 已处理
	private boolean acceptFlag; // 已同意
	private boolean allowFlag; // 允许加入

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDescp() {
		return descp;
	}

	public void setDescp(String descp) {
		this.descp = descp;
	}

	/**
	 * The getIsHistory/setIsHistory pair, rather than isHistory(), makes a bean-based mapper name
	 * the property isHistory; renaming the getter to isHistory() would change it to history.
	 */
	public boolean getIsHistory() {
		return isHistory;
	}

	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	public boolean getAcceptFlag() {
		return acceptFlag;
	}

	public void setAcceptFlag(boolean acceptFlag) {
		this.acceptFlag = acceptFlag;
	}

	public boolean getAllowFlag() {
		return allowFlag;
	}

	public void setAllowFlag(boolean allowFlag) {
		this.allowFlag = allowFlag;
	}

}
