package cn.com.tordavia.joyenglish.event;

/**
 * Posted when a PK against userId has been started.
 */
public class PkStartEvent {

	private Integer userId;

	public PkStartEvent(Integer userId) {
		this.userId = userId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

}
