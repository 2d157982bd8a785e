/*
 * Carries one MessageBean to subscribers. The bean is held by reference and can be swapped with
 * setBean.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.core.db.MessageBean;

public class MessageUpdateEvent {

	private MessageBean bean;

	public MessageUpdateEvent(MessageBean bean) {
		this.bean = bean;
	}

	public MessageBean getBean() {
		return bean;
	}

	public void setBean(MessageBean bean) {
		this.bean = bean;
	}

}
