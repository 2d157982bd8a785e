package cn.com.tordavia.joyenglish.event;

/**
 * Posted when the user's sex has been changed.
 */
public class ChangeSexEvent {

	private int sex;

	public ChangeSexEvent(int sex) {
		this.sex = sex;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
