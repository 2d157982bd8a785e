/*
 * The private constructor leaves instance as the only object of this type.
 */
package cn.com.tordavia.joyenglish.event;

public class MessageReadEvent {

	public final static MessageReadEvent instance = new MessageReadEvent();

	private MessageReadEvent() {
		super();
	}

}
