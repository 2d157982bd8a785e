/*
 * Holds one user's praise state, activity counters, currency balances, school, grade and class
 * names, the latest evaluated work and teacher feedback. It has no logic: every getter returns its
 * field and every setter overwrites it without validation. Primitive fields read as 0 until set.
 * The Boolean, Integer and Float fields start as null and can stay null.
 */
package cn.com.tordavia.joyenglish.entity.common.more;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;

public class BusinessCardEntity extends JoyEnglishEntity {

	/**
	 * Boxed, so it has three states: null when never set, true or false. Unboxing it in a
	 * condition throws NullPointerException while it is null.
	 */
	private Boolean praiseFlag;// 是否点过（赞）
	/**
	 * A plain int, so an unset count reads as 0 and cannot be told apart from a real zero.
	 */
	private int praiseCount;// 被点（赞）的次数
	private int readingSeconds; // 累计时长
	private int pkNum;// 累计PK次数
	private int challengeSuccessNum;// 挑战成功次数
	/**
	 * Holds whatever value was last set; nothing in this class resets it when a day passes.
	 */
	private int todayChallengeNum;// 今日发起挑战次数
	private int schoolMoney;// 校园币
	private int interactNum;// 累计互动数
	private int worksRecommendNum;// 作品推荐的次数
	/**
	 * Stored as a bare int; this class defines no meaning for its values and accepts any number.
	 */
	private int sex;

	private int money;// 乐学分/我的乐学分
	/**
	 * Unlike the int counters around it this is an Integer, so null is possible and is distinct
	 * from an increment of 0.
	 */
	private Integer incrementPoint;

	private String className;// 班级名称
	private String gradeName;// 年级名称
	private String schoolName;// 学校名称

	private int readingNum;// 累计阅读数
	private int totalDays;// 累计学习天数
	private String avatar;// 头像
	private int passNum;// 累计通过次数
	private int totalScore;// 累计得分
	private int shareNum;// 累计作品分享次数

	/**
	 * Keeps a reference to the object passed to setWorks, so later changes to that object are
	 * visible through getWorks; it is null until set.
	 */
	private PartWorkEntity works;// 本周刚评测的作品信息
	private String name;
	private int points;// 点数
	private int continueLoginDay;// 连续签到天数
	private String loginCode;// 登录码
	/**
	 * Float rather than float, so a missing average stays null instead of reading as 0.0.
	 */
	private Float averageScore;// 平均分
	/**
	 * Integer, so null can signal that no count was supplied.
	 */
	private Integer recommendCount;// 推荐总人数
	private Boolean vipFlag;// 是否VIP
	/**
	 * An int, so an unset value reads as 0 rather than null.
	 */
	private int previousPoint;// 上期成绩名次,
	private String evaluation;// 老师评语
	private String evaluationExtra;// 老师点评栏描述

	public int getReadingSeconds() {
		return readingSeconds;
	}

	public void setReadingSeconds(int readingSeconds) {
		this.readingSeconds = readingSeconds;
	}

	public int getPkNum() {
		return pkNum;
	}

	public void setPkNum(int pkNum) {
		this.pkNum = pkNum;
	}

	public int getChallengeSuccessNum() {
		return challengeSuccessNum;
	}

	public void setChallengeSuccessNum(int challengeSuccessNum) {
		this.challengeSuccessNum = challengeSuccessNum;
	}

	public int getTodayChallengeNum() {
		return todayChallengeNum;
	}

	public void setTodayChallengeNum(int todayChallengeNum) {
		this.todayChallengeNum = todayChallengeNum;
	}

	public int getSchoolMoney() {
		return schoolMoney;
	}

	public void setSchoolMoney(int schoolMoney) {
		this.schoolMoney = schoolMoney;
	}

	public int getInteractNum() {
		return interactNum;
	}

	public void setInteractNum(int interactNum) {
		this.interactNum = interactNum;
	}

	public int getWorksRecommendNum() {
		return worksRecommendNum;
	}

	public void setWorksRecommendNum(int worksRecommendNum) {
		this.worksRecommendNum = worksRecommendNum;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	/**
	 * Returns null when no increment was set; assigning the result to an int at the call site
	 * would then throw.
	 */
	public Integer getIncrementPoint() {
		return incrementPoint;
	}

	public void setIncrementPoint(Integer incrementPoint) {
		this.incrementPoint = incrementPoint;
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

	public int getReadingNum() {
		return readingNum;
	}

	public void setReadingNum(int readingNum) {
		this.readingNum = readingNum;
	}

	public int getTotalDays() {
		return totalDays;
	}

	public void setTotalDays(int totalDays) {
		this.totalDays = totalDays;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getPassNum() {
		return passNum;
	}

	public void setPassNum(int passNum) {
		this.passNum = passNum;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public PartWorkEntity getWorks() {
		return works;
	}

	public void setWorks(PartWorkEntity works) {
		this.works = works;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getContinueLoginDay() {
		return continueLoginDay;
	}

	public void setContinueLoginDay(int continueLoginDay) {
		this.continueLoginDay = continueLoginDay;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public Float getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(Float averageScore) {
		this.averageScore = averageScore;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	/**
	 * Returns the boxed value as is, so callers must handle null; for example,
	 * Boolean.TRUE.equals(card.getPraiseFlag()) yields false for null instead of throwing.
	 */
	public Boolean getPraiseFlag() {
		return praiseFlag;
	}

	public void setPraiseFlag(Boolean praiseFlag) {
		this.praiseFlag = praiseFlag;
	}

	public Integer getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(Integer recommendCount) {
		this.recommendCount = recommendCount;
	}

	public int getPreviousPoint() {
		return previousPoint;
	}

	public void setPreviousPoint(int previousPoint) {
		this.previousPoint = previousPoint;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getEvaluationExtra() {
		return evaluationExtra;
	}

	public void setEvaluationExtra(String evaluationExtra) {
		this.evaluationExtra = evaluationExtra;
	}
	
	/**
	 * May return null; compare with Boolean.TRUE rather than unboxing it directly.
	 */
	public Boolean getVipFlag() {
		return vipFlag;
	}

	public void setVipFlag(Boolean vipFlag) {
		this.vipFlag = vipFlag;
	}
}
