/*
 * Pairs one RecordEntity with its position in the party's record list.
 */
package cn.com.tordavia.joyenglish.core.exercise.item;

import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;

public class RecordContext extends BaseItemContext {

	private RecordEntity record;

	public RecordContext(RecordEntity record, int index) {
		super(index);
		this.record = record;
	}

	public RecordEntity getRecord() {
		return record;
	}

	/**
	 * Returns the same index the base class stores.
	 */
	@Override
	public int getIndex() {
		return index;
	}
}
