package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Extra content of a teacher notice: an image, a voice file and the voice length in ms.
 */
public class MessageExtContentEntity extends JoyEnglishEntity {

	private String image; // 图片
	private String sound; // 语音
	private int length; // 语音长度(毫秒)

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

}
