package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * An award that can be exchanged for money (type 1) or school money (type 2), with its stock, the
 * per-user limit, the minimums and the user's own balances. The detail screen posts the fresh copy
 * so the list row takes over its counts (autoupdate).
 */
public class AwardEntity extends JoyEnglishEntity implements AutoupdateFromCache<AwardEntity> {

	private Integer id; // 奖品编号
	private int type; // 1 学豆兑换, 2 校园币兑换
	private String name; // 名称
	private String brief; // 简介
	private String titleImageUrl; // 标题图片
	private String contentImageUrl; // 内容图片
	private String periodEnd; // 兑换截止时间
	private Integer money; // 所需学豆
	private Integer schoolMoney; // 所需校园币
	private Integer totalNumber; // 总数量
	private Integer singleNumber; // 每人限兑数量
	private int applyNumber; // 我已兑换数量
	private int usedNumber; // 已兑换数量
	private Integer userMoney; // 我的学豆
	private Integer userSchoolMoney; // 我的校园币
	private Integer userPoint; // 我的描升
	private Integer minPoint; // 最低描升
	private Integer minMoney; // 最低学豆
	private Integer minSchoolMoney; // 最低校园币

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getTitleImageUrl() {
		return titleImageUrl;
	}

	public void setTitleImageUrl(String titleImageUrl) {
		this.titleImageUrl = titleImageUrl;
	}

	public String getContentImageUrl() {
		return contentImageUrl;
	}

	public void setContentImageUrl(String contentImageUrl) {
		this.contentImageUrl = contentImageUrl;
	}

	public String getPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(String periodEnd) {
		this.periodEnd = periodEnd;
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

	public Integer getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(Integer totalNumber) {
		this.totalNumber = totalNumber;
	}

	public Integer getSingleNumber() {
		return singleNumber;
	}

	public void setSingleNumber(Integer singleNumber) {
		this.singleNumber = singleNumber;
	}

	public int getApplyNumber() {
		return applyNumber;
	}

	public void setApplyNumber(int applyNumber) {
		this.applyNumber = applyNumber;
	}

	public int getUsedNumber() {
		return usedNumber;
	}

	public void setUsedNumber(int usedNumber) {
		this.usedNumber = usedNumber;
	}

	public Integer getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(Integer userMoney) {
		this.userMoney = userMoney;
	}

	public Integer getUserSchoolMoney() {
		return userSchoolMoney;
	}

	public void setUserSchoolMoney(Integer userSchoolMoney) {
		this.userSchoolMoney = userSchoolMoney;
	}

	public Integer getUserPoint() {
		return userPoint;
	}

	public void setUserPoint(Integer userPoint) {
		this.userPoint = userPoint;
	}

	public Integer getMinPoint() {
		return minPoint;
	}

	public void setMinPoint(Integer minPoint) {
		this.minPoint = minPoint;
	}

	public Integer getMinMoney() {
		return minMoney;
	}

	public void setMinMoney(Integer minMoney) {
		this.minMoney = minMoney;
	}

	public Integer getMinSchoolMoney() {
		return minSchoolMoney;
	}

	public void setMinSchoolMoney(Integer minSchoolMoney) {
		this.minSchoolMoney = minSchoolMoney;
	}

	/**
	 * Takes over the counts and balances of a fresher copy of the same award. Null values in t
	 * leave this instance's values as they are.
	 */
	@Override
	public void autoupdate(AwardEntity t) {
		if (t != null) {
			setUsedNumber(t.getUsedNumber());
			setApplyNumber(t.getApplyNumber());
			if (t.getTotalNumber() != null) {
				setTotalNumber(t.getTotalNumber());
			}
			if (t.getUserMoney() != null) {
				setUserMoney(t.getUserMoney());
			}
			if (t.getUserSchoolMoney() != null) {
				setUserSchoolMoney(t.getUserSchoolMoney());
			}
			if (t.getUserPoint() != null) {
				setUserPoint(t.getUserPoint());
			}
			if (t.getPeriodEnd() != null) {
				setPeriodEnd(t.getPeriodEnd());
			}
		}
	}

	/**
	 * The award id, 0 while it is unset.
	 */
	@JsonIgnore
	@Override
	public int getKey() {
		return id != null ? id : 0;
	}

	@Override
	public boolean needCache() {
		return id != null;
	}

}
