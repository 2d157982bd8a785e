/*
 * Empty event with no payload; its class is the signal.
 */
package cn.com.tordavia.joyenglish.event;

public class PkUpdateEvent {

	public PkUpdateEvent() {
		super();
	}

}
