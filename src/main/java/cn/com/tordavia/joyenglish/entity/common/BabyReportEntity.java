/*
 * Serializable holder for one report period's learning statistics. It holds counters for points,
 * money, passes, successful challenges, PK matches, readings and reading seconds, plus an average
 * score, a rank-movement code and four lists of ValueModel points for charts. Every accessor reads
 * or writes its field directly, with no checks or derived values. The chart lists stay null until
 * a setter runs, and the primitive counters read 0 until set.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.core.ValueModel;
import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;
import java.util.List;

public class BabyReportEntity extends JoyEnglishEntity implements Serializable {
	
	/**
	 * Pinned serialization version; if it changes, instances serialized earlier will no longer
	 * deserialize.
	 */
	private static final long serialVersionUID = 4666777586696395994L;
	/**
	 * Boxed so the id can be null, unlike the primitive counters below, which default to 0.
	 */
	private Integer id ;
	private String statDate;
	private int points ;
	private int money ;
	/**
	 * No range check here: setRankOffset stores any int, so readers must handle values outside the
	 * three codes in the note.
	 */
	private int rankOffset; // 0下降1上升2不变
	private int passNum ;
	private int challengeSuccessNum ;
	private int pkNum ;
	private int readingNum ;
	private int readingSeconds ;
	/**
	 * Float average that is stored as given; nothing here computes it from the other counters.
	 */
	private float avageScore ;
	
	/**
	 * Set by the caller; nothing here derives it from statDate or stDateStr.
	 */
	private boolean weekStFlag ; //每个统计周期起始日都加此标记
	private String stDateStr ;
	
	/**
	 * Each chart list is null until set, and the setters keep the caller's list reference rather
	 * than copying it.
	 */
	private List<ValueModel> pointChart ;
	private List<ValueModel> readSecondChart ;
	private List<ValueModel> wordNumChart ;
	private List<ValueModel> workNumChart ;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getStatDate() {
		return statDate;
	}
	public void setStatDate(String statDate) {
		this.statDate = statDate;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public int getRankOffset() {
		return rankOffset;
	}
	public void setRankOffset(int rankOffset) {
		this.rankOffset = rankOffset;
	}
	public int getPassNum() {
		return passNum;
	}
	public void setPassNum(int passNum) {
		this.passNum = passNum;
	}
	public int getChallengeSuccessNum() {
		return challengeSuccessNum;
	}
	public void setChallengeSuccessNum(int challengeSuccessNum) {
		this.challengeSuccessNum = challengeSuccessNum;
	}
	public int getPkNum() {
		return pkNum;
	}
	public void setPkNum(int pkNum) {
		this.pkNum = pkNum;
	}
	public int getReadingNum() {
		return readingNum;
	}
	public void setReadingNum(int readingNum) {
		this.readingNum = readingNum;
	}
	public int getReadingSeconds() {
		return readingSeconds;
	}
	public void setReadingSeconds(int readingSeconds) {
		this.readingSeconds = readingSeconds;
	}
	public float getAvageScore() {
		return avageScore;
	}
	public void setAvageScore(float avageScore) {
		this.avageScore = avageScore;
	}
	public boolean isWeekStFlag() {
		return weekStFlag;
	}
	public void setWeekStFlag(boolean weekStFlag) {
		this.weekStFlag = weekStFlag;
	}
	public String getStDateStr() {
		return stDateStr;
	}
	public void setStDateStr(String stDateStr) {
		this.stDateStr = stDateStr;
	}
	public List<ValueModel> getPointChart() {
		return pointChart;
	}
	public void setPointChart(List<ValueModel> pointChart) {
		this.pointChart = pointChart;
	}
	public List<ValueModel> getReadSecondChart() {
		return readSecondChart;
	}
	public void setReadSecondChart(List<ValueModel> readSecondChart) {
		this.readSecondChart = readSecondChart;
	}
	public List<ValueModel> getWordNumChart() {
		return wordNumChart;
	}
	public void setWordNumChart(List<ValueModel> wordNumChart) {
		this.wordNumChart = wordNumChart;
	}
	public List<ValueModel> getWorkNumChart() {
		return workNumChart;
	}
	public void setWorkNumChart(List<ValueModel> workNumChart) {
		this.workNumChart = workNumChart;
	}
	
}
