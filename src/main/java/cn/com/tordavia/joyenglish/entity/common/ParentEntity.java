package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;

/**
 * A parent bound to the student account. The screens only count them; the fields are kept so the
 * cached user can be written back to JSON.
 */
public class ParentEntity extends JoyEnglishEntity implements Serializable {

	private static final long serialVersionUID = 731201148621252989L;

	private Integer wxId; // 家长编号
	private String name; // 姓名
	private String avatar; // 头像
	private int sex; // 1 爸爸, 2 妈妈
	private String mobile; // 手机

	public Integer getWxId() {
		return wxId;
	}

	public void setWxId(Integer wxId) {
		this.wxId = wxId;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
