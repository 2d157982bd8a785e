/*
 * Records how one exercise turned out: its type and index copied from the entity, whether it
 * succeeded, start and end times, and a list of per-item results. It is Serializable so it can
 * travel inside a Bundle with the rest of a challenge result.
 */
package cn.com.tordavia.joyenglish.core.exercise;

import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ExerciseResult implements Serializable {

	private static final long serialVersionUID = -6938257891977064667L;
	private int type;
	private int index;
	private boolean isSuccess;
	private Date beginTime;
	private Date endTime;

	/**
	 * Starts empty in the constructor; items are added through the list returned by getResults,
	 * since there is no add method here.
	 */
	protected ArrayList<BaseItemResult> results;

	/**
	 * Success stays false and both times stay null until their setters are called.
	 */
	public ExerciseResult(ExerciseEntity exercise) {
		this.type = exercise.getType();
		this.index = exercise.getIndex();
		results = new ArrayList<BaseItemResult>();
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	// 所有练习Item的结果
	public ArrayList<BaseItemResult> getResults() {
		return results;
	}

	// 练习是否做对
	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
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
