/*
 * Empty event class; subscribers match it by its class only.
 */
package cn.com.tordavia.joyenglish.event;

public class ManageBackEvent {

	public ManageBackEvent() {
		super();
	}

}
