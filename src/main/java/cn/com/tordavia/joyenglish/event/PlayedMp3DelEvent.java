/*
 * Carries one int id, which is fixed at construction because there is no setter.
 */
package cn.com.tordavia.joyenglish.event;

public class PlayedMp3DelEvent {

	private int id;

	public PlayedMp3DelEvent(int id) {
		super();
		this.id = id;
	}

	public int getId() {
		return id;
	}

}
