/*
 * Carries the receiver name, mobile and address used to deliver exchanged awards, as three
 * independent strings; nothing here checks or formats them, so any may be null or empty.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * The receiver address for exchanged awards.
 */
public class ReceiptAddressEntity extends JoyEnglishEntity {

	private String name; // 收货人
	private String mobile; // 手机
	private String address; // 地址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
