/*
 * Holds one statistics row, for either a class or a student, with both sets of fields on one type.
 * Nothing here says which set a row carries, so callers must not assume the other set is filled.
 * Counters are strings, while readingSeconds is a primitive int and accountId an Integer that may
 * be null.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Statistics row of a class or a student. The counters are Strings because they go straight to
 * TextView.setText.
 */
public class StatisticInfoEntity extends JoyEnglishEntity {

	private String classId; // 班级编号
	private String className; // 班级名称
	private String name; // 学生姓名
	private String avatar; // 头像
	private String code; // 学号
	/**
	 * accountId is the only numeric id in the row; classId is a string, so matching the two kinds
	 * of id needs a conversion.
	 */
	private Integer accountId; // 学生编号
	private String sex; // "1" 男, "2" 女
	private String loginPeople; // 登录人数
	private String loginNum; // 登录次数
	private String challengeNum; // 闯关次数
	private String pkNum; // PK 次数
	private String readingNum; // 朗读次数
	/**
	 * Holds milliseconds as its field note says, so 90 seconds arrives as 90000; showing seconds
	 * means dividing by 1000, and an int tops out near 596 hours.
	 */
	private int readingSeconds; // 朗读时长(毫秒)
	/**
	 * Kept as a string like the counters, so a value such as "86.5" passes through as given, with
	 * no rounding here.
	 */
	private String avageScore; // 平均分

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLoginPeople() {
		return loginPeople;
	}

	public void setLoginPeople(String loginPeople) {
		this.loginPeople = loginPeople;
	}

	public String getLoginNum() {
		return loginNum;
	}

	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}

	public String getChallengeNum() {
		return challengeNum;
	}

	public void setChallengeNum(String challengeNum) {
		this.challengeNum = challengeNum;
	}

	public String getPkNum() {
		return pkNum;
	}

	public void setPkNum(String pkNum) {
		this.pkNum = pkNum;
	}

	public String getReadingNum() {
		return readingNum;
	}

	public void setReadingNum(String readingNum) {
		this.readingNum = readingNum;
	}

	public int getReadingSeconds() {
		return readingSeconds;
	}

	public void setReadingSeconds(int readingSeconds) {
		this.readingSeconds = readingSeconds;
	}

	public String getAvageScore() {
		return avageScore;
	}

	public void setAvageScore(String avageScore) {
		this.avageScore = avageScore;
	}

}
