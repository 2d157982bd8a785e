/*
 * Carries the MusicEntity that the stop concerns. The entity is shared by reference, so later
 * changes to it are visible to the poster and every receiver.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.net.MusicEntity;

public class CdMusicListStopEvent {

	private MusicEntity musicEntity;

	public CdMusicListStopEvent(MusicEntity musicEntity) {
		super();
		this.musicEntity = musicEntity;
	}

	public MusicEntity getMusicEntity() {
		return musicEntity;
	}

	public void setMusicEntity(MusicEntity musicEntity) {
		this.musicEntity = musicEntity;
	}

}
