package cn.com.tordavia.joyenglish.entity.net;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.common.SchoolEntity;

import java.util.List;

/**
 * Schools found for a location: the zone (county) the server matched and its schools.
 */
public class SchoolByZoneEntity extends JoyEnglishEntity {

	private OrgEntity zone; // 所在区县
	private List<SchoolEntity> schoolList; // 区县下的学校

	public OrgEntity getZone() {
		return zone;
	}

	public void setZone(OrgEntity zone) {
		this.zone = zone;
	}

	public List<SchoolEntity> getSchoolList() {
		return schoolList;
	}

	public void setSchoolList(List<SchoolEntity> schoolList) {
		this.schoolList = schoolList;
	}

}
