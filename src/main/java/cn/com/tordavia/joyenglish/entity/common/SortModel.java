/*
 * Pairs a sortLetters string with a SchoolEntity and an OrgEntity reference, so one model type can
 * carry either kind of record alongside the key used to order or group it.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;

public class SortModel extends JoyEnglishEntity {

    private String sortLetters;
    private SchoolEntity schoolData;
    private OrgEntity orgData;

    public SchoolEntity getSchoolData() {
        return schoolData;
    }

    public void setSchoolData(SchoolEntity schoolData) {
        this.schoolData = schoolData;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public OrgEntity getOrgData() {
        return orgData;
    }

    public void setOrgData(OrgEntity orgData) {
        this.orgData = orgData;
    }
}
