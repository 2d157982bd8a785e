package cn.com.tordavia.joyenglish.event;

/**
 * Number of checked rows in a manage list.
 */
public class MyCDManageNumEvent {

	private int num;

	public MyCDManageNumEvent(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

}
