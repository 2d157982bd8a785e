/*
 * Entity wrapper around a list addressed by 1-based positions. add and get subtract one before
 * touching the list, and capacity only sizes the list initially.
 */
package cn.com.tordavia.joyenglish.core.course;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.util.ArrayList;
import java.util.List;

public class MultiEntityContainer<T extends JoyEnglishEntity> extends
		JoyEnglishEntity {

	private int capacity = 1;
	private List<T> list = new ArrayList<T>(1);

	public MultiEntityContainer(int capacity) {
		this.capacity = capacity;
		list = new ArrayList<T>(capacity);
	}

	/**
	 * Inserts and shifts later entries. For example, add(1, a) followed by add(1, b) leaves b at
	 * position 1 and a at position 2.
	 */
	public void add(int pos, T entity) {
		list.add(pos - 1, entity);
	}

	/**
	 * Returns null for positions past the end. For example, get(3) on two entries returns null.
	 */
	public T get(int pos) {
		return list.size() > pos - 1 ? list.get(pos - 1) : null;
	}

	public int getCapacity() {
		return capacity;
	}

}
