package cn.com.tordavia.joyenglish.event;

/**
 * Manage mode of the certificate list: 1 enter, 2 leave.
 */
public class ManageEvent {

	private int type;

	public ManageEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
