/*
 * Carries one AutoupdateFromCache. There is no setter, so the payload is fixed once the event is
 * constructed.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.common.AutoupdateFromCache;

public class CacheAutoupdateEvent {
	private AutoupdateFromCache data;

	public CacheAutoupdateEvent(AutoupdateFromCache data) {
		this.data = data;
	}

	public AutoupdateFromCache getData() {
		return data;
	}
}
