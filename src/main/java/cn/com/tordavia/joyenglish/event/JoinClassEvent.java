/*
 * The private constructor makes instance the only object of this type.
 */
package cn.com.tordavia.joyenglish.event;

public class JoinClassEvent {

	public final static JoinClassEvent instance = new JoinClassEvent();

	private JoinClassEvent() {
		super();
	}

}
