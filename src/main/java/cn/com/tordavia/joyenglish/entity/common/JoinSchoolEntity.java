/*
 * Plain holder for a school's name, tags, a pre-middle flag, a numeric school type and a
 * money-name string. Its getters and setters do no validation.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

public class JoinSchoolEntity extends JoyEnglishEntity {
	
	private String schoolName;
	
	/**
	 * Tags are kept as one string; any splitting into separate tags is left to the caller.
	 */
	private String tags;
	
	private boolean preMiddleFlag ;
	
	/**
	 * Primitive int, so an unset type reads 0 rather than null.
	 */
	private int schoolType ;
	
	private String schoolMoneyName ;
	
	
	public String getTags() {
		return tags;
	}
	
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public boolean isPreMiddleFlag() {
		return preMiddleFlag;
	}

	public void setPreMiddleFlag(boolean preMiddleFlag) {
		this.preMiddleFlag = preMiddleFlag;
	}

	public int getSchoolType() {
		return schoolType;
	}

	public void setSchoolType(int schoolType) {
		this.schoolType = schoolType;
	}

	public String getSchoolMoneyName() {
		return schoolMoneyName;
	}

	public void setSchoolMoneyName(String schoolMoneyName) {
		this.schoolMoneyName = schoolMoneyName;
	}
	
}
