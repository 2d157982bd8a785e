/*
 * Wraps one PartWorkEntity for subscribers. It is kept by reference, so edits made after posting
 * are seen by receivers.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;

public class PartWorkEntityEvent {

	private PartWorkEntity mPartWorkEntity;

	public PartWorkEntityEvent(PartWorkEntity partWorkEntity) {
		super();
		mPartWorkEntity = partWorkEntity;
	}

	public PartWorkEntity getmPartWorkEntity() {
		return mPartWorkEntity;
	}

	public void setmPartWorkEntity(PartWorkEntity mPartWorkEntity) {
		this.mPartWorkEntity = mPartWorkEntity;
	}

	

}
