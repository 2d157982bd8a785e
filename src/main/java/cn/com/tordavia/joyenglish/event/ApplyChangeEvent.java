/*
 * Carries one ApplyEntity as an event payload. The entity is held by reference and can be replaced
 * through the setter after the event is built.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.common.ApplyEntity;

public class ApplyChangeEvent {
	
	private ApplyEntity mApplyEntity;

	public ApplyChangeEvent(ApplyEntity applyEntity) {
		super();
		mApplyEntity = applyEntity;
	}

	public ApplyEntity getmApplyEntity() {
		return mApplyEntity;
	}

	public void setmApplyEntity(ApplyEntity mApplyEntity) {
		this.mApplyEntity = mApplyEntity;
	}


	
}
