package cn.com.tordavia.joyenglish.core.exercise.context;

import android.os.Bundle;

import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.core.exercise.item.BaseItemContext;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.BaseExerciseFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * State of one exercise during a challenge: its items (filled by the subclass constructors), when
 * it was started and finished, and whether it was completed. Each item holds its result once
 * answered.
 */
public abstract class BaseExerciseContext {

	protected ExerciseEntity exercise;
	protected ArrayList<BaseItemContext> items = new ArrayList<BaseItemContext>();
	// 是否已完成
	protected boolean completed;
	// 开始时间
	protected Date beginTime;
	// 结束时间
	protected Date endTime;

	public BaseExerciseContext(ExerciseEntity exercise) {
		this.exercise = exercise;
	}

	/**
	 * The fragment that runs this exercise. The bundle is the fragment's arguments.
	 */
	public abstract BaseExerciseFragment createExerciseFragment(Bundle bundle);

	/**
	 * Whether the exercise is finished after a round, so the challenge moves on. A single round
	 * finishes it; exercises played in several rounds override this.
	 */
	public boolean checkResult() {
		return true;
	}

	/**
	 * Average score (0-100) of the items; an item without a result counts 0.
	 */
	public int calculateScore() {
		if (items.isEmpty()) {
			return 0;
		}
		float total = 0;
		for (BaseItemContext item : items) {
			BaseItemResult result = item.getResult();
			if (result != null) {
				total += result.getScore();
			}
		}
		return (int) (total / items.size());
	}

	/**
	 * Whether no item went wrong: every item has a result above 0 (a wrong answer or an unscored
	 * reading scores 0).
	 */
	public boolean isSuccess() {
		for (BaseItemContext item : items) {
			BaseItemResult result = item.getResult();
			if (result == null || result.getScore() <= 0) {
				return false;
			}
		}
		return true;
	}

	public ExerciseEntity getExercise() {
		return exercise;
	}

	public ArrayList<BaseItemContext> getItems() {
		return items;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

}
