/*
 * Wraps a pk id, a user id and a URL string so the object can be passed wherever
 * MultiAudioPlayable is expected.
 */
package cn.com.tordavia.joyenglish.entity.common.pk;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;

public class PkAudioEntity extends JoyEnglishEntity implements MultiAudioPlayable {

	private int pkId;
	private int userId;
	private String urls;

	public PkAudioEntity() {
		super();
	}

	public PkAudioEntity(int pkId, int userId, String urls) {
		this.pkId = pkId;
		this.userId = userId;
		this.urls = urls;
	}

	@Override
	public String getAudioId() {
		// Joins the two ids with an underscore: pkId 7 and userId 42 give "7_42". The no-arg
		// constructor leaves both at 0, giving "0_0".
		return pkId + "_" + userId;
	}

	@Override
	public String getAudioUri() {
		return urls;
	}

	@Override
	public boolean isSingle() {
		return false;
	}
	
	public void setUrls(String urls) {
		this.urls = urls;
	}
}
