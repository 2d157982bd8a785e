/*
 * Tells a receiver whether to play and at which list position, and can also carry a title and the
 * song list.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.net.MusicEntity;

import java.util.List;

/**
 * CD音频paly事件
 * 
 */
public class CdMusicListPlayEvent {

	public boolean isPlay;
	public int musicPos;
	public String title;
	private List<MusicEntity> mSongData;

	public CdMusicListPlayEvent(boolean isPlay, int musicPos, String title,
			List<MusicEntity> mSongData) {
		this.isPlay = isPlay;
		this.musicPos = musicPos;
		this.title = title;
		this.mSongData = mSongData;
	}

	/**
	 * This short form leaves title and mSongData null, so receivers must handle a null list from
	 * getmSongData.
	 */
	public CdMusicListPlayEvent(boolean isPlay,int musicPos) {
		this.isPlay = isPlay;
		this.musicPos = musicPos;
	}

	public List<MusicEntity> getmSongData() {
		return mSongData;
	}

}
