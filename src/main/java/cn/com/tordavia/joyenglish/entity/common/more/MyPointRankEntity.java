package cn.com.tordavia.joyenglish.entity.common.more;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * The user's own place in a rank list (rank, change since last time, points) together with the list.
 * It is not a server status reply: setResult(List) replaces the rank list.
 */
public class MyPointRankEntity extends JoyEnglishEntity {

	private Integer rank; // 我的名次
	private int rankOffset; // 名次变化
	private int points; // 上次描升
	private int currentPoints; // 当前描升
	private Integer money; // 学豆
	private Integer schoolMoney; // 校园币
	private List<PointRankEntity> rankList; // 排行榜

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public int getRankOffset() {
		return rankOffset;
	}

	public void setRankOffset(int rankOffset) {
		this.rankOffset = rankOffset;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getCurrentPoints() {
		return currentPoints;
	}

	public void setCurrentPoints(int currentPoints) {
		this.currentPoints = currentPoints;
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

	public List<PointRankEntity> getRankList() {
		return rankList;
	}

	public void setRankList(List<PointRankEntity> rankList) {
		this.rankList = rankList;
	}

	/**
	 * Replaces the rank list, e.g. with a re-sorted copy.
	 */
	@JsonIgnore
	public void setResult(List<PointRankEntity> list) {
		this.rankList = list;
	}

}
