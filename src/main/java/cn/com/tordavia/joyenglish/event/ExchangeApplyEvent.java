/*
 * Data-free event; subscribers act on its class alone.
 */
package cn.com.tordavia.joyenglish.event;

public class ExchangeApplyEvent {
	
	/**
	 * 积分兑奖申请
	 */
	public ExchangeApplyEvent() {
		super();
	}

}
