/*
 * Empty event class that is told apart from ManageBackEvent only by its type.
 */
package cn.com.tordavia.joyenglish.event;

public class ManageBack2Event {

	public ManageBack2Event() {
		super();
	}

}
