/*
 * Carries a selected SchoolEntity and a directLogin flag, which is taken from the constructor's
 * login argument.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.common.SchoolEntity;

public class SelectSchoolEvent {

	private SchoolEntity mSchoolEntity;
	private boolean directLogin;

	public SelectSchoolEvent(SchoolEntity schoolEntity, boolean login) {
		super();
		mSchoolEntity = schoolEntity;
		directLogin = login;
	}

	public SchoolEntity getmSchoolEntity() {
		return mSchoolEntity;
	}

	public void setmSchoolEntity(SchoolEntity mSchoolEntity) {
		this.mSchoolEntity = mSchoolEntity;
	}

	/**
	 * Named getDirectLogin rather than isDirectLogin, so callers must read the flag through this
	 * exact name.
	 */
	public boolean getDirectLogin() {
		return directLogin;
	}

	public void setDirectLogin(boolean directLogin) {
		this.directLogin = directLogin;
	}

	

}
