/*
 * A mutable holder of five string fields for a prepaid payment order, each read and written only
 * through its own getter and setter; nothing here checks or derives a value, so a field that is
 * never set stays null.
 */
package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Prepaid order for the WeChat pay SDK, named as the SDK names them.
 */
public class PrepareDetailEntity extends JoyEnglishEntity {

	private String prepayid; // 预支付编号
	private String noncestr; // 随机串
	private String partnerid; // 商户号
	private String sign; // 签名
	/**
	 * Kept as a String rather than a number, like every other field here.
	 */
	private String timestamp; // 时间戳

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
