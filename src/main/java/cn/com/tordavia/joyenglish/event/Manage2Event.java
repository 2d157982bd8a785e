package cn.com.tordavia.joyenglish.event;

/**
 * Manage mode of the CD list: 1 enter, 2 leave.
 */
public class Manage2Event {

	private int type;

	public Manage2Event(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
