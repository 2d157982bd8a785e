/*
 * Carries no data; only the class type reaches subscribers.
 */
package cn.com.tordavia.joyenglish.event;

/**
 * 消息中心小红点消除事件
 */
public class MessageUpdateNewButtonEvent {

	public MessageUpdateNewButtonEvent() {
		super();
	}

}
