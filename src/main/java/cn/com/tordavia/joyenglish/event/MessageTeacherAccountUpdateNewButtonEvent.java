/*
 * Fieldless event; its type alone triggers the receiver's handling.
 */
package cn.com.tordavia.joyenglish.event;

/**
 * 老师账号信息小红点隐藏事件
 */
public class MessageTeacherAccountUpdateNewButtonEvent {

	public MessageTeacherAccountUpdateNewButtonEvent() {
		super();
	}

}
