/*
 * Empty event; receivers react to its type alone.
 */
package cn.com.tordavia.joyenglish.event;

public class MoreButtonRedEvent {

	public MoreButtonRedEvent() {
		super();
	}

}
