/*
 * Holds one replayContent string behind a plain getter and setter, and unlike the entities it
 * extends no base type.
 */
package cn.com.tordavia.joyenglish.entity.common;

public class Replay {

	private String replayContent;

	public String getReplayContent() {
		return replayContent;
	}

	public void setReplayContent(String replayContent) {
		this.replayContent = replayContent;
	}
	
}
