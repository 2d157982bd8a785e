package cn.com.tordavia.joyenglish.event;

/**
 * Number of checked rows in a manage list.
 */
public class MyCertificateManageNumEvent {

	private int num;

	public MyCertificateManageNumEvent(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

}
