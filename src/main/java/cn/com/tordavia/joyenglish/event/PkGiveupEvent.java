package cn.com.tordavia.joyenglish.event;

/**
 * Posted when a PK has been given up.
 */
public class PkGiveupEvent {

	private int pkId;

	public PkGiveupEvent(Integer pkId) {
		this.pkId = pkId;
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

}
