/*
 * Holds PK match totals: challenges made and received, wins, losses, draws and a win rate. All of
 * them are ints set by the caller with no checks.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

public class PkStatsEntity extends JoyEnglishEntity {
	
	private int challengeNum ; //挑战数
	
	private int beChallengedNum ; //被挑战数
	
	private int winNum ;			//胜利数
	
	private int failedNum ;		//失败数
	
	private int drawNum ; 		//平局数
	
	/**
	 * Whole-number int stored as given; nothing here computes it from winNum and the other counts,
	 * so it can disagree with them unless they are set together.
	 */
	private int winRate ;		//胜率
	
	public int getChallengeNum() {
		return challengeNum;
	}
	public void setChallengeNum(int challengeNum) {
		this.challengeNum = challengeNum;
	}
	public int getBeChallengedNum() {
		return beChallengedNum;
	}
	public void setBeChallengedNum(int beChallengedNum) {
		this.beChallengedNum = beChallengedNum;
	}
	public int getWinNum() {
		return winNum;
	}
	public void setWinNum(int winNum) {
		this.winNum = winNum;
	}
	public int getFailedNum() {
		return failedNum;
	}
	public void setFailedNum(int failedNum) {
		this.failedNum = failedNum;
	}
	public int getDrawNum() {
		return drawNum;
	}
	public void setDrawNum(int drawNum) {
		this.drawNum = drawNum;
	}
	public int getWinRate() {
		return winRate;
	}
	public void setWinRate(int winRate) {
		this.winRate = winRate;
	}

	
	
}
