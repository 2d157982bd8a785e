/*
 * Pairs a list of OrgEntity cities with a version string, using plain accessors with no checks.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;

import java.util.List;

public class CityVersionEntity extends JoyEnglishEntity{
	
	/**
	 * Null until set; the setter stores the caller's list reference itself.
	 */
	private List<OrgEntity> cityList;
	private String version;
	
	public List<OrgEntity> getCityList() {
		return cityList;
	}
	public void setCityList(List<OrgEntity> cityList) {
		this.cityList = cityList;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
