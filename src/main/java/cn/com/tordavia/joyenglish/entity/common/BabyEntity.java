/*
 * Describes one bound child as a serializable bean, filled either through the full constructor or
 * field by field through setters.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;
import java.util.Set;

/**
 * A child bound to the parent account, with the push tags of the child's classes.
 */
public class BabyEntity extends JoyEnglishEntity implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6824461034267204504L;

	private Integer wxId; // 孩子编号
	private String name; // 姓名
	/**
	 * sex is a primitive int, so an unset child reads 0, which is neither listed value.
	 */
	private int sex; // 1 男, 2 女
	private String avatar; // 头像
	private String className; // 班级
	private String gradeName; // 年级
	private String schoolName; // 学校
	private String code; // 学号
	private String schoolMoneyName; // 校园币名称
	private Set<String> tags; // 推送标签

	/**
	 * Java adds no default constructor once another exists, so this one keeps no-argument
	 * construction possible.
	 */
	public BabyEntity() {
	}

	/**
	 * Sets eight fields but not sex or gradeName, which stay 0 and null; name precedes wxId in the
	 * parameter order.
	 */
	public BabyEntity(String name, Integer wxId, String className, String schoolName, String code,
			String avatar, String schoolMoneyName, Set<String> tags) {
		this.name = name;
		this.wxId = wxId;
		this.className = className;
		this.schoolName = schoolName;
		this.code = code;
		this.avatar = avatar;
		this.schoolMoneyName = schoolMoneyName;
		// The caller's set is stored, not copied, so later changes to it show here; Java
		// serialization also needs that set's class to be serializable.
		this.tags = tags;
	}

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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSchoolMoneyName() {
		return schoolMoneyName;
	}

	public void setSchoolMoneyName(String schoolMoneyName) {
		this.schoolMoneyName = schoolMoneyName;
	}

	public Set<String> getTags() {
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}

}
