/*
 * Identifies a deleted track by id, by list position, by entity, or by id plus position, depending
 * on which constructor is used. Fields that the chosen constructor does not set keep their
 * defaults.
 */
package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.net.MusicEntity;

/**
 * 已下载完成的mp3文件删除
 * 
 */
public class LocalMp3DelEvent {

	/**
	 * -100 means no id was given, because the position-only and entity constructors leave this
	 * field untouched.
	 */
	public int musicId = -100;
	public Integer musicPos;
	/**
	 * Package-private, unlike the public id and position fields, so code outside this package
	 * reads it only through the getter.
	 */
	MusicEntity musicEntity;

	public LocalMp3DelEvent(int id) {
		this.musicId = id;
	}

	public LocalMp3DelEvent(int id, Integer pos) {
		this.musicId = id;
		this.musicPos = pos;
	}

	public LocalMp3DelEvent(MusicEntity musicEntity) {
		this.musicEntity = musicEntity;
	}

	public LocalMp3DelEvent(Integer pos) {
		this.musicPos = pos;
	}

	public Integer getMusicPos() {
		return musicPos;
	}

	public void setMusicPos(Integer musicPos) {
		this.musicPos = musicPos;
	}

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public MusicEntity getMusicEntity() {
		return musicEntity;
	}

	public void setMusicEntity(MusicEntity musicEntity) {
		this.musicEntity = musicEntity;
	}

}
