package cn.com.tordavia.joyenglish.core;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;

/**
 * One chart point of the week report: type is the x position (weekday 1..7) or, in the pie chart,
 * the slice category (1 is drawn red); value is the amount.
 */
public class ValueModel extends JoyEnglishEntity implements Serializable {

	private static final long serialVersionUID = 3954215731706283514L;

	private int type;
	private int value;

	public ValueModel() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
