/*
 * Fieldless event; receivers react to its type rather than to any data.
 */
package cn.com.tordavia.joyenglish.event;

/**
 * 绑定或切换家长消息事件
 * 
 */
public class BindParentEvent {

	public BindParentEvent() {
		super();
	}

}
