/*
 * Payload-free event; receivers respond to its type alone.
 */
package cn.com.tordavia.joyenglish.event;

public class SharePkEvent {

	public SharePkEvent() {
		super();
	}

}
