/*
 * Event wrapper carrying one BabyReportEntity to subscribers. The reference is stored as given,
 * without a null check, and can be swapped through the setter.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.common.BabyReportEntity;

public class BabyReportEvent {

	private BabyReportEntity babyReportEntity;

	public BabyReportEvent(BabyReportEntity babyReportEntity) {
		super();
		this.babyReportEntity = babyReportEntity;
	}

	public BabyReportEntity getBabyReportEntity() {
		return babyReportEntity;
	}

	public void setBabyReportEntity(BabyReportEntity babyReportEntity) {
		this.babyReportEntity = babyReportEntity;
	}
	
}
