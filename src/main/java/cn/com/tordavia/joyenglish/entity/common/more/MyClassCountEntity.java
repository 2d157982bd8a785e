/*
 * Holds one entry with an int id and account id, a name, an avatar and five values kept as
 * strings. Every accessor only reads or overwrites its field.
 */
package cn.com.tordavia.joyenglish.entity.common.more;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

public class MyClassCountEntity extends JoyEnglishEntity{

	/**
	 * Both id and accountId are ints and read 0 until set.
	 */
	private int id;
	private String name;
	private String avatar;
	/**
	 * The score, point, counts and offset are Strings, so arithmetic or numeric sorting needs
	 * parsing first; compared as text, "9" comes after "10".
	 */
	private String averageScore;
	private String currentPoint;
	private String listenerCount;
	private String readingCount;
	private String offset;
	private int accountId;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAverageScore() {
		return averageScore;
	}
	public void setAverageScore(String averageScore) {
		this.averageScore = averageScore;
	}
	public String getCurrentPoint() {
		return currentPoint;
	}
	public void setCurrentPoint(String currentPoint) {
		this.currentPoint = currentPoint;
	}
	public String getListenerCount() {
		return listenerCount;
	}
	public void setListenerCount(String listenerCount) {
		this.listenerCount = listenerCount;
	}
	public String getReadingCount() {
		return readingCount;
	}
	public void setReadingCount(String readingCount) {
		this.readingCount = readingCount;
	}
	public String getOffset() {
		return offset;
	}
	public void setOffset(String offset) {
		this.offset = offset;
	}
	public int getAccountId() {
		return accountId;
	}
	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}
	
}
