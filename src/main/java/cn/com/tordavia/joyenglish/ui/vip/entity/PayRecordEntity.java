/*
 * Carries one purchase record as plain values with getters and setters. VIPDetailActivity's binder
 * shows payTypeName, amount, payTime and validDays, while id, outTradeNo and state are not
 * displayed there.
 */
package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A VIP purchase of the user (user/findMyPay.action), listed by VIPDetailActivity.
 */
public class PayRecordEntity extends JoyEnglishEntity {

	private Integer id; // 订单编号
	private String outTradeNo; // 交易号
	private String payTypeName; // 购买的VIP类型
	/**
	 * Text rather than a number; it is shown through the vip_price format without conversion.
	 */
	private String amount; // 金额（元）
	/**
	 * A primitive int, so a missing value reads as 0 rather than null.
	 */
	private int validDays; // VIP天数
	private String payTime; // 支付时间
	private String state; // 订单状态

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getValidDays() {
		return validDays;
	}

	public void setValidDays(int validDays) {
		this.validDays = validDays;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
