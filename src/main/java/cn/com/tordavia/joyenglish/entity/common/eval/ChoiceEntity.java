package cn.com.tordavia.joyenglish.entity.common.eval;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;

/**
 * One choice of a question in the course XML: item is the letter compared with the answer, img a
 * file under the course's img folder placed as imgAlign says.
 */
public class ChoiceEntity extends JoyEnglishEntity implements Serializable {

	private static final long serialVersionUID = 310680598842337387L;

	private String item; // 选项
	private String name; // 选项文字
	private String img; // 图片文件名
	private int imgAlign; // 图片位置

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getImgAlign() {
		return imgAlign;
	}

	public void setImgAlign(int imgAlign) {
		this.imgAlign = imgAlign;
	}

}
