/*
 * Holds one exchange record as plain fields with getters and setters; nothing here checks the
 * state or type codes, so any int that is set is kept as is.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * One exchange the user applied for. state: 1 new, 2 processing, 9 sent, 10 failed.
 */
public class AwardHistoryEntity extends JoyEnglishEntity {

	private Integer id; // 编号
	/**
	 * type and state are primitive ints, so a missing value reads as 0, which matches none of the
	 * listed codes and has to be treated as unknown by whoever branches on it.
	 */
	private int type; // 1 学豆兑换, 2 校园币兑换
	private int state; // 状态
	private String name; // 奖品名称
	private String brief; // 简介
	private String titleImageUrl; // 标题图片
	private String contentImageUrl; // 内容图片
	/**
	 * applyTime is kept as the string received; no date parsing happens here, so its format is
	 * whatever the sender used.
	 */
	private String applyTime; // 申请时间
	private String sendDescp; // 发货说明
	/**
	 * money and number are Integers and stay null when absent, so unboxing them into int
	 * arithmetic throws NullPointerException.
	 */
	private Integer money; // 花费
	private Integer number; // 数量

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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getSendDescp() {
		return sendDescp;
	}

	public void setSendDescp(String sendDescp) {
		this.sendDescp = sendDescp;
	}

	public Integer getMoney() {
		return money;
	}

	public void setMoney(Integer money) {
		this.money = money;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

}
