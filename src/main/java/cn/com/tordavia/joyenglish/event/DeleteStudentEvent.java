/*
 * Carries one UserEntity as payload. It is held by reference, is not checked for null, and can be
 * replaced through the setter.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.common.UserEntity;

public class DeleteStudentEvent {

	private UserEntity mUserEntity;

	public DeleteStudentEvent(UserEntity userEntity) {
		super();
		mUserEntity = userEntity;
	}

	public UserEntity getmUserEntity() {
		return mUserEntity;
	}

	public void setmUserEntity(UserEntity mUserEntity) {
		this.mUserEntity = mUserEntity;
	}

	
}
