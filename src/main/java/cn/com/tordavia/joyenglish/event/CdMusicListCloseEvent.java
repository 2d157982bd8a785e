/*
 * Fieldless event; its type is the only information it carries.
 */
package cn.com.tordavia.joyenglish.event;

/**
 * CD播放列表隐藏事件
 * 
 */
public class CdMusicListCloseEvent {

	public CdMusicListCloseEvent() {
		super();
	}
	
}
