/*
 * Holds one exercise item's position in its list and the result recorded for it.
 */
package cn.com.tordavia.joyenglish.core.exercise.item;

import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;

public class BaseItemContext {
	protected int index;
	/**
	 * Null until setResult is called.
	 */
	protected BaseItemResult result;

	public BaseItemContext(int index) {
		this.index = index;
	}

	public BaseItemResult getResult() {
		return result;
	}

	public void setResult(BaseItemResult result) {
		this.result = result;
	}

	public int getIndex() {
		return index;
	}

}
