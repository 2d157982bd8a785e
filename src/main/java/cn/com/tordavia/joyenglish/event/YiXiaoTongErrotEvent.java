package cn.com.tordavia.joyenglish.event;

/**
 * Posted when the third-party sign-in data could not be loaded.
 */
public class YiXiaoTongErrotEvent {

	private String errMsg;

	public YiXiaoTongErrotEvent(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

}
