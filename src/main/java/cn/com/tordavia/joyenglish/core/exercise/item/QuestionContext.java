/*
 * Pairs one QuestionEntity with its position in the exercise's question list.
 */
package cn.com.tordavia.joyenglish.core.exercise.item;

import cn.com.tordavia.joyenglish.entity.common.eval.QuestionEntity;

public class QuestionContext extends BaseItemContext {

	private QuestionEntity question;

	public QuestionContext(QuestionEntity question, int index) {
		super(index);
		this.question = question;
	}

	public QuestionEntity getQuestion() {
		return question;
	}

	/**
	 * Returns the same index the base class stores.
	 */
	@Override
	public int getIndex() {
		return index;
	}

}
