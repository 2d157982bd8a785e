package cn.com.tordavia.joyenglish.event;

/**
 * Posted when a PK has been accepted.
 */
public class PkAcceptEvent {

	private int pkId;

	public PkAcceptEvent(int pkId) {
		this.pkId = pkId;
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

}
