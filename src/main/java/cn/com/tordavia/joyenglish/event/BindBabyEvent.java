/*
 * Carries one BabyEntity as payload. It is stored by reference exactly as passed, null included,
 * and can be replaced through its setter.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.common.BabyEntity;

public class BindBabyEvent {
	
	private BabyEntity mBabyEntity;

	public BindBabyEvent(BabyEntity babyEntity) {
		super();
		mBabyEntity = babyEntity;
	}

	public BabyEntity getmBabyEntity() {
		return mBabyEntity;
	}

	public void setmBabyEntity(BabyEntity mBabyEntity) {
		this.mBabyEntity = mBabyEntity;
	}

	
}
